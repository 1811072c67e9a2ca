/*
 * Feed holder for the single-image layout: the shared text views plus one network image view,
 * found by resource name and bound with the small placeholder.
 */
package com.daltedex.adservice.ads.view;

import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.daltedex.adservice.util.ResourceHelper;

public class SingleImageViewHolder extends BaseFeedViewHolder {
    public final NetworkImageView imageView;

    public SingleImageViewHolder(FeedsAdapter adapt, View view) {
        super(adapt, view);
        imageView = (NetworkImageView) view.findViewById(ResourceHelper.getViewId(adapt.context, "iv_layout1"));
    }
}
