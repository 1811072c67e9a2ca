/*
 * Loads one ad platform at a time. loadAd stores the activity, container and URL and requests
 * control data, and the reply sets an ordered platform list whose first entry is loaded as a
 * banner or splash ad. requestAd moves to the platform after the current one and loads it, until
 * the list runs out. The two SDK listeners and onDavinciResponse report through viewCallback using
 * the shared requestId and requestTime fields.
 */
package com.daltedex.adservice.ads.presenter;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.daltedex.adservice.ads.entity.AdException;
import com.daltedex.adservice.ads.entity.AdPlatform;
import com.daltedex.adservice.ads.entity.DavinciData;
import com.daltedex.adservice.ads.entity.PlatformData;
import com.daltedex.adservice.ads.loader.AdLoader;
import com.daltedex.adservice.ads.loader.AdLoaderImpl;
import com.daltedex.adservice.ads.view.AdViewCallback;
import com.daltedex.adservice.util.AdLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 串行presenter
 */
public class SerialPresenter extends Presenter implements DavinciResponseCallback {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_EMPTY = 0;
    public static final int RESULT_ERROR = -1;
    private final String TAG = "SerialPresenter";
    private AdLoader adLoader;
    private Activity activity;
    private ViewGroup container;
    private String unionUrl;
    private AdPlatform currentPlatform;
    /**
     * Package-visible along with requestId and requestTime because BannerAdListener and
     * SplashAdListener read them on every event.
     */
    AdViewCallback viewCallback;
    int requestId;
    long requestTime;
    /**
     * Created once per presenter and passed to every load, so any state the listeners keep lasts
     * across loads.
     */
    private BaseAdListener bannerListener = new BannerAdListener(this);
    private BaseSplashAdListener splashListener = new SplashAdListener(this);

    public SerialPresenter(AdViewCallback view) {
        this.viewCallback = view;
        adLoader = new AdLoaderImpl();
        platforms = new ArrayList<>();
    }

    @Override
    public int requestAd(RequestAdType adType) {
        // Restamped here so reports for this attempt measure time from this attempt, not from the
        // first load.
        requestTime = System.currentTimeMillis();
        AdPlatform platform = nextPlatform();
        if (platform != null) {
            loadPlatform(adType, platform);
            return RESULT_SUCCESS;
        }
        return RESULT_EMPTY;
    }

    @Override
    protected void initPlatforms() {
        super.initPlatforms();
        // platforms is non-empty after the base call, so element 0 exists; it becomes the starting
        // point that requestAd advances from.
        currentPlatform = (AdPlatform) platforms.get(0);
    }

    @Override
    public void loadAd(String unionUrl, String newsUrl, RequestAdType type, Activity activity, ViewGroup container, final String slot, int pageIndex) {
        this.unionUrl = unionUrl;
        this.activity = activity;
        this.container = container;
        this.placementId = slot;
        // Must run after the fields above are set, because the control reply leads to
        // loadPlatform, which passes container, activity and unionUrl to the loader.
        adLoader.requestControlData(buildRequest(slot), this, type, slot);
    }

    @Override
    public void onDavinciResponse(JSONObject response, VolleyError error) {
        if (response != null) {
            AdLog.error(TAG, "Davinci return json :" + response.toString());
            handleDavinciAd(response);
        } else {
            AdLog.error(TAG, "Davinci return error : " + error);
            viewCallback.onAdResponse(AdViewCallback.TYPE_FAILED, 1, Integer.toString(requestId), requestTime, 0);
        }
    }


    @Override
    protected void handleResponse(JSONObject response, RequestAdType adType) {
        try {
            PlatformData platformData = new PlatformData(response, placementId);
            requestId = platformData.getRequestId();
            platforms = platformData.getPlatforms();
            if (platforms.size() == 0) {
                viewCallback.onAdResponse(AdViewCallback.TYPE_NO_AD, -1, null, requestTime, 0);
            } else {
                currentPlatform = (AdPlatform) platforms.get(0);
                // Reset so load timing starts when the first platform is loaded, not when control
                // data was requested.
                requestTime = System.currentTimeMillis();
                loadPlatform(adType, currentPlatform);
            }
        } catch (AdException e) {
            AdLog.logException(e);
            switch (e.getCause().getMessage()) {
                case "CAUSE_JSON_KEY_NOT_EXIST":
                    // Missing key: load the first stored or default platform. Other causes are
                    // taken as a failed control request.
                    initPlatforms();
                    loadPlatform(adType, currentPlatform);
                    break;
                case "CAUSE_JSON_VALUE_NULL":
                default:
                    onControlError(adType);
            }
        }

    }

    @Override
    protected void onControlError(RequestAdType adType) {
        initPlatforms();
        loadPlatform(adType, currentPlatform);
    }

    private void loadPlatform(RequestAdType adType, AdPlatform currentPlatform) {
        // Only banner and splash are loaded; TYPE_FEEDS falls to the default case and nothing is
        // requested.
        switch (adType) {
            case TYPE_BANNER:
                adLoader.loadBannerAd(currentPlatform.getPlatformId(), container, activity, bannerListener, placementId, unionUrl, this, currentPlatform);
                break;
            case TYPE_SPLASH:
                adLoader.loadSplashAd(currentPlatform.getPlatformId(), container, activity, splashListener, placementId, unionUrl, this, currentPlatform);
                break;
            default:
        }
    }

    private void handleDavinciAd(JSONObject response) {
        try {
            DavinciData data = new DavinciData(response, true, 0);
            // Zero ads only logs; no result is reported to viewCallback in that case.
            if (data.getDavincis().size() > 0) {
                List davincis = data.getDavincis();
                // Own ads render with no news list and use the session value from the response.
                viewCallback.render(davincis, null, data.getS(), requestId);
                viewCallback.onAdResponse(AdViewCallback.TYPE_LOADED, 1, Integer.toString(requestId), requestTime
                        , davincis.size());
            } else {
                AdLog.error(TAG, "Davinci ad number = 0");
            }
        } catch (AdException e) {
            viewCallback.onAdResponse(AdViewCallback.TYPE_FAILED, 1, Integer.toString(requestId), requestTime
                    , 0);
            AdLog.logException(e);
        } catch (JSONException e) {
            viewCallback.onAdResponse(AdViewCallback.TYPE_FAILED, 1, Integer.toString(requestId), requestTime
                    , 0);
            AdLog.logException(e);
        }
    }


    private AdPlatform nextPlatform() {
        int currentIndex = platforms.indexOf(currentPlatform);
        // Returns the entry after currentPlatform and makes it current. With platforms 1, 100, 101
        // and current 100 it moves to 101; with current 101, or a current not in the list, it
        // gives null and requestAd returns RESULT_EMPTY.
        if (currentIndex != -1 && currentIndex != platforms.size() - 1) {
            return currentPlatform = (AdPlatform) platforms.get(currentIndex + 1);
        }
        return null;
    }


}
