package com.daltedex.adservice.ads.view;

import com.android.volley.VolleyError;

/**
 * Receives the result of an ad image load together with the Volley error.
 */
public interface ImageResultCallback {
    int RESULT_LOADED = -1;
    int RESULT_FAILED = -2;

    void onImageResult(int result, VolleyError error);
}
