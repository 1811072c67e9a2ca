/*
 * When run, sends MSG_REFRESH_TIME to the feed view's refresh-time handler, which handles it on
 * its own thread.
 */
package com.daltedex.adservice.ads.view;

class RefreshTimeTask implements Runnable {
    final FeedsAdView feedsView;

    RefreshTimeTask(FeedsAdView feedsAdView) {
        feedsView = feedsAdView;
    }

    @Override
    public void run() {
        feedsView.mRefreshTimeHandler.sendEmptyMessage(FeedsAdView.MSG_REFRESH_TIME);
    }
}
