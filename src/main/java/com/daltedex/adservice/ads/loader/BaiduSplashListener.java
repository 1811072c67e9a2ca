package com.daltedex.adservice.ads.loader;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.daltedex.adservice.ads.presenter.BaseSplashAdListener;
import com.daltedex.adservice.util.AdLog;

import org.json.JSONObject;

/**
 * Shows a splash through a Baidu AdView: its show, click and failure go to the splash listener's
 * Baidu callbacks (onAdPresent, onAdClick, onAdFailed).
 */
class BaiduSplashListener implements AdViewListener {
    private static final String TAG = "BaiduSplashListener";

    final BaseSplashAdListener splashListener;

    BaiduSplashListener(BaseSplashAdListener splashListener) {
        this.splashListener = splashListener;
    }

    @Override
    public void onAdSwitch() {
        AdLog.debug(TAG, "baidu ad switched");
    }

    @Override
    public void onAdShow(JSONObject info) {
        splashListener.onAdPresent();
    }

    @Override
    public void onAdReady(AdView adView) {
        AdLog.debug(TAG, "baidu ad ready");
    }

    @Override
    public void onAdFailed(String reason) {
        splashListener.onAdFailed(reason);
    }

    @Override
    public void onAdClick(JSONObject info) {
        splashListener.onAdClick();
    }
}
