package com.daltedex.adservice.ads.loader;

import android.app.Activity;
import android.view.ViewGroup;

import com.daltedex.adservice.ads.entity.AdPlatform;
import com.daltedex.adservice.ads.presenter.BaseAdListener;
import com.daltedex.adservice.ads.presenter.BaseSplashAdListener;
import com.daltedex.adservice.ads.presenter.DavinciResponseCallback;
import com.daltedex.adservice.ads.presenter.NewsResponseCallback;
import com.daltedex.adservice.ads.presenter.Presenter;
import com.daltedex.adservice.ads.presenter.ResponseCallback;

import org.json.JSONObject;

/**
 * Fetches what the presenters need: the control data (platform priority), the own ads and news,
 * and the ad of one platform (1 own, 100 Baidu, 101 Tencent) into an ad view.
 */
public interface AdLoader {

    void requestControlData(JSONObject request, ResponseCallback callback, Presenter.RequestAdType type, String slot);

    void requestDavinci(String unionUrl, String newsUrl, NewsResponseCallback callback, Activity activity, String slot);

    void loadBannerAd(int platformId, ViewGroup container, Activity activity, BaseAdListener listener, String slot,
                      String unionUrl, DavinciResponseCallback callback, AdPlatform platform);

    void loadSplashAd(int platformId, ViewGroup container, Activity activity, BaseSplashAdListener listener, String slot,
                      String unionUrl, DavinciResponseCallback callback, AdPlatform platform);
}
