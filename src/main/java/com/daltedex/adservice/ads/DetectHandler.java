/*
 * Receives the final detection code on the main looper and passes it to the AdItemView, first as
 * an Integer to reportShowMonitors, then to sendMessageWithArg.
 */
package com.daltedex.adservice.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltedex.adservice.ads.view.AdItemView;
import com.daltedex.adservice.util.AdLog;

final class DetectHandler extends Handler {

    final AdItemView adView;

    DetectHandler(Looper looper, AdItemView adView) {
        super(looper);
        this.adView = adView;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // The code arrives in what, because DetectRunnable sends empty messages.
        int result = message.what;
        AdLog.debug("Detector", "detect result: " + result);
        adView.reportShowMonitors(Integer.valueOf(result));
        adView.sendMessageWithArg(result);
    }
}
