package com.daltedex.adservice.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltedex.adservice.ads.view.AdItemView;
import com.daltedex.adservice.util.AdLog;

final class DetectHandler extends Handler {

    final AdItemView listener;

    DetectHandler(Looper looper, AdItemView listener) {
        super(looper);
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        int result = message.what;
        AdLog.debug("Detector", "detect result: " + result);
        listener.reportShowMonitors(Integer.valueOf(result));
        listener.sendMessageWithArg(result);
    }
}
