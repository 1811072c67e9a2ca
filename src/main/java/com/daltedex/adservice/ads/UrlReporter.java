package com.daltedex.adservice.ads;

import com.android.volley.Request;

/**
 * Fire-and-forget GET of a report URL; the answer is only logged.
 */
public class UrlReporter {

    public static void report(String url) {
        NetworkUtil.sendRequest(Request.Method.GET, url, new ReportSuccessListener(), new ReportErrorListener());
    }
}
