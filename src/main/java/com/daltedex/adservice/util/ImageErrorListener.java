/*
 * Volley error listener that forwards a failed image request, together with its url, to the owning
 * VolleyImageLoader.
 */
package com.daltedex.adservice.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * <pre>
 * 专供VolleyImageLoader回调使用的.
 * </pre>
 */
class ImageErrorListener implements Response.ErrorListener {

    final VolleyImageLoader owner;
    final String url;

    ImageErrorListener(VolleyImageLoader owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.onGetImageError(url, error);
    }

}
