/*
 * Sends a click on any view it is set on to the feed view's loadMoreFeeds.
 */
package com.daltedex.adservice.ads.view;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
    final FeedsAdView feedsView;

    LoadMoreClickListener(FeedsAdView feedsAdView) {
        feedsView = feedsAdView;
    }

    @Override
    public void onClick(View v) {
        feedsView.loadMoreFeeds();
    }
}
