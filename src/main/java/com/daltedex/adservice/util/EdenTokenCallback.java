/*
 * Receives EdenActive.getToken callbacks for an ActivateTask. The activate and recommend callbacks
 * only log. The token callback posts the token as a Message's obj to the task's handler, so the
 * token is handled on that handler's looper thread.
 */
package com.daltedex.adservice.util;

import android.os.Message;

import com.daltedex.eden.ITokenRequirer;

class EdenTokenCallback implements ITokenRequirer {
    final ActivateTask task;

    EdenTokenCallback(ActivateTask task) {
        this.task = task;
    }

    @Override
    public void onActivateResult(boolean re) {
        AdLog.info(Activator.TAG, "Activate success");
    }

    @Override
    public void onRecommendAvailable(String iapUrl) {
        AdLog.info(Activator.TAG, "Recommend is: " + iapUrl);
    }

    @Override
    public void onTokenAvailable(String token) {
        AdLog.info(Activator.TAG, "Token is available");
        Message message = Message.obtain();
        message.obj = token;
        task.handler.sendMessage(message);
    }
}
