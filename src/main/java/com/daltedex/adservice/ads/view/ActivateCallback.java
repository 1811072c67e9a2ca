/*
 * Receives the result of the activation started by AbsAdLayout.show. On success it notifies the
 * listener, posts the waiting AdRequestTask and stores the current version. On failure it calls
 * onActivateFail and reports AD_ACTIVATE_FAIL, and no request is made.
 */
package com.daltedex.adservice.ads.view;

import com.daltedex.adservice.ads.IAdStateListener;
import com.daltedex.adservice.util.ActivateListener;
import com.daltedex.adservice.util.PrefUtil;

class ActivateCallback implements ActivateListener {

    final AbsAdLayout adLayout;
    final AdRequestTask showTask;

    ActivateCallback(AbsAdLayout adLayout, AdRequestTask showTask) {
        this.adLayout = adLayout;
        this.showTask = showTask;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            if (adLayout.mAdStateListener != null) {
                adLayout.mAdStateListener.onReady(IAdStateListener.AD_ACTIVATE_SUCCESS, 0);
            }
            adLayout.postDelayed(showTask, 0);
            // The version is stored only after success, so a failed activation is chosen again by
            // the version check on the next show.
            PrefUtil.putString("superior_version", "2.0.1");
        } else {
            adLayout.onActivateFail();
            if (adLayout.mAdStateListener != null) {
                adLayout.mAdStateListener.onReady(IAdStateListener.AD_ACTIVATE_FAIL, 0);
            }
        }
    }
}
