/*
 * Success listener for stat reports: onResponse forwards to onReportSuccess, which logs a fixed
 * message and ignores the response body.
 */
package com.daltedex.adservice.ads;

import com.android.volley.Response;
import com.daltedex.adservice.util.AdLog;

final class ReportSuccessListener implements Response.Listener<String> {

    public void onReportSuccess(String response) {
         AdLog.debug("NetworkUtil", String.format("report successfully"));
    }

    @Override
    public void onResponse(String response) {
        onReportSuccess(response);
    }
}
