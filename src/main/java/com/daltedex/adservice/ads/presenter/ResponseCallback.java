/*
 * Receives the control-data response or its error; Presenter treats a null response as failure and
 * passes the request type through to its handlers.
 */
package com.daltedex.adservice.ads.presenter;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface ResponseCallback {
    void onResponse(VolleyError error, JSONObject response, Presenter.RequestAdType requestAdType);
}
