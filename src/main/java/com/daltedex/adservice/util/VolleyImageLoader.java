/*
 * Volley ImageLoader subclass that builds its own image requests and exposes its success and error
 * callbacks to the listeners in this package. Each request reports back through an
 * ImageResponseListener and an ImageErrorListener keyed by the cache key. The superclass then
 * caches the bitmap and serves the requests waiting on that key.
 */
package com.daltedex.adservice.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

class VolleyImageLoader extends ImageLoader {
    final ImageManager manager;

    public VolleyImageLoader(ImageManager manager, RequestQueue requestQueue, ImageCache imageCache) {
        super(requestQueue, imageCache);
        this.manager = manager;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Request makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
            ImageView.ScaleType scaleType, String cacheKey) {
        // RGB_565 decodes at 2 bytes per pixel with no alpha.
        ImageRequest request = new ImageRequest(requestUrl, new ImageResponseListener(this,
                cacheKey), maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565,
                new ImageErrorListener(this, cacheKey));

        // A 1000 ms timeout with 0 retries, so a slow image fails after one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return request;
    }

    // Re-declared so the response listener in this package can reach it.
    @Override
    protected void onGetImageSuccess(String cacheKey, Bitmap response) {
        super.onGetImageSuccess(cacheKey, response);
    }

    // Re-declared so the error listener in this package can reach it.
    @Override
    protected void onGetImageError(String cacheKey, VolleyError error) {
        super.onGetImageError(cacheKey, error);
    }

}
