/*
 * Forwards banner ad events from two ad SDK callback sets to the SerialPresenter's view callback
 * and tags each event with a platform id. onADReceiv, onADExposure, onADClicked and onNoAD report
 * as 101, and the other callbacks report as 100. Loads and failures go to onAdResponse with the
 * presenter's current requestId and requestTime, while shows, clicks and switches go to the
 * third-party hooks. Each override runs the base handler first.
 */
package com.daltedex.adservice.ads.presenter;

import com.baidu.mobads.AdView;
import com.daltedex.adservice.ads.view.AdViewCallback;

import org.json.JSONObject;

class BannerAdListener extends BaseAdListener {
    /**
     * Read on every event rather than copied, so each report uses whatever requestId and
     * requestTime the presenter holds when the event fires.
     */
    final SerialPresenter serialPresenter;

    BannerAdListener(SerialPresenter serialPresenter) {
        this.serialPresenter = serialPresenter;
    }

    @Override
    public void onADClicked() {
        super.onADClicked();
        serialPresenter.viewCallback.onThirdPartyAdClick(Integer.toString(101));
    }

    @Override
    public void onADExposure() {
        super.onADExposure();
        // Only the first exposure this listener sees is reported: exposurePending starts true in
        // BaseAdListener and is cleared here, and the presenter passes this same listener instance
        // to every banner load.
        if (exposurePending) {
            serialPresenter.viewCallback.onThirdPartyAdShow(Integer.toString(101), Integer.toString(serialPresenter.requestId));
            exposurePending = false;
        }
    }

    @Override
    public void onADReceiv() {
        super.onADReceiv();
        // Same one-shot rule as exposure: the first receive reports a load for platform 101, and
        // after the flag is cleared later calls only run the base handler.
        if (receivePending) {
            serialPresenter.viewCallback.onAdResponse(AdViewCallback.TYPE_LOADED, 101, Integer.toString(serialPresenter.requestId), serialPresenter.requestTime, 0);
            receivePending = false;
        }
    }

    @Override
    public void onAdClick(JSONObject jsonObject) {
        super.onAdClick(jsonObject);
        serialPresenter.viewCallback.onThirdPartyAdClick(Integer.toString(100));
    }

    @Override
    public void onAdFailed(String reason) {
        super.onAdFailed(reason);
        serialPresenter.viewCallback.onAdResponse(AdViewCallback.TYPE_FAILED, 100, Integer.toString(serialPresenter.requestId), serialPresenter.requestTime, 0);
    }

    @Override
    public void onAdReady(AdView adView) {
        super.onAdReady(adView);
        serialPresenter.viewCallback.onAdResponse(AdViewCallback.TYPE_LOADED, 100, Integer.toString(serialPresenter.requestId), serialPresenter.requestTime, 0);
    }

    @Override
    public void onAdShow(JSONObject jsonObject) {
        super.onAdShow(jsonObject);
        serialPresenter.viewCallback.onThirdPartyAdShow(Integer.toString(100), Integer.toString(serialPresenter.requestId));
    }

    @Override
    public void onAdSwitch() {
        super.onAdSwitch();
        serialPresenter.viewCallback.onThirdPartyAdSwitch(Integer.toString(100));
    }

    @Override
    public void onNoAD(int errorCode) {
        super.onNoAD(errorCode);
        serialPresenter.viewCallback.onAdResponse(AdViewCallback.TYPE_FAILED, 101, Integer.toString(serialPresenter.requestId), serialPresenter.requestTime, 0);
    }
}
