/*
 * A plain stand-in for the Tencent ad SDK (com.qq.e.ads), written from its callers in the ad
 * library; the SDK itself is not rebuilt. A Tencent banner view for one app id and placement id.
 * The stand-in has no ad server to ask, so loadAD answers, once the view is attached, as the SDK
 * does when no ad is to be had: onNoAD with the SDK's "no ad" code 5004.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private static final int ERROR_NO_AD = 5004;

    private AbstractBannerADListener listener;

    public BannerView(Activity activity, String appId, String posId) {
        super(activity);
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        // A view runs what it is posted only once it is attached to a window.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(ERROR_NO_AD);
            }
        });
    }
}
