package com.daltedex.adservice.ads.view;

import com.android.volley.VolleyError;

/**
 * Receives an error code together with the Volley error.
 */
public interface AdViewCallback2 {
    int ERROR_CODE_PRIMARY = -1;
    int ERROR_CODE_SECONDARY = -2;

    void onError(int errCode, VolleyError error);
}
