/*
 * Each run sends the current count to the splash view's handler as ACTION_COUNTDOWN and then
 * decrements it. Repeated runs therefore send 5, 4, 3, 2, 1 and then 0, which SplashAdHandler
 * treats as the end.
 */
package com.daltedex.adservice.ads.view;

import android.os.Message;

class CountDownTask implements Runnable {

    final SplashAdView view;
    private int countDown;

    CountDownTask(SplashAdView view) {
        this.view = view;
        countDown = 5;
    }

    @Override
    public void run() {
        Message msg = view.mCallbackHandler.obtainMessage();
        msg.what = SplashAdView.ACTION_COUNTDOWN;
        msg.arg1 = countDown;
        countDown -= 1;
        view.mCallbackHandler.sendMessage(msg);
    }

}
