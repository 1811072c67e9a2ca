package com.daltedex.adservice.ads.loader;

import com.daltedex.adservice.ads.presenter.BaseSplashAdListener;
import com.daltedex.adservice.util.AdLog;
import com.qq.e.ads.banner.AbstractBannerADListener;

/**
 * Shows a splash through a Tencent banner: its exposure, click and "no ad" go to the splash
 * listener's Tencent callbacks (onADPresent, onADClicked, onNoAD).
 */
class TencentSplashListener extends AbstractBannerADListener {
    private static final String TAG = "TencentSplashListener";

    final BaseSplashAdListener splashListener;

    TencentSplashListener(BaseSplashAdListener splashListener) {
        this.splashListener = splashListener;
    }

    @Override
    public void onNoAD(int errorCode) {
        splashListener.onNoAD(errorCode);
    }

    @Override
    public void onADReceiv() {
        AdLog.debug(TAG, "tencent ad received");
    }

    @Override
    public void onADExposure() {
        splashListener.onADPresent();
    }

    @Override
    public void onADClicked() {
        splashListener.onADClicked();
    }
}
