/*
 * Base of the ad presenters: it builds the control-data request body and receives the control
 * server's reply. The reply is routed to the subclass, to handleResponse when a JSON body arrived
 * or to onControlError when none did. Subclasses set placementId before calling buildRequest, then
 * fill platforms, the ordered list of ad platforms, either from the reply or via initPlatforms.
 * initPlatforms reads a stored priority list and falls back to a single default platform with id
 * 1.
 */
package com.daltedex.adservice.ads.presenter;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.daltedex.adservice.ads.entity.AdException;
import com.daltedex.adservice.ads.entity.AdPlatform;
import com.daltedex.adservice.a.ServiceConfig;
import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.JsonFieldReader;
import com.daltedex.adservice.util.NetworkUtil;
import com.daltedex.adservice.util.PrefUtil;
import com.daltedex.adservice.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Presenter implements ResponseCallback {
    public static final String TAG = "Presenter";

    protected List<AdPlatform> platforms;

    protected String placementId;

    public enum RequestAdType {
        TYPE_BANNER(6),TYPE_SPLASH(1), TYPE_FEEDS(3);
        private RequestAdType(int type) {
            this.type = type;
        }
        private int type;

        public int getType() {
            return type;
        }
    }

    /**
     * 请求广告
     */
    public abstract int requestAd(RequestAdType adType);

    public abstract void loadAd(String unionUrl, String newsUrl, RequestAdType type,
                                Activity activity, final ViewGroup container, final String slot, int pageIndex);

    protected JSONObject buildRequest(String placementId) {
        // Integer.valueOf requires the placement id to be a decimal integer string; anything else,
        // such as "abc", throws NumberFormatException before any request is built.
        JSONObject params = UrlBuilder.buildRequestJson(Integer.valueOf(placementId), ServiceConfig.SUPPORTED_TYPES, System.currentTimeMillis(), PrefUtil.getString("key_token"), 3, false, NetworkUtil.getNetworkType());
        return params;

    }

    protected void initPlatforms() {
        // Load the stored platform priority, falling back to the default platform.
        platforms = loadPlatformPriority(placementId);
        // loadPlatformPriority returns a new list, so after this call platforms holds at least one
        // entry, which SerialPresenter.initPlatforms relies on when it reads element 0.
        if (platforms.size() == 0) {
            addDefaultPlatform();
        }
    }

    @Override
    public void onResponse(VolleyError error, JSONObject response, RequestAdType adType) {
        // A non-null response counts as success whatever the error holds; only a missing body
        // takes the error path.
        if (response != null) {
            AdLog.error(TAG, "control server return json : " + response.toString());
            handleResponse(response, adType);
        } else {
            AdLog.error(TAG, "control server return error : " + error);
            onControlError(adType);
        }
    }

    protected abstract void onControlError(RequestAdType adType);

    protected abstract void handleResponse(JSONObject response, RequestAdType adType);

    /**
     * 加载控制平台优先级数据
     */
    private List loadPlatformPriority(String placementId) {
        // The key joins the prefix and the placement id directly, e.g. placement "42" reads
        // "platform_priority42".
        String platformStr = PrefUtil.getString("platform_priority" + placementId);
        final List<AdPlatform> platforms = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(platformStr);
            int cnt = array.length();

            for (int i = 0; i < cnt; ++i) {
                JSONObject jsonObject = array.getJSONObject(i);
                AdPlatform platform = new AdPlatform();
                platform.setPlatformId(JsonFieldReader.getIntOrZero(jsonObject, "ad_platform_id",
                        false, false));
                platform.setPlacementId(JsonFieldReader.getString(jsonObject, "placement_id", true,
                        true));
                platform.setAppId(JsonFieldReader.getString(jsonObject, "app_id", true, true));
                platforms.add(platform);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (AdException e) {
            e.printStackTrace();
        }
        return platforms;
    }

    /**
     * 加载默认平台
     */
    private void addDefaultPlatform() {
        AdPlatform platform = new AdPlatform();
        platform.setPlatformId(1);
        platforms.add(platform);
    }
}
