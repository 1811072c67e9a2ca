/*
 * Loads more feeds when a downward scroll comes to rest on the last item.
 */
package com.daltedex.adservice.ads.view;

class LoadMoreScrollListener extends FeedScrollListener {
    LoadMoreScrollListener(FeedsAdView feedsAdView) {
        super(feedsAdView);
    }

    @Override
    void onBottomReached() {
        feedsView.loadMoreFeeds();
    }
}
