/*
 * Routes item messages to AbsAdLayout by msg.what: show, valid show, image loaded and image
 * failed. It holds the layout only through a WeakReference, so queued messages do not keep a
 * discarded view reachable.
 */
package com.daltedex.adservice.ads.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class AdLayoutHandler extends Handler {

    private final WeakReference viewRef;

    public AdLayoutHandler(AbsAdLayout adLayout) {
        viewRef = new WeakReference(adLayout);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Null once the layout has been garbage collected; the message is then dropped without any
        // callback.
        AbsAdLayout adLayout = (AbsAdLayout) viewRef.get();
        if (adLayout != null) {
            switch (msg.what) {
                case AbsAdLayout.MESSAGE_ON_SHOW:
                    adLayout.onHandleItemShowMessage(msg);
                    break;
                case AbsAdLayout.MESSAGE_ON_VALID_SHOW:
                    adLayout.onHandleItemValidShowMessage(msg);
                    break;
                // The image load results that item views forward as the message code.
                case ImageResultCallback.RESULT_LOADED:
                    adLayout.onLoadAdImageSuccess(msg);
                    break;
                case ImageResultCallback.RESULT_FAILED:
                    adLayout.onLoadAdImageFail(msg);
                    break;
            }
        }
    }
}
