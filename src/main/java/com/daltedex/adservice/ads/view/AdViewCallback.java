/*
 * Callback contract for ad views: a response with one of the four TYPE_ codes and its request
 * details, third-party click, dismiss, show and switch events, and rendering of ad and news lists.
 */
package com.daltedex.adservice.ads.view;

import java.util.List;

public interface AdViewCallback {

    /**
     * Codes passed as the type argument of onAdResponse.
     */
    int TYPE_NO_AD = 4;
    int TYPE_LOADED = 1;
    int TYPE_READY = 3;
    int TYPE_FAILED = 2;

    void onAdResponse(int type, Integer sspId, String requestId, Long requestTime, Integer adCount);

    void onThirdPartyAdClick(String sspId);

    void onThirdPartyAdDismiss();

    void onThirdPartyAdShow(String sspId, String requestId);

    void onThirdPartyAdSwitch(String sspId);

    void render(List ads, List news, String s, int expId);
}
