package com.daltedex.adservice.ads.view;

import android.view.View;

/**
 * Holder for view type 4; only the common text fields are bound.
 */
public class TextOnlyViewHolder extends BaseFeedViewHolder {
    final FeedsAdapter adapter5;

    public TextOnlyViewHolder(FeedsAdapter adapt, View view) {
        super(adapt, view);
        adapter5 = adapt;
    }
}
