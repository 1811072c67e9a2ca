/*
 * Runs flip messages for a BannerAdViewFlipper on the handler's thread and holds the flipper only
 * through a weak reference, so queued messages do not keep it reachable. MSG_SHOW_NEXT calls
 * showNext and MSG_SHOW_PREVIOUS calls showPrevious. Other codes are ignored, and nothing happens
 * once the flipper has been collected.
 */
package com.daltedex.adservice.ads.view;

import android.os.Handler;
import android.os.Message;

import com.daltedex.adservice.util.AdLog;

import java.lang.ref.WeakReference;

class FlipHandler extends Handler {

    private WeakReference<BannerAdViewFlipper> flipperRef;


    public FlipHandler(BannerAdViewFlipper flipper) {
        flipperRef = new WeakReference<>(flipper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        BannerAdViewFlipper flipper = flipperRef.get();
        if (flipper == null) {
            return;
        }
        switch (msg.what) {
            case BannerAdViewFlipper.MSG_SHOW_NEXT:
                AdLog.debug(BannerAdViewFlipper.TAG, "show next view");
                flipper.showNext();
                break;
            case BannerAdViewFlipper.MSG_SHOW_PREVIOUS:
                flipper.showPrevious();
                break;
            default:
                break;
        }
    }
}
