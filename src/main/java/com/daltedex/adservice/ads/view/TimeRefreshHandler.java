/*
 * Handler that calls refreshTime on a FeedsAdView for MSG_REFRESH_TIME messages. It holds the view
 * through a weak reference, so queued messages don't keep the view alive, and it drops messages
 * once the view is gone.
 */
package com.daltedex.adservice.ads.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class TimeRefreshHandler extends Handler {
    private final WeakReference viewRef;

    public TimeRefreshHandler(FeedsAdView view) {
        viewRef = new WeakReference(view);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        FeedsAdView view = (FeedsAdView) viewRef.get();
        if (view != null) {
            switch (message.what) {
                case FeedsAdView.MSG_REFRESH_TIME:
                    view.refreshTime();
                default:
                    return;
            }
        }
    }
}
