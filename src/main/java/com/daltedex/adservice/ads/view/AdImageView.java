package com.daltedex.adservice.ads.view;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that loads its picture through Volley's ImageLoader. While loading it shows
 * defaultImageResId and on failure errorImageResId (0: none); loadListener learns the result,
 * -1 loaded or -2 failed with the error.
 */
public class AdImageView extends ImageView {

    interface LoadListener {
        void onLoadResult(int result, VolleyError error);
    }

    int errorImageResId;
    int defaultImageResId;
    LoadListener loadListener;

    public AdImageView(Context context) {
        super(context);
    }

    /**
     * With animate, the answer Volley gives at once (from its cache, or the empty placeholder) is
     * shown one UI pass later rather than inside this call.
     */
    void loadImage(String url, ImageLoader loader, boolean animate) {
        loader.get(url, new ImageLoadListener(this, animate));
    }
}
