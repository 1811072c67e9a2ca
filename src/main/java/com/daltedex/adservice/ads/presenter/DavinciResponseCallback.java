/*
 * Receives an ad request's result as a JSON response, or as a Volley error when the response is
 * null.
 */
package com.daltedex.adservice.ads.presenter;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface DavinciResponseCallback {
    void onDavinciResponse(JSONObject response, VolleyError error);


}
