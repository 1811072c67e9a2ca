/*
 * A Volley JSON request that sends a caller-supplied header map, used to attach a User-Agent.
 */
package com.daltedex.adservice.ads;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

final class HeadersJsonRequest extends JsonObjectRequest {

    final HashMap headers;

    HeadersJsonRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, HashMap headers) {
        super(method, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map getHeaders() {
        // The same map is returned on every call and is what Volley sends as headers.
        return headers;
    }

}
