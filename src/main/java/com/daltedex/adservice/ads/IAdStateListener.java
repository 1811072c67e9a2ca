package com.daltedex.adservice.ads;

/**
 * Event listener of the ad.
 */
public interface IAdStateListener {

    int AD_VALID_SHOW = 0; // 显示有效
    int AD_RECEIVED_SUCCESS = 1; // 广告请求成功
    int AD_RECEIVED_FAIL = 2; // 广告请求失败
    int AD_ACTIVATE_SUCCESS = 3; // 广告ready
    int AD_ACTIVATE_FAIL = 4; // 广告not ready
    int AD_SHOW_SUCCESS = 5; // 广告显示成功
    int AD_SHOW_FAILURE = 6; // 广告显示失败

    void onValidShow(int code);
    void onReady(int code, int count);
    void onShow(int code);
    void onClick();

}
