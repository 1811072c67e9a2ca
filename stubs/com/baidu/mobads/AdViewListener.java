/*
 * A plain stand-in for the Baidu ad SDK (com.baidu.mobads), written from its callers in the ad
 * library; the SDK itself is not rebuilt. Callbacks of a Baidu banner AdView.
 */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdSwitch();

    void onAdShow(JSONObject info);

    void onAdReady(AdView adView);

    void onAdFailed(String reason);

    void onAdClick(JSONObject info);
}
