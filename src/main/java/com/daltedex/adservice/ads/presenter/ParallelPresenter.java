/*
 * Runs a page load as two concurrent requests, one for control data and one combined ad-and-news
 * request. Results render only once three flags show that the control reply, the ad reply and
 * non-empty news have all arrived. Ad lists are kept by platform id in adsByType, with own ads
 * stored under 1 after ids already seen are removed. dispatchResults then fills the page's
 * follow-ad slots by walking platforms in priority order, drops placeholder news for unfilled
 * slots, renders, reports per-platform results and a final ready count, and clears the flags for
 * the next load.
 */
package com.daltedex.adservice.ads.presenter;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.daltedex.adservice.ads.entity.AdException;
import com.daltedex.adservice.ads.entity.AdPlatform;
import com.daltedex.adservice.ads.entity.Davinci;
import com.daltedex.adservice.ads.entity.DavinciData;
import com.daltedex.adservice.ads.entity.PlatformData;
import com.daltedex.adservice.ads.loader.AdLoader;
import com.daltedex.adservice.ads.loader.AdLoaderImpl;
import com.daltedex.adservice.ads.view.AdViewCallback;
import com.daltedex.adservice.util.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 并行presenter
 */
public class ParallelPresenter extends Presenter implements NewsResponseCallback {

    private static final String TAG = "ParallelPresenter";
    private PlatformData platformData;
    private AdLoader adLoader;
    private boolean controlDone;
    private boolean davinciDone;
    /**
     * Maps platform id to that platform's ads for the current page; key 1 holds own ads, and keys
     * 100 and 101 are read when reporting.
     */
    private HashMap adsByType;
    /**
     * Ad ids gathered across every load of this presenter and never cleared, so an id accepted on
     * one page is dropped from all later responses.
     */
    private Set seenAdIds;
    private List newsList;
    private List cachedAds;
    private boolean newsReady;
    private AdViewCallback viewCallback;
    private int pageIndex;
    /**
     * Number of ad slots on the page, taken from the news reply and reduced by dispatchResults for
     * each placeholder it removes.
     */
    private int totalFollowAdNum;
    private String sessionId;
    private int adStatus;
    private long requestTime;
    private int requestId;
    private List adList;
    private List followAds;
    private int thirdPartyAStatus;
    private int thirdPartyBStatus;

    public ParallelPresenter(AdViewCallback view) {
        this.viewCallback = view;
        adLoader = new AdLoaderImpl();
        adsByType = new HashMap();
        platforms = new ArrayList<>();
        newsList = new ArrayList();
        adList = new ArrayList();
        seenAdIds = new HashSet();
    }


    @Override
    public int requestAd(RequestAdType adType) {
        return 2;
    }

    @Override
    public void onResponse(VolleyError error, JSONObject response, RequestAdType adType) {
        // Set before the base handler runs because handleResponse may itself check isAllReady and
        // dispatch; dispatchResults clears the flags, so the check below then fails and results
        // are not dispatched twice.
        controlDone = true;
        super.onResponse(error, response, adType);
        if (isAllReady()) {
            dispatchResults();
        }

    }

    @Override
    public void loadAd(String unionUrl, String newsUrl, RequestAdType type, Activity activity, ViewGroup container, final String slot, int pageIndex) {
        // Control and Davinci requests start together; results render only after the control, ad
        // and news callbacks of this load have all arrived.
        newsReady = davinciDone = controlDone = false;
        requestTime = System.currentTimeMillis();
        this.pageIndex = pageIndex;
        placementId = slot;
        // 获取控制数据
        adLoader.requestControlData(buildRequest(slot), this, type, slot);
        adLoader.requestDavinci(unionUrl, newsUrl, this, activity, slot);
    }


    @Override
    public void onDavinciResponse(JSONObject response, VolleyError error) {
        davinciDone = true;
        if (response != null) {
            AdLog.verbose(TAG, "davinci ad response successfully :" + response.toString());
            handleDavinciAd(response);
            adStatus = AdViewCallback.TYPE_LOADED;
        } else {
            adStatus = AdViewCallback.TYPE_FAILED;
            // no ads for this page: the previous page's are not shown again
            adsByType.put(1, new ArrayList());
        }
        if (isAllReady()) {
            dispatchResults();
        }

    }

    @Override
    public void onNewsResponse(JSONObject response, VolleyError error) {
        if (response != null) {
            AdLog.error(TAG, "davinci news response successfully :" + response.toString());
            handleDavinciNews(response);
        } else {
            AdLog.error(TAG, "Davinci return error : " + error);
            viewCallback.onAdResponse(AdViewCallback.TYPE_NO_AD, 1, Integer.toString(requestId), requestTime, 0);
        }
        if (isAllReady()) {
            dispatchResults();
        }
    }

    private List filterDuplicates(List list) {
        // Keeps list order and relies on HashSet.add returning false for an id already present,
        // e.g. with ids a and b seen earlier, a response holding b and c keeps only c.
        List result = new ArrayList();
        for (Object contents : list) {
            if (seenAdIds.add(((Davinci) contents).getAdid())) {
                result.add(contents);
            }
        }
        return result;
    }

