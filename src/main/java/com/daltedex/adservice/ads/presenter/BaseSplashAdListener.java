package com.daltedex.adservice.ads.presenter;

import com.daltedex.adservice.util.AdLog;

/**
 * Splash callbacks of both third-party platforms: the onAD* ones come from Tencent (101), the
 * onAd* ones from Baidu (100). The base only logs them; subclasses call super and report on.
 * onNoAD (Tencent has no ad) has no common handling, so each subclass gives its own.
 */
public abstract class BaseSplashAdListener {
    private static final String TAG = "BaseSplashAdListener";

    public void onADClicked() {
        AdLog.debug(TAG, "tencent splash clicked");
    }

    public void onADDismissed() {
        AdLog.debug(TAG, "tencent splash dismissed");
    }

    public void onADPresent() {
        AdLog.debug(TAG, "tencent splash present");
    }

    public abstract void onNoAD(int errorCode);

    public void onAdClick() {
        AdLog.debug(TAG, "baidu splash clicked");
    }

    public void onAdDismissed() {
        AdLog.debug(TAG, "baidu splash dismissed");
    }

    public void onAdFailed(String reason) {
        AdLog.debug(TAG, "baidu splash failed: " + reason);
    }

    public void onAdPresent() {
        AdLog.debug(TAG, "baidu splash present");
    }
}
