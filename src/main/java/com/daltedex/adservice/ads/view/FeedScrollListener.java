/*
 * Base scroll listener that, when scrolling comes to rest, calls an empty hook for each direction
 * that reached an end of the list. onScrolled records the direction of the latest delta. At idle,
 * onScrollStateChanged checks whether the first or last item is fully visible. Subclasses override
 * the hooks they need.
 */
package com.daltedex.adservice.ads.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

abstract class FeedScrollListener extends RecyclerView.OnScrollListener {

    final FeedsAdView feedsView;

    /**
     * Each flag holds the sign of the latest onScrolled delta, and a delta of 0 clears both flags
     * for that axis.
     */
    private boolean scrollingDown;
    private boolean scrollingUp;
    private boolean scrollingLeft;
    private boolean scrollingRight;

    FeedScrollListener(FeedsAdView feedsAdView) {
        feedsView = feedsAdView;
    }

    void onBottomReached() {

    }

    void onTopReached() {

    }

    void onScrollEndReached() {

    }

    void onScrollStartReached() {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Requires a LinearLayoutManager; any other manager type fails this cast.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();

            // With 10 items, a downward scroll that stops with item 9 fully visible calls
            // onBottomReached; the horizontal checks use the same positions.
            if (scrollingDown && lastVisibleItem == totalItemCount - 1) {

                onBottomReached();
            }
            if (scrollingUp && firstVisibleItem == 0) {

                onTopReached();
            }
            if (scrollingLeft && firstVisibleItem == 0) {
                onScrollStartReached();
            }
            if (scrollingRight && lastVisibleItem == totalItemCount - 1) {
                onScrollEndReached();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollingRight = dx > 0;
        scrollingDown = dy > 0;
        scrollingUp = dy < 0;
        scrollingLeft = dx < 0;
    }
}
