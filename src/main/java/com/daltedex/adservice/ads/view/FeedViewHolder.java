/*
 * Wraps an item view in a concrete RecyclerView.ViewHolder and adds nothing more.
 */
package com.daltedex.adservice.ads.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FeedViewHolder extends RecyclerView.ViewHolder {

    public FeedViewHolder(View view) {
        super(view);
    }
}
