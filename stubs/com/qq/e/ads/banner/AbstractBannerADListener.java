/*
 * A plain stand-in for the Tencent ad SDK (com.qq.e.ads), written from its callers in the ad
 * library; the SDK itself is not rebuilt. Banner callbacks: onNoAD (with the SDK's error code)
 * and onADReceiv must be given, exposure and click are optional hooks.
 */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();

    public void onADExposure() {
    }

    public void onADClicked() {
    }
}
