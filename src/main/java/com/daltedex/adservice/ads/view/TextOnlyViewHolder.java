/*
 * Feed holder with only the shared title, tag, source and time views.
 */
package com.daltedex.adservice.ads.view;

import android.view.View;

public class TextOnlyViewHolder extends BaseFeedViewHolder {
    public TextOnlyViewHolder(FeedsAdapter adapt, View view) {
        super(adapt, view);
    }
}
