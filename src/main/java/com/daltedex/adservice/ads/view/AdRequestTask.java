/*
 * Runnable that builds the ad request URL from the layout's state and starts loading through the
 * layout's presenter. Size, location, slot id, request type and host activity are read when run()
 * executes, not when the task is created, so setters called before then still apply. The s value
 * goes into the query and to generateDavinciNewsRequestUrl.
 */
package com.daltedex.adservice.ads.view;

import com.daltedex.adservice.util.AppInfoUtil;
import com.daltedex.adservice.util.NetworkUtil;
import com.daltedex.adservice.util.PrefUtil;
import com.daltedex.adservice.util.UrlBuilder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdRequestTask implements Runnable {

    final AbsAdLayout adLayout;
    private String sParam;
    /**
     * Forwarded to loadAd; it stays 0 when the two-argument constructor is used.
     */
    private int requestFlag;

    public AdRequestTask(AbsAdLayout adLayout, String sParam) {
        this.adLayout = adLayout;
        this.sParam = sParam;
    }

    public AdRequestTask(AbsAdLayout adLayout, String sParam, int requestFlag) {
        this.adLayout = adLayout;
        this.sParam = sParam;
        this.requestFlag = requestFlag;
    }

    private String buildRequestUrl(int reqWidth, int reqHeight) {
        Map params = new HashMap<String, String>();
        // Each call gets a new random reqid and the current time as prt, so rebuilding the URL
        // never repeats them.
        params.put("reqid", UUID.randomUUID().toString());
        params.put("appn", AppInfoUtil.getPackageName());
        params.put("appv", Integer.toString(AppInfoUtil.getVersionCode()));
        params.put("sdkv", AppInfoUtil.getVersionName());
        params.put("prt", Long.toString(System.currentTimeMillis()));
        params.put("adslotid", adLayout.mAdSlotId);
        params.put("nt", NetworkUtil.getNetworkType());
        params.put("rt", "JSON");
        params.put("w", Integer.toString(reqWidth));
        params.put("h", Integer.toString(reqHeight));

        if (adLayout.mCity != null) {
            // City and address are URL-encoded and left out when null, whereas longitude and
            // latitude are always added.
            params.put("city", URLEncoder.encode(adLayout.mCity));
        }
        if (adLayout.mAddr != null) {
            params.put("addr", URLEncoder.encode(adLayout.mAddr));
        }
        params.put("longitude", Float.toString(adLayout.mLongitude));
        params.put("latitude", Float.toString(adLayout.mLatitude));
        params.put("token", PrefUtil.getString("key_token"));
        if (sParam != null) {
            params.put("s", sParam);
        }
        params.put("nonews", "1");
        String requestUrl = "http://api.adserver.example/ad/union?";
        requestUrl = UrlBuilder.appendParams(requestUrl, params);
        return requestUrl;
    }

    @Override
    public void run() {
        // These fall back to the measured size, so running before layout with no size set sends
        // w=0 and h=0.
        int reqWidth = adLayout.getAdWidth();
        int reqHeight = adLayout.getAdHeight();

        String requestUrl = buildRequestUrl(reqWidth, reqHeight);
        String newsUrl = adLayout.generateDavinciNewsRequestUrl(reqWidth, reqHeight, sParam);
        adLayout.mAdPresenter.loadAd(requestUrl, newsUrl, adLayout.mRequestAdType, adLayout.mHostActivity,
                adLayout.mThirdPartyParent, adLayout.mAdSlotId, requestFlag);

    }

}
