/*
 * Runnable that brings up EdenActive in this order: initialize it with an EdenAssist on the
 * AdManager application context, activate it with the given type, then request a token. The token
 * reaches the handler through an EdenTokenCallback, which keeps this task so it can use the task's
 * handler.
 */
package com.daltedex.adservice.util;

import android.os.Handler;

import com.daltedex.adservice.ads.AdManager;
import com.daltedex.eden.ActivateType;
import com.daltedex.eden.EdenActive;

final class ActivateTask implements Runnable {
    final ActivateType type;
    final Handler handler;

    ActivateTask(ActivateType type, Handler handler) {
        this.type = type;
        this.handler = handler;
    }

    @Override
    public void run() {
        AdLog.info(Activator.TAG, "begin init Eden");
        EdenActive.initialize(new EdenAssist(AdManager.getInstance().getAppContext()));
        EdenActive.activate(type, AdManager.getInstance().getAppContext());
        EdenActive.getToken(AdManager.getInstance().getAppContext(), new EdenTokenCallback(this));
        AdLog.info(Activator.TAG, "end init Eden");
    }
}
