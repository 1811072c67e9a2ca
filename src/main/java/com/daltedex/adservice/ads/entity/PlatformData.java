/*
 * Turns the control server's JSON for one ad slot into a request id and an ordered list of
 * AdPlatform entries, then logs how many were read. The request_id and platforms keys, and each
 * entry's ad_platform_id, must be present and non-null, or JsonFieldReader throws an AdException.
 * The placement_id and app_id may be missing or null and then stay null. A platforms value that
 * does not parse as an array of objects is also wrapped in an AdException.
 */
package com.daltedex.adservice.ads.entity;

import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.JsonFieldReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The control server's answer for one ad slot:
 * {"request_id":n, "platforms":[{"ad_platform_id":1|100|101, "placement_id":"..", "app_id":".."}, ...]},
 * the platforms in priority order. The entries are read as the stored priority list is.
 */
public class PlatformData {
    private static final String TAG = "PlatformData";

    private int requestId;
    private List<AdPlatform> platforms = new ArrayList<>();

    public PlatformData(JSONObject json, String placementId) throws AdException {
        // If the key holds a value that is not a number, optInt gives 0 rather than failing.
        requestId = JsonFieldReader.getIntOrZero(json, "request_id", false, false);
        try {
            // The array comes back as a string, because optString gives the value's JSON text, and
            // is then parsed again.
            JSONArray array = new JSONArray(JsonFieldReader.getString(json, "platforms", false, false));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AdPlatform platform = new AdPlatform();
                platform.setPlatformId(JsonFieldReader.getIntOrZero(item, "ad_platform_id", false, false));
                platform.setPlacementId(JsonFieldReader.getString(item, "placement_id", true, true));
                platform.setAppId(JsonFieldReader.getString(item, "app_id", true, true));
                platforms.add(platform);
            }
        } catch (JSONException e) {
            throw new AdException(e);
        }
        // This runs only after a full parse, so a slot whose answer failed is never logged here.
        AdLog.debug(TAG, "slot %s: request %d, %d platforms", placementId, requestId, platforms.size());
    }

    public int getRequestId() {
        return requestId;
    }

    public List<AdPlatform> getPlatforms() {
        return platforms;
    }
}
