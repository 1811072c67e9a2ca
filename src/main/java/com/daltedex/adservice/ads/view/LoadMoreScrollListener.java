package com.daltedex.adservice.ads.view;

/**
 * Loads more feeds when a downward scroll stops on the last item.
 */
class LoadMoreScrollListener extends FeedScrollListener {
    final FeedsAdView feedsView2;

    LoadMoreScrollListener(FeedsAdView feedsAdView) {
        super(feedsAdView);
        feedsView2 = feedsAdView;
    }

    @Override
    void onBottomReached() {
        feedsView2.loadMoreFeeds();
    }
}
