/*
 * Calls the feed view's show method when the view it is set on is clicked.
 */
package com.daltedex.adservice.ads.view;

import android.view.View;

class ShowClickListener implements View.OnClickListener {
    final FeedsAdView feedsView;

    ShowClickListener(FeedsAdView feedsAdView) {
        feedsView = feedsAdView;
    }

    @Override
    public void onClick(View v) {
        feedsView.show();
    }
}
