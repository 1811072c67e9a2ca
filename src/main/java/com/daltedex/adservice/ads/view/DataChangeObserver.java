/*
 * On a full data change, sets the adapter's emptyState to -1 for a null or empty list and to -2
 * otherwise; item-range notifications leave it unchanged.
 */
package com.daltedex.adservice.ads.view;

import android.support.v7.widget.RecyclerView;

class DataChangeObserver extends RecyclerView.AdapterDataObserver {
    final FeedAdapter adapter;

    DataChangeObserver(FeedAdapter feedAdapter) {
        adapter = feedAdapter;
    }

    @Override
    public void onChanged() {

        if (adapter.items == null || adapter.items.size() == 0) {

            adapter.emptyState = -1;
        } else {
            adapter.emptyState = -2;
        }
    }
}
