/*
 * Signs and serialises request parameters. buildSignedUrl reads prt, token, tu and sspid from the
 * caller's map and passes them, with the given id, to Md5Cache.md5Of. It writes the result back
 * into that map under "s" and hands the map to appendParams for the query string. buildAdParams
 * and buildRequestJson build a parameter map and a JSONObject on their own.
 */
package com.daltedex.adservice.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the query and JSON key names and the helpers that assemble ad request URLs and bodies.
 */
public class UrlBuilder {

    public static final String keyFlts = "flts";
    public static final String keyAdslotId = "adslotid";
    public static final String keyCloseType = "closetype";
    public static final String keyEventId = "eventid";
    public static final String keyX = "x";
    public static final String keyY = "y";
    public static final String keyTs = "ts";
    public static final String keySspId = "sspid";
    public static final String keyProduct = "product";
    public static final String keyTu = "tu";
    public static final String keyToken = "token";
    public static final String keyChannel = "ch";
    public static final String keyVersion = "v";
    public static final String keyPrt = "prt";
    public static final String keyNetType = "nt";
    public static final String keyOsVersion = "osv";
    public static final String keyDeviceId = "di";
    public static final String keyMf = "mf";
    public static final String keyPlacementId = "placement_id";
    public static final String keyResTime="restime";
    public static final String keyAdn="adn";
    public static final String keyTitle="title";
    public static final String keyDesc="desc";
    public static final String keyRank="rank";

    public static final String keyExpId = "expid";
    public static final String keyPkg = "pkg";
    
    public static final String typeOne = "1";
    public static final String keyCallType = "call_type";
    public static final String keyTn = "tn";
    public static final String keyVt = "vt";
    public static final String keyMode = "mode";
    /**
     * Same string as the literal "s" that buildSignedUrl writes, so both name the signature
     * parameter.
     */
    public static final String keyS = "s";
    public static final String keyNoAd = "noad";
    
    public static final String keyControlServerKey = "controlServerKey";
    public static final String keyAdKey = "adKey";

    private static final String LOG_TAG = "UrlBuilder";
    /**
     * Sent as the os value by buildRequestJson.
     */
    private static final int DEFAULT_FLAG = 1;


    public static final String keyShow = "show";
    public static final String keyErr = "err";
    public static final String keyTime = "time";
    public static final String keySupportAdPlatformId = "support_ad_platform_id";
    public static final String keyDebug = "debug";
    public static final String keyOs = "os";

    public static final String keyCtn = "ctn";
    public static final String keyCt = "ct";
    public static final String keyCtClass = "ctclass";
    public static final String keyRt = "rt";
    public static final String keyCity = "city";
    public static final String keyAddr = "addr";
    public static final String keyLongitude = "longitude";
    public static final String keyLatitude = "latitude";
    public static final String keyOtherPhone = "other_phone";


    public static final String typeTwo = "2";
    public static final String keyWidth = "w";
    public static final String keyHeight = "h";

    public static final String keySdkVersion = "sdkv";
    public static final String keyAppVersion = "appv";
    public static final String keyAppName = "appn";
    public static final String keyReqId = "reqid";


    public static final String keyNoNews = "nonews";
    public static final String keyType = "type";
    public static final String keyAdId = "adid";
    public static final String keyCtId="ctid";
    public static final String keyUrl="url";
    public static final String keyTsIn="tsin";
    public static final String keyTsOut="tsout";
    
    public static String getPlatformUrl() {
        return "https://ws2.adhost.example/advertise/platform/get";
    }

    public static String buildSignedUrl(String url, Map<String, String> params, boolean reset, String id) {

        // Missing keys read as null and are passed to md5Of as null.
        String prt = params.get(keyPrt);
        String token = params.get(keyToken);
        String tu = params.get(keyTu);
        String sspid = params.get(keySspId);
        String s = "";
        // With reset, clearCache is called first and md5Of is called on what it returns; otherwise
        // md5Of is called on the instance directly.
        if (reset) {
            s = Md5Cache.getInstance().clearCache().md5Of(prt, token, tu, sspid, id);

        }else{
            s =  Md5Cache.getInstance().md5Of(prt, token, tu, sspid, id);
        }
        // This mutates the caller's map, so the signature stays in params for any later use.
        params.put("s", s);
        return UrlBuilder.appendParams(url, params);
    }

    
    public static String appendParams(String url, Map params) {
        StringBuilder request = new StringBuilder();
        // Each entry becomes "&key=value" in the map's iteration order, with no '?' added and no
        // URL encoding, and a null value appears as the text "null". Example: "base?a=1" with
        // {b=2} gives "base?a=1&b=2".
        for (Object key : params.keySet()) {
            request.append(String.format("&%s=%s", key, params.get(key)));
        }
        String urlOut = url + request.toString();
        // replaceAll takes a regex, and "\n" matches each newline, so line breaks in any value are
        // removed from the whole URL.
        return urlOut.replaceAll("\n", "");
    }
    
    public static HashMap buildAdParams(String token, String id, String slotid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(keyType, "1");
        // Stores the token under the same "s" key that buildSignedUrl uses for the signature.
        params.put(keyS, token);
        params.put(keyAdId, id);
        params.put(keyAdslotId, slotid);
        return params;
    }
    
    /**
     * time is sent as a decimal string and debug as "1" or "0", while tu, product and os are
     * numbers. With Android's org.json, putting a null token or netWorkType removes that key, so
     * it is left out.
     */
    public static JSONObject buildRequestJson(int tu, Integer[] ids, long timeStamp, String token, int productId, boolean debugFlag, String netWorkType) {
        JSONObject data = new JSONObject();
        try {
            data.put(keyTu, tu);
            data.put(keyTime, Long.toString(timeStamp));
            data.put(keyToken, token);
            data.put(keyProduct, productId);
            data.put(keyDebug, debugFlag ? "1" : "0");
            data.put(keyNetType, netWorkType);
            data.put(keyOs, DEFAULT_FLAG);
            JSONArray lists = new JSONArray();
            // ids must be non-null; each id is appended in array order.
            for (Integer id : ids) {
                lists.put(id);
            }
            data.put(keySupportAdPlatformId, lists);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On JSONException the partly filled object is still returned.
        return data;
    }

}
