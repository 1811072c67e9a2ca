/*
 * A StringRequest that puts itself back on the shared VolleyQueue after a network error or a
 * non-2xx status, at most RETRY_LIMIT (3) times, so one request is dispatched up to four times. In
 * both cases the error or response is still passed on to the StringRequest parsing.
 */
package com.daltedex.adservice.ads;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daltedex.adservice.a.ServiceConfig;
import com.daltedex.adservice.util.VolleyQueue;

public class RetryStringRequest extends StringRequest {

    // the maximum number of retries
    private final int maxRetries;

    private int retryCount;

    public RetryStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        maxRetries = ServiceConfig.RETRY_LIMIT;
    }

    public RetryStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        maxRetries = ServiceConfig.RETRY_LIMIT;
    }

    /**
     * Re-adds this same instance; retryCount grows only when it does, so once it reaches
     * maxRetries further failures pass through without a resend.
     */
    private void retry() {
        if (retryCount < maxRetries) {
            VolleyQueue.getInstance().add(this);
            retryCount++;
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        retry();
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Example: status 503 lies outside 200–299 and triggers retry(); 204 does not.
        if(response.statusCode < 200 || response.statusCode > 299) retry();
        return super.parseNetworkResponse(response);
    }
}
