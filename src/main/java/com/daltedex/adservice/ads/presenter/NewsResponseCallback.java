/*
 * Adds a second result callback for the news request, so one implementer receives both the ad
 * result and the news result.
 */
package com.daltedex.adservice.ads.presenter;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface NewsResponseCallback extends DavinciResponseCallback {
    void onNewsResponse(JSONObject response, VolleyError error);

}
