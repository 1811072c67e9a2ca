package com.daltedex.adservice.ads.view;

import java.util.List;

/**
 * Receives ad responses, render calls, and third-party ad click, show, switch and dismiss events.
 */
public interface AdViewCallback {

    int TYPE_FOUR = 4;
    int TYPE_ONE = 1;
    int TYPE_THREE = 3;
    int TYPE_TWO = 2;

    void onAdResponse(int adCount, Integer value, String str, Long l, Integer value2);

    void onThirdPartyAdClick(String str);

    void onThirdPartyAdDismiss();

    void onThirdPartyAdShow(String str, String str2);

    void onThirdPartyAdSwitch(String str);

    void render(List list, List list2, String str, int i);
}
