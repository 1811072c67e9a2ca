/*
 * Close handler that hides the banner view and removes every view from its flipper; the banner
 * itself stays attached to its parent.
 */
package com.daltedex.adservice.ads.view;

import android.view.View;

class BannerCloseListener implements View.OnClickListener {

    final BannerAdView bannerView;

    BannerCloseListener(BannerAdView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onClick(View v) {
        bannerView.setVisibility(View.GONE);
        bannerView.mBannerAdViewFlipper.removeAllViews();
    }
}
