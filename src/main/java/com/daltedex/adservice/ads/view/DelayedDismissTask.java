/*
 * Runnable that tells the splash view's state listener it was dismissed; the listener must be an
 * ISplashAdStateListener.
 */
package com.daltedex.adservice.ads.view;

import com.daltedex.adservice.ads.ISplashAdStateListener;

class DelayedDismissTask implements Runnable {
    final SplashAdView view;

    DelayedDismissTask(SplashAdView splashAdView) {
        view = splashAdView;
    }

    @Override
    public void run() {
        ((ISplashAdStateListener) this.view.mAdStateListener).onDismissed();
    }
}
