package com.daltedex.adservice.ads;

/**
 * Event listener of the ad.
 */
public interface ISplashAdStateListener extends IAdStateListener {

    void onDismissed();
}