    private void handleDavinciAd(JSONObject response) {
        try {
            DavinciData data = new DavinciData(response, true, 0);
            List<Davinci> davinciAds = data.getDavincis();
            adList = filterDuplicates(davinciAds);
            adsByType.put(1, adList);
            if (davinciAds.size() <= 0) {
                AdLog.error(TAG, "Davinci ad number = 0");
            }
        } catch (AdException e) {
            // When an earlier load stored adList under key 1, this is that same object, so
            // clearing it also empties that entry and no own ads are placed.
            adList.clear();
            AdLog.logException(e);
        } catch (JSONException e) {
            adList.clear();
            e.printStackTrace();
            AdLog.logException(e);
        }
    }

    private void handleDavinciNews(JSONObject response) {
        try {
            DavinciData data = new DavinciData(response, false, pageIndex);
            totalFollowAdNum = data.getTotalFollowAdNum();
            sessionId = data.getS();
            List<Davinci> davinciAds = data.getDavincis();

            // newsReady is set only for a non-empty news list; an empty list or a parse error
            // leaves it false, so isAllReady stays false.
            if (davinciAds.size() > 0) {
                newsList = davinciAds;
                newsReady = true;
            } else {
                AdLog.error(TAG, "Davinci news number = 0");
            }
        } catch (AdException e) {
            AdLog.logException(e);
        } catch (JSONException e) {
            e.printStackTrace();
            AdLog.logException(e);
        }

    }

    @Override
    protected void onControlError(RequestAdType adType) {
        // Only rebuilds platforms; onResponse checks isAllReady and dispatches after this returns.
        initPlatforms();
    }

    @Override
    protected void handleResponse(JSONObject response, RequestAdType adType) {
        try {
            platformData = new PlatformData(response, placementId);
            requestId = platformData.getRequestId();
            platforms = platformData.getPlatforms();
            if (platforms.size() == 0) {
                viewCallback.onAdResponse(AdViewCallback.TYPE_NO_AD, -1, null, requestTime, 0);
            }
        } catch (AdException e) {
            AdLog.logException(e);
            // Only a missing key rebuilds platforms from the stored priority; a null value or any
            // other cause leaves platforms unchanged here.
            switch (e.getCause().getMessage()) {
                case "CAUSE_JSON_KEY_NOT_EXIST":
                    initPlatforms();
                    if (isAllReady()) {
                        dispatchResults();
                    }
                    break;
                case "CAUSE_JSON_VALUE_NULL":
                default:
            }

        }

    }

    private boolean isAllReady() {
        if (controlDone && davinciDone && newsReady) {
            return true;
        }
        return false;
    }

    private void dispatchResults() {
        List follow = new ArrayList();
        if (platforms == null) {
            viewCallback.onAdResponse(AdViewCallback.TYPE_NO_AD, -1, null, requestTime, 0);
        } else {
            int filledCount = 0;
            int p = 0;
            int size = platforms.size();
            // Walks platforms in priority order, taking as many ads as slots remain. E.g. 5 slots
            // with platforms 1 then 100 holding 3 and 4 ads: platform 1 gives 3, then 100 gives
            // its first 2 via subList, filledCount reaches 5 and the loop ends. A platform with no
            // entry in adsByType is skipped.
            while (filledCount < totalFollowAdNum && p < size) {
                int askNum = totalFollowAdNum - filledCount;
                int type = ((AdPlatform) platforms.get(p)).getPlatformId();
                List ads = (List) adsByType.get(type);
                if (ads == null) {
                    p++;
                    continue;
                }
                int receivedNum = ads.size();
                if (askNum >= receivedNum) {
                    follow.addAll(ads);
                    filledCount += receivedNum;
                    p++;
                } else {
                    // p is not advanced here because this branch fills every remaining slot, which
                    // ends the loop.
                    List leftAds = ads.subList(0, askNum);
                    follow.addAll(leftAds);
                    filledCount += leftAds.size();
                }
            }
            // Scans news from the end, removing placeholder entries and shrinking totalFollowAdNum
            // until it no longer exceeds the ads placed; e.g. 3 ads for 5 slots with two trailing
            // placeholders leaves totalFollowAdNum at 3.
            for (int i = newsList.size() - 1; filledCount < totalFollowAdNum && i >= 0; i--) {
            //广告不足时移除占位新闻
                if (((Davinci) newsList.get(i)).isDummy()) {
                    newsList.remove(i);
                    totalFollowAdNum--;
                }
            }
            viewCallback.render(follow, newsList, sessionId, requestId);
            // A platform is reported only if its key is present in adsByType, and the count sent
            // is its whole stored list, not the number placed on the page.
            List ownAds = (List) adsByType.get(1);
            List baiduAds = (List) adsByType.get(100);
            List tencentAds = (List) adsByType.get(101);
            if (ownAds != null) {
                viewCallback.onAdResponse(adStatus, 1, Integer.toString(requestId), requestTime
                        , ownAds.size());
            }
            if (baiduAds != null) {
                viewCallback.onAdResponse(thirdPartyAStatus, 100, Integer.toString(requestId), requestTime
                        , baiduAds.size());
            }
            if (tencentAds != null) {
                viewCallback.onAdResponse(thirdPartyBStatus, 101, Integer.toString(requestId), requestTime
                        , tencentAds.size());
            }
            viewCallback.onAdResponse(AdViewCallback.TYPE_READY, null, null, 0L, totalFollowAdNum);
            // Clearing the flags ends this load, so later callbacks cannot render again unless all
            // three flags are set anew.
            newsReady = davinciDone = controlDone = false;
        }
    }
}
