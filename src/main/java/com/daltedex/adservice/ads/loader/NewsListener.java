/*
 * Passes each Volley answer from the news server to the feed callback, handing over the JSON on
 * success or the error on failure.
 */
package com.daltedex.adservice.ads.loader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daltedex.adservice.ads.presenter.NewsResponseCallback;

import org.json.JSONObject;

/**
 * Answer of the news server: the JSON, or null and the error.
 */
class NewsListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    final NewsResponseCallback callback;

    NewsListener(NewsResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        // On success the error argument is null.
        callback.onNewsResponse(response, null);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure the JSON argument is null, so the callback must check which of the two it
        // got.
        callback.onNewsResponse(null, error);
    }
}
