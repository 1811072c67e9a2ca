package com.daltedex.adservice.ads.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Dispatches child messages to the layout. If the layout has already been collected, they are
 * dropped.
 */
class AdLayoutHandler extends Handler {

    private final WeakReference viewRef;

    public AdLayoutHandler(AbsAdLayout adLayout) {
        viewRef = new WeakReference(adLayout);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AbsAdLayout adLayout = (AbsAdLayout) viewRef.get();
        if (adLayout != null) {
            switch (msg.what) {
                case AbsAdLayout.MESSAGE_ON_SHOW:
                    adLayout.onHandleItemShowMessage(msg);
                    break;
                case AbsAdLayout.MESSAGE_ON_VALID_SHOW:
                    adLayout.onHandleItemValidShowMessage(msg);
                    break;
                // -1 and -2 are the values ImageLoadListener passes to onLoadResult for success
                // and failure.
                case -1:
                    adLayout.onLoadAdImageSuccess(msg);
                    break;
                case -2:
                    adLayout.onLoadAdImageFail(msg);
                    break;
            }
        }
    }
}
