/*
 * Builds Volley requests on the shared VolleyQueue: plain string requests, JSON requests with a
 * 3000 ms timeout and no retry, JSON requests carrying the WebView user agent, and a set of
 * statistics reports. Each report method fills a parameter map, has UrlBuilder.buildSignedUrl turn
 * it into a signed URL for one of the SSP_STAT endpoints, and hands that to reportTransform, which
 * queues a RetryStringRequest whose listeners only log. All reports send product 3 and tu. Three
 * of them read the token from preferences under key_token and stamp prt with the current time; the
 * two restime reports take token and prt from the caller.
 */
package com.daltedex.adservice.ads;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.daltedex.adservice.a.ServiceConfig;
import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.NetworkTypeUtil;
import com.daltedex.adservice.util.PrefUtil;
import com.daltedex.adservice.util.UrlBuilder;
import com.daltedex.adservice.util.VolleyQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The helper to build and send network request and report ad statics.
 */
public class NetworkUtil {
    private final static String TAG = "NetworkUtil";

    /**
     * String request with Volley's default retry policy; the response reaches only the given
     * listeners.
     */
    public static void sendRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        VolleyQueue queue = VolleyQueue.getInstance();
        queue.add(new StringRequest(method, url, listener, errorListener));
    }

    public static void sendRequestWithUserAgent(int method, String url, Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener, Context context )
    {
        VolleyQueue queue = VolleyQueue.getInstance();

        // A temporary WebView supplies the default browser user agent string, sent as the
        // User-Agent header; it is destroyed right after reading, before the request is queued.
        HashMap headers = new HashMap();
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        headers.put("User-Agent", settings.getUserAgentString());
        webView.destroy();
        HeadersJsonRequest request = new HeadersJsonRequest(method, url, listener, errorListener, headers);
        queue.add(request);
    }

    /**
     * Send JSONObject request
     *
     * @param method request method
     * @param jsonRequest : JSONObject request
     * @param listener    : listener
     */
    public static void sendJsonRequest(int method, String url, JSONObject jsonRequest,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        VolleyQueue queue = VolleyQueue.getInstance();

        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonRequest, listener, errorListener);

        // Timeout 3000 ms, zero retries, multiplier 1.0: a single attempt that fails after 3 s
        // without a response.
        request.setRetryPolicy(new DefaultRetryPolicy(ServiceConfig.REQUEST_TIMEOUT_MS, 0,
                ServiceConfig.DEFAULT_BACKOFF_MULTIPLIER));
        queue.add(request);
    }

    /**
     * Report rest time
     */
    public static void reportRestime(int sspid, String token, String prt, Long restime, String adn, String tu) {
        // Response-time report to the type=2 endpoint, signed under the key name adKey; restime is
        // unboxed by Long.toString, so it must not be null.
        Map<String, String> param = new HashMap<>();
        param.put("sspid", Integer.toString(sspid));
        param.put("product", Integer.toString(3));
        param.put("tu", tu);
        param.put("token", token);
        param.put("prt", prt);
        param.put("adn", adn);
        param.put("restime", Long.toString(restime));

        reportTransform(UrlBuilder.buildSignedUrl(ServiceConfig.SSP_STAT_URL_TYPE2, param, false, "adKey"));
    }

    public static void reportTransform(String url) {
        // the query carries the token, so only the part before it is logged
        int queryStart = url == null ? -1 : url.indexOf('?');
        // Example: for a URL with a query, only the scheme, host and path reach the log; a URL
        // without '?' is logged whole.
        AdLog.debug(TAG, "transform report url is : " + (queryStart < 0 ? url : url.substring(0, queryStart)));
        VolleyQueue queue = VolleyQueue.getInstance();

        // The three-argument constructor makes a GET; failures and non-2xx replies are re-queued
        // by RetryStringRequest itself.
        RetryStringRequest stringRequest = new RetryStringRequest(url, new ReportSuccessListener(), new ReportErrorListener());
        queue.add(stringRequest);
    }

    public static void reportAdStat(String tu, int ssp, int requestAdn, String signKey, String appCode) {
        // prt is the send time in milliseconds as a decimal string.
        String token = PrefUtil.getString("key_token");
        String prt = "" + System.currentTimeMillis();
        String sspId = String.valueOf(ssp);

        // Dereferences AdManager.getInstance(), so AdManager.initialize must have succeeded before
        // this call.
        TelephonyManager telephonyManager = (TelephonyManager) AdManager.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        Map<String, String> param = new HashMap<>();
        param.put("sspid", sspId);
        param.put("product", Integer.toString(3));
        param.put("tu", tu);
        param.put("token", token);
        param.put("ch", ServiceConfig.CHANNEL);
        param.put("v", ServiceConfig.VERSION_NAME);
        param.put("prt", prt);
        param.put("nt", NetworkTypeUtil.getNetworkType());
        param.put("osv", Build.VERSION.RELEASE);
        // Model and manufacturer are Base64-encoded with the URL-safe alphabet, which uses '-' and
        // '_' in place of '+' and '/'.
        param.put("di", Base64.encodeToString(Build.MODEL.getBytes(), Base64.URL_SAFE));
        param.put("mf", Base64.encodeToString(Build.MANUFACTURER.getBytes(), Base64.URL_SAFE));
        param.put("adn", Integer.toString(requestAdn));
        param.put("placement_id", appCode);

        // Unlike the other reports, this one goes to the type=1 endpoint, signed with the caller's
        // signKey and with the flag set to true.
        reportTransform(UrlBuilder.buildSignedUrl(ServiceConfig.SSP_STAT_URL_TYPE1, param, true, signKey));
    }

    public static void reportRank(String sspId, Integer rank, String tu) {
        String token = PrefUtil.getString("key_token");
        String prt = System.currentTimeMillis() + "";
        // A null rank is sent as an empty string rather than omitted.
        String rankInfo = rank == null ? "" : Integer.toString(rank);

        Map<String, String> param = new HashMap<>();
        param.put("sspid", sspId);
        param.put("product", Integer.toString(3));
        param.put("tu", tu);
        param.put("token", token);
        param.put("prt", prt);
        param.put("rank", rankInfo);

        reportTransform(UrlBuilder.buildSignedUrl(ServiceConfig.SSP_STAT_URL_TYPE4, param, false, "adKey"));
    }

    public static void reportExposure(String sspId, String expId, Integer showOrder, String tu, boolean skip) {
        // When skip is true nothing is built or sent.
        if (!skip) {
            String token = PrefUtil.getString("key_token");
            String prt = System.currentTimeMillis() + "";
            // A null showOrder becomes an empty rank; expid appears only in this report.
            String rank = showOrder == null ? "" : Integer.toString(showOrder);

            Map<String, String> param = new HashMap<>();
            param.put("sspid", sspId);
            param.put("product", Integer.toString(3));
            param.put("tu", tu);
            param.put("token", token);
            param.put("prt", prt);
            param.put("rank", rank);
            param.put("expid", expId);

            reportTransform(UrlBuilder.buildSignedUrl(ServiceConfig.SSP_STAT_URL_TYPE3, param, false, "adKey"));
        }
    }

    public static void reportControlRestime(String token, String prt, Long restime, String adn, String tu, boolean alreadySent){
        // alreadySent true makes the call do nothing.
        if(!alreadySent) {
            Map<String, String> param = new HashMap<>();
            // Same type=2 endpoint as reportRestime, but sspid is fixed at 0 and the URL is signed
            // under controlServerKey instead of adKey.
            param.put("sspid", Integer.toString(0));
            param.put("product", Integer.toString(3));
            param.put("tu", tu);
            param.put("token", token);
            param.put("prt", prt);
            param.put("adn", adn);
            param.put("restime", Long.toString(restime));
            reportTransform(UrlBuilder.buildSignedUrl(ServiceConfig.SSP_STAT_URL_TYPE2,
                    param, false, "controlServerKey"));
        }
    }
}
