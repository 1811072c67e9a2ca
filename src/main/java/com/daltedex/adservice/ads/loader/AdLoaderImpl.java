/*
 * Carries out the AdLoader requests. A control request is posted to the main platform URL, and its
 * listener handles the retry. A feed request sends the union and news requests one after the other
 * without waiting, so nothing here orders their answers. A banner or splash load chooses by
 * platform id: id 1 fetches own ads into the callback, and 100 or 101 builds a Baidu or Tencent
 * view in the container. A splash wraps its listener in an adapter for that platform.
 */
package com.daltedex.adservice.ads.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.daltedex.adservice.a.ServiceConfig;
import com.daltedex.adservice.ads.NetworkUtil;
import com.daltedex.adservice.ads.entity.AdPlatform;
import com.daltedex.adservice.ads.presenter.BaseAdListener;
import com.daltedex.adservice.ads.presenter.BaseSplashAdListener;
import com.daltedex.adservice.ads.presenter.DavinciResponseCallback;
import com.daltedex.adservice.ads.presenter.NewsResponseCallback;
import com.daltedex.adservice.ads.presenter.Presenter;
import com.daltedex.adservice.ads.presenter.ResponseCallback;
import com.daltedex.adservice.util.AdLog;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import org.json.JSONObject;

/**
 * Loads through Volley, whose answers arrive on the main thread. Own ads and news are fetched with
 * the host activity's browser user agent. A third-party ad view replaces whatever the container
 * held and the container is shown.
 */
public class AdLoaderImpl implements AdLoader {
    private static final String TAG = "AdLoaderImpl";

    @Override
    public void requestControlData(JSONObject request, ResponseCallback callback, Presenter.RequestAdType type,
                                   String slot) {
        // False marks this as the first attempt; on failure ControlDataListener sends the same
        // request to the backup URL with a new listener.
        ControlDataListener listener = new ControlDataListener(request, callback, type, slot, false);
        NetworkUtil.sendJsonRequest(Request.Method.POST, ServiceConfig.PLATFORM_GET_URL, request, listener, listener);
    }

    @Override
    public void requestDavinci(String unionUrl, String newsUrl, NewsResponseCallback callback, Activity activity,
                               String slot) {
        // The callback is a NewsResponseCallback passed where a DavinciResponseCallback is
        // expected, so it gets both the union answer and the news answer.
        requestUnion(unionUrl, callback, activity);
        NewsListener newsListener = new NewsListener(callback);
        NetworkUtil.sendRequestWithUserAgent(Request.Method.GET, newsUrl, newsListener, newsListener, activity);
    }

    @Override
    public void loadBannerAd(int platformId, ViewGroup container, Activity activity, BaseAdListener listener,
                             String slot, String unionUrl, DavinciResponseCallback callback, AdPlatform platform) {
        AdLog.debug(TAG, "slot %s loads banner of platform %d", slot, platformId);
        // Id 1 uses only unionUrl, callback and activity, while 100 and 101 use only container,
        // activity, listener and platform. An unknown id is only logged, so neither the listener
        // nor the callback hears anything.
        switch (platformId) {
            case 1:
                requestUnion(unionUrl, callback, activity);
                break;
            case 100:
                showBaidu(container, activity, listener, platform);
                break;
            case 101:
                showTencent(container, activity, listener, platform);
                break;
            default:
                AdLog.error(TAG, "unknown ad platform " + platformId);
        }
    }

    @Override
    public void loadSplashAd(int platformId, ViewGroup container, Activity activity, BaseSplashAdListener listener,
                             String slot, String unionUrl, DavinciResponseCallback callback, AdPlatform platform) {
        AdLog.debug(TAG, "slot %s loads splash of platform %d", slot, platformId);
        switch (platformId) {
            case 1:
                requestUnion(unionUrl, callback, activity);
                break;
            case 100:
                // A splash listener is not an AdViewListener, so BaiduSplashListener passes the
                // Baidu view's events on to it.
                showBaidu(container, activity, new BaiduSplashListener(listener), platform);
                break;
            case 101:
                showTencent(container, activity, new TencentSplashListener(listener), platform);
                break;
            default:
                AdLog.error(TAG, "unknown ad platform " + platformId);
        }
    }

    private void requestUnion(String unionUrl, DavinciResponseCallback callback, Activity activity) {
        DavinciListener listener = new DavinciListener(callback);
        NetworkUtil.sendRequestWithUserAgent(Request.Method.GET, unionUrl, listener, listener, activity);
    }

    private void showBaidu(ViewGroup container, Activity activity, AdViewListener listener, AdPlatform platform) {
        // Baidu needs only the placement id; the platform's app id is not used on this path.
        AdView adView = new AdView(activity, platform.getPlacementId());
        adView.setListener(listener);
        show(container, adView);
    }

    private void showTencent(ViewGroup container, Activity activity, AbstractBannerADListener listener,
                             AdPlatform platform) {
        // Tencent needs both the app id and the placement id of the platform entry.
        BannerView bannerView = new BannerView(activity, platform.getAppId(), platform.getPlacementId());
        bannerView.setADListener(listener);
        show(container, bannerView);
        // Loading starts only after the view has been added to the container and the container has
        // been made visible.
        bannerView.loadAD();
    }

    private void show(ViewGroup container, View adView) {
        // Clearing first lets a new ad replace an earlier ad or placeholder instead of stacking
        // beside it.
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The container is made visible here in case the caller hid it, for example after an
        // earlier failure.
        container.setVisibility(View.VISIBLE);
    }
}
