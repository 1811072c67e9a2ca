/*
 * Passes each Volley answer from the union server to the callback, handing over the JSON on
 * success or the error on failure.
 */
package com.daltedex.adservice.ads.loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daltedex.adservice.ads.presenter.DavinciResponseCallback;

import org.json.JSONObject;

/**
 * Answer of the ad (union) server: the JSON, or null and the error.
 */
class DavinciListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    final DavinciResponseCallback callback;

    DavinciListener(DavinciResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        // On success the error argument is null.
        callback.onDavinciResponse(response, null);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure the JSON argument is null, so the callback must check which of the two it
        // got.
        callback.onDavinciResponse(null, error);
    }
}
