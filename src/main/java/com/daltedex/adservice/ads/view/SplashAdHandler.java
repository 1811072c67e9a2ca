/*
 * Handles SplashAdView messages, holding the view weakly and ignoring messages once it is
 * collected. ACTION_DISMISS tells the listener that the splash was dismissed. ACTION_COUNTDOWN
 * shows the count in the countdown text, or hides the text and stops the view's executor when the
 * count is out of range.
 */
package com.daltedex.adservice.ads.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.daltedex.adservice.ads.ISplashAdStateListener;

import java.lang.ref.WeakReference;

class SplashAdHandler extends Handler {

    private final WeakReference viewRef;

    public SplashAdHandler(SplashAdView sav) {
        viewRef = new WeakReference(sav);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        SplashAdView sav = (SplashAdView) viewRef.get();
        if (sav != null) {
            switch (msg.what) {
                // mAdStateListener must be a non-null ISplashAdStateListener here, or the cast or
                // call throws.
                case SplashAdView.ACTION_DISMISS:
                    ((ISplashAdStateListener) sav.mAdStateListener).onDismissed();
                    break;
                case SplashAdView.ACTION_COUNTDOWN:
                    int countValue = msg.arg1;
                    // Values 1 to 5000 are shown; for example, 3 makes the text visible if it was
                    // GONE and sets "3". The 0 from CountDownTask's sixth run hides the text and
                    // calls shutdownNow, so no further counts follow.
                    if (countValue <= 5000 && countValue >= 1) {
                        if (sav.mCountDownTextView.getVisibility() == View.GONE) {
                            sav.mCountDownTextView.setVisibility(View.VISIBLE);
                        }
                        String text = Integer.toString(countValue);
                        sav.mCountDownTextView.setText(text);
                    } else {
                        sav.mCountDownTextView.setVisibility(View.GONE);
                        sav.mExecutor.shutdownNow();
                    }
                    break;
            }
        }
    }
}
