/*
 * Gives banner listeners empty defaults for the callbacks of both listener types it extends and
 * implements, so a subclass overrides only the events it forwards; it also holds two one-shot
 * flags that start true.
 */
package com.daltedex.adservice.ads.presenter;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.qq.e.ads.banner.AbstractBannerADListener;

import org.json.JSONObject;

public class BaseAdListener extends AbstractBannerADListener implements AdViewListener{
    /**
     * Cleared by BannerAdListener after the first receive or exposure it reports.
     */
    protected boolean receivePending = true;
    protected boolean exposurePending = true;

    @Override
    public void onAdSwitch() {

    }

    @Override
    public void onAdShow(JSONObject jsonObject) {

    }

    @Override
    public void onAdReady(AdView adView) {

    }

    @Override
    public void onAdFailed(String reason) {

    }

    @Override
    public void onAdClick(JSONObject jsonObject) {

    }

    @Override
    public void onNoAD(int errorCode) {

    }

    @Override
    public void onADReceiv() {

    }
    @Override
    public void onADExposure() {
        super.onADExposure();
    }

    @Override
    public void onADClicked() {
        super.onADClicked();
    }

}
