/*
 * Feed holder for the large-image layout: the shared text views plus one network image view, found
 * by resource name and bound with the big placeholder.
 */
package com.daltedex.adservice.ads.view;

import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.daltedex.adservice.util.ResourceHelper;

public class LargeImageViewHolder extends BaseFeedViewHolder {
    public final NetworkImageView imageView;

    public LargeImageViewHolder(FeedsAdapter adapt, View view) {
        super(adapt, view);
        imageView = (NetworkImageView) view.findViewById(ResourceHelper.getViewId(adapt.context, "iv_layout2"));
    }
}
