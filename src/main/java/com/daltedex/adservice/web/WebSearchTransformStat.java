/*
 * Times one browsing session and reports it. recordLoadStart, recordLoadFinish and
 * onPageLoadFinished stamp wall-clock times, while setParams and setChannel supply the report
 * data. onBrowserEnd URL-encodes the last finished page URL, adds it and the timestamps to the
 * params map, and sends the result to the channel. getInstance returns the one instance held by
 * WebSearchTransformStatHolder.
 */
package com.daltedex.adservice.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import com.daltedex.adservice.ads.NetworkUtil;
import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.UrlBuilder;

public class WebSearchTransformStat {
    private static final int STAGE_START = 1;
    private static final int STAGE_FINISH = 2;
    private static final int STAGE_END = 3;

    private static final String TAG = "WebSearchTransformStat";
    private String channel;
    private HashMap params = new HashMap();
    private String pageUrl = null;
    private long startTime = 0;
    private long finishTime = 0;
    private int loadCount = 0;
    private boolean pending = false;

    WebSearchTransformStat() {}

    public static WebSearchTransformStat getInstance() {

        return WebSearchTransformStatHolder.transformStat;
    }

    public synchronized void onPageLoadFinished(String url) {

        pageUrl = url;
        finishTime = System.currentTimeMillis();
        AdLog.debug(TAG, String.format("on load finish : %d", finishTime));
    }

    public void setParams(HashMap p) {

        params = p;

    }

    public synchronized void recordLoadStart() {

        startTime = System.currentTimeMillis();
        AdLog.debug(TAG, String.format("on load start : %d", startTime));

    }

    public void setChannel(String c) {

        channel = c;

    }

    public synchronized void recordLoadFinish() {

        finishTime = System.currentTimeMillis();
        AdLog.debug(TAG, String.format("on load finish : %d", finishTime));

    }

    public synchronized void onBrowserEnd() {

        String url = null;
        AdLog.debug(TAG, "on browser end");

        try {
            if (pageUrl != null) {
                url = URLEncoder.encode(pageUrl, "UTF-8");
            }

        } catch (UnsupportedEncodingException e) {
            AdLog.logException(e);
        }

        // Nothing is sent unless a start, a finish, an encoded URL and non-empty params are all
        // present. Example: onBrowserEnd before any load finish leaves finishTime 0 and only logs.
        if (params == null || params.size() == 0 || finishTime == 0 || startTime == 0 || url == null) {
            AdLog.debug(TAG, String.format("param : %s , start time %d, finish time %d", params, startTime, finishTime));
            AdLog.error(TAG, "not ready to send transform report");
            return;
        }
        // report is the same map object as params, so the added keys stay in it until clearParams
        // or setParams replaces the map.
        HashMap report = params;
        report.put("url", url);
        report.put("tsin", String.valueOf(startTime));
        report.put("flts", String.valueOf(finishTime));
        // tsout is taken now, at the end of the session; tsin and flts come from the stored
        // stamps.
        report.put("tsout", String.valueOf(System.currentTimeMillis()));
        NetworkUtil.reportTransform(UrlBuilder.appendParams(channel, report));

        AdLog.debug(TAG, String.format("send transform report : %s", report));

    }

    public void clearParams() {
        params = new HashMap();
    }

}
