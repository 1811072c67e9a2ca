package com.daltedex.adservice.ads.view;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.daltedex.adservice.util.ImageManager;
import com.daltedex.adservice.util.ResourceHelper;

/**
 * The picture of one banner ad. Its load result goes to the owning item as onImageResult(-1 | -2, e),
 * which the ad layout's handler turns into ready or failed.
 */
public class BannerImageView extends AdImageView implements AdImageView.LoadListener {

    final BannerAdItemView owner;

    public BannerImageView(Context context, BannerAdItemView owner) {
        super(context);
        this.owner = owner;
        defaultImageResId = ResourceHelper.getDrawableId(context, "daltedex_default_image_big");
        loadListener = this;
    }

    /**
     * A null loader (the shared image manager was shut down) is replaced by a new image manager's.
     */
    public void loadImage(String url, ImageLoader loader) {
        if (loader == null) {
            loader = ImageManager.initialize(getContext()).getLoader();
        }
        loadImage(url, loader, true);
    }

    @Override
    public void onLoadResult(int result, VolleyError error) {
        owner.onImageResult(result, error);
    }
}
