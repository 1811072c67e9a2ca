/*
 * Forwards splash ad events to the SerialPresenter's view callback. onADPresent, onADClicked and
 * onNoAD report as platform 101, and the other present, click and failure callbacks report as
 * platform 100. A present also reports a loaded count of 1 and a show.
 */
package com.daltedex.adservice.ads.presenter;

import com.daltedex.adservice.ads.view.AdViewCallback;

class SplashAdListener extends BaseSplashAdListener {
    final SerialPresenter serialPresenter;

    SplashAdListener(SerialPresenter serialPresenter) {
        this.serialPresenter = serialPresenter;
    }

    @Override
    public void onADClicked() {
        super.onADClicked();
        serialPresenter.viewCallback.onThirdPartyAdClick(Integer.toString(101));
    }

    @Override
    public void onADDismissed() {
        super.onADDismissed();
        serialPresenter.viewCallback.onThirdPartyAdDismiss();
    }

    @Override
    public void onADPresent() {
        super.onADPresent();
        serialPresenter.viewCallback.onAdResponse(AdViewCallback.TYPE_LOADED, 101, Integer.toString(serialPresenter.requestId), serialPresenter.requestTime, 1);
        serialPresenter.viewCallback.onThirdPartyAdShow(Integer.toString(101), Integer.toString(serialPresenter.requestId));
    }

    @Override
    public void onAdClick() {
        super.onAdClick();
        serialPresenter.viewCallback.onThirdPartyAdClick(Integer.toString(100));
    }

    @Override
    public void onAdDismissed() {
        super.onAdDismissed();
        // A dismiss before onAdPresent counts as a failure and is reported through onAdFailed as
        // platform 100; after a present it is an ordinary dismiss.
        if (!presented) {
            onAdFailed("baidu Ad Fail");
        } else {
            serialPresenter.viewCallback.onThirdPartyAdDismiss();
        }
    }

    @Override
    public void onAdFailed(String reason) {
        super.onAdFailed(reason);
        serialPresenter.viewCallback.onAdResponse(AdViewCallback.TYPE_FAILED, 100, Integer.toString(serialPresenter.requestId), serialPresenter.requestTime, 0);
    }

    @Override
    public void onAdPresent() {
        super.onAdPresent();
        // Set before reporting, so a later onAdDismissed knows the ad was shown.
        presented = true;
        serialPresenter.viewCallback.onAdResponse(AdViewCallback.TYPE_LOADED, 100, Integer.toString(serialPresenter.requestId), serialPresenter.requestTime, 1);
        serialPresenter.viewCallback.onThirdPartyAdShow(Integer.toString(100), Integer.toString(serialPresenter.requestId));
    }

    @Override
    public void onNoAD(int errorCode) {
        // Reports a failed load for platform 101 without running the base handler.
        serialPresenter.viewCallback.onAdResponse(AdViewCallback.TYPE_FAILED, 101, Integer.toString(serialPresenter.requestId), serialPresenter.requestTime, 0);

    }

    /**
     * False until onAdPresent runs on this listener instance.
     */
    private boolean presented;

}
