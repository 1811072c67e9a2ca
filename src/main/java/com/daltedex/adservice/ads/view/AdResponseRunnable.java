/*
 * Runs on the view's queue after a TYPE_FAILED response. It clears the third-party container and
 * asks the presenter for another request of the same type. When requestAd returns 0, it reports
 * TYPE_NO_AD back through onAdResponse with sspId -1, count 0 and the original requestId and time.
 */
package com.daltedex.adservice.ads.view;

class AdResponseRunnable implements Runnable {

    final AbsAdLayout adLayout;
    final String requestId;
    final long requestTime;

    AdResponseRunnable(final AbsAdLayout layout, String requestId, long requestTime) {
        this.adLayout = layout;
        this.requestId = requestId;
        this.requestTime = requestTime;
    }

    @Override
    public void run() {
        adLayout.mThirdPartyParent.removeAllViews();
        if (adLayout.mAdPresenter.requestAd(adLayout.mRequestAdType) == 0) {
            adLayout.onAdResponse(AdViewCallback.TYPE_NO_AD, -1, requestId, requestTime, 0);
        }
    }
}
