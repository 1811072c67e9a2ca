/*
 * Feed holder for the three-image layout: the shared text views plus three network image views
 * found by resource name. Their order matches the URL indexes bindTripleImages uses, so index 0
 * shows the first URL.
 */
package com.daltedex.adservice.ads.view;

import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.daltedex.adservice.util.ResourceHelper;

public class TripleImageViewHolder extends BaseFeedViewHolder {
    public final NetworkImageView[] imageViews;

    public TripleImageViewHolder(FeedsAdapter adapt, View view) {
        super(adapt, view);
        // Three slots; bindTripleImages hides each slot that has no URL.
        imageViews = new NetworkImageView[3];
        imageViews[0] = (NetworkImageView) view.findViewById(ResourceHelper.getViewId(adapt.context, "iv1_layout3"));
        imageViews[1] = (NetworkImageView) view.findViewById(ResourceHelper.getViewId(adapt.context, "iv2_layout3"));
        imageViews[2] = (NetworkImageView) view.findViewById(ResourceHelper.getViewId(adapt.context, "iv3_layout3"));
    }
}
