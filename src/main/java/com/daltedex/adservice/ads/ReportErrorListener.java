/*
 * Error listener for stat reports: it logs the Volley error text under the NetworkUtil tag and
 * does nothing else; any resend comes from RetryStringRequest.
 */
package com.daltedex.adservice.ads;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daltedex.adservice.util.AdLog;

final class ReportErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        AdLog.debug("NetworkUtil", String.format("report error : %s", volleyError.toString()));
    }
}
