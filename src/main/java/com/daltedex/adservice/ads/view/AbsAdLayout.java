/*
 * Base ad container view that builds an ad request, hands it to a presenter, and turns presenter,
 * gesture and handler callbacks into IAdStateListener events. Callers set the slot id, size,
 * location, host activity and listener, then call show(). show() either starts activation through
 * Activator and ActivateCallback, or posts an AdRequestTask at once; that task reads this layout's
 * fields when it runs. Taps reach onChildClick through AdGestureListener, item-view messages
 * arrive through AdLayoutHandler, and presenter results arrive through onAdResponse. Subclasses
 * can replace initPresenter, generateDavinciNewsRequestUrl, onActivateFail and onLoadAdFail.
 */
package com.daltedex.adservice.ads.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.daltedex.adservice.ads.AdManager;
import com.daltedex.adservice.ads.AdReporter;
import com.daltedex.adservice.ads.IAdStateListener;
import com.daltedex.adservice.ads.entity.Davinci;
import com.daltedex.adservice.ads.presenter.Presenter;
import com.daltedex.adservice.ads.presenter.Presenter.RequestAdType;
import com.daltedex.adservice.ads.presenter.SerialPresenter;
import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.Activator;
import com.daltedex.adservice.util.ImageManager;
import com.daltedex.adservice.util.PrefUtil;
import com.daltedex.adservice.util.UrlBuilder;
import com.daltedex.eden.ActivateType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可自定义展示规则 排列方式和事件响应行为的广告布局控件基类。
 */
public abstract class AbsAdLayout extends RelativeLayout implements AdViewCallback {

    private final String TAG = "AbsAdLayout";
    private static final int INVALID_POSITION = -1;

    /**
     * 子view显示消息
     */
    public static final int MESSAGE_ON_SHOW = 1;
    /**
     * Message code for an item's valid show; AdLayoutHandler routes it to
     * onHandleItemValidShowMessage, which passes msg.arg1 on to the listener.
     */
    public static final int MESSAGE_ON_VALID_SHOW = 2;

    protected String mAdSlotId;
    /**
     * Requested ad size; 0 means fall back to the measured size in getAdWidth and getAdHeight.
     */
    protected int width;
    protected int height;
    protected String mCity;
    protected String mAddr;
    /**
     * Location read by AdRequestTask when it runs; longitude and latitude are always sent, as 0.0
     * if setAddress was never called.
     */
    protected float mLongitude;
    protected float mLatitude;
    protected IAdStateListener mAdStateListener;
    protected Activity mHostActivity;
    protected Presenter mAdPresenter;
    protected RequestAdType mRequestAdType;
    protected GestureDetector gestureDetector;

    /**
     * Hidden container added in init that fills this layout; it is passed to the presenter's
     * loadAd and emptied by AdResponseRunnable before a retry.
     */
    protected RelativeLayout mThirdPartyParent;

    protected String mS;

    protected int mClickX;
    protected int mClickY;
    /**
     * Rect that childIndexAt creates on first use and reuses for every hit test after that.
     */
    Rect mTouchFrame;

    /**
     * Stays 0 unless setActionbarLayout is called; the ids below are defaults until then, and all
     * four go to openWebPage.
     */
    private int mActionbarLayout;
    private String mBackButtonId = "titlebar_back";
    private String mTitleId = "titlebar_text";
    private String mCloseId = "titlebar_back_close";

    /**
     * Created during construction on the constructing thread's Looper; it reaches this layout only
     * through a WeakReference.
     */
    protected Handler mChildMessageHandler = new AdLayoutHandler(this);
    /**
     * False until the first TYPE_LOADED response; that first value is passed to
     * reportControlRestime and then set to true, so every later report passes true.
     */
    private boolean mIsReportedForControlServer;

    public AbsAdLayout(Context context) {
        super(context);
        init();
    }

    public AbsAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsAdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The presenter is created first, and the hidden third-party container is added as child 0.
     * childIndexAt only hit-tests VISIBLE children, so this container is skipped while it is GONE.
     */
    private void init() {
        initPresenter();
        gestureDetector = new GestureDetector(getContext(), new AdGestureListener(this));
        ImageManager.initialize(getContext());

        mThirdPartyParent = new RelativeLayout(getContext());
        mThirdPartyParent.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mThirdPartyParent, lp);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * assigned and must not depend on them.
     */
    protected void initPresenter() {
        mAdPresenter = new SerialPresenter(this);
    }

    /**
     * 设置广告位id
     */
    public void setAdId(String adSlotId) {
        AdLog.error(TAG, "setAdId: " + adSlotId);
        mAdSlotId = adSlotId;

    }

    /**
     * 设置广告容器高度
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 设置广告容器宽度
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 设置用户地理位置
     */
    public void setAddress(String city, String addr, float longitude, float latitude) {
        this.mCity = city;
        this.mAddr = addr;
        this.mLongitude = longitude;
        this.mLatitude = latitude;
    }

    /**
     * 设置承载广告的activity
     */
    public void setHostActivity(Activity activity) {
        mHostActivity = activity;
    }

    /**
     * 获取子view
     */
    protected View getChild(int index) {
        return this.getChildAt(index);
    }

    /**
     * 返回childCount
     */
    protected int getChildNum() {
        return this.getChildCount();
    }

    protected int getAdWidth() {
        // For example, with width 0 before the first measure pass, this returns the measured
        // width, which is still 0, so the request carries w=0.
        return width == 0 ? getMeasuredWidth() : width;
    }

    protected int getAdHeight() {
        return height == 0 ? getMeasuredHeight() : height;
    }

    /**
     * Returns null here; a subclass may return a second URL, which AdRequestTask passes to loadAd
     * as newsUrl.
     */
    protected String generateDavinciNewsRequestUrl(int reqWidth, int reqHeight, String ext) {
        return null;
    }

    /**
     * 发出广告请求，该方法只能由调用者指定调用
     * 你也可以在设置了广告监听器以后，调用该方法刷新广告
     */
    public void show() {
        AdLog.error(TAG, "show");
        String token = PrefUtil.getString("key_token");
        String oldVersion = PrefUtil.getString("superior_version");
        String newVersion = "2.0.1";
        AdLog.error(TAG, String.format("token: %s  ,old version: %s    ,new version:%s",
                TextUtils.isEmpty(token) ? "" : "***", oldVersion, newVersion));
        ActivateType type = null;
        // Picks the activation type from the stored version. No stored value gives NEW, a
        // different value such as one from an older install gives UPGRADE, and an equal value
        // gives null. TextUtils.isEmpty also treats an empty string as missing.
        if (oldVersion == null || !oldVersion.equals(newVersion)) {
            if (TextUtils.isEmpty(oldVersion)) {
                type = ActivateType.NEW;
            } else if (!oldVersion.equals(newVersion)) {
                type = ActivateType.UPGRADE;
            }
        }
        // An empty token forces NEW, whatever the version check chose.
        if (TextUtils.isEmpty(token)) {
            type = ActivateType.NEW;
        }
        AdRequestTask showTask = new AdRequestTask(this, null);
        // With activation, the request is posted only from ActivateCallback on success. Otherwise
        // it is queued at once, behind whatever is already pending on the view's queue.
        if (type != null) {
            Activator.activate(type, new ActivateCallback(this, showTask));
        } else {
            postDelayed(showTask, 0);
        }

        // Registers this layout with AdManager on each call, whether or not activation is needed.
        AdManager.getInstance().addAd(this);
    }

    /**
     * 释放资源
     */
    public void free() {
        // Shuts down whatever ImageManager.getInstance returns; any exception is printed and
        // swallowed, so free never throws.
        try {
            ImageManager.getInstance().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdListener(IAdStateListener listener) {
        AdLog.error(TAG, "setAdListener");
        mAdStateListener = listener;

    }

    public void setActionbarLayout(int layoutId, String backButtonId, String titleId, String closeId) {
        mActionbarLayout = layoutId;
        mBackButtonId = backButtonId;
        mTitleId = titleId;
        mCloseId = closeId;
    }

    @Override
    public void render(List ads, List news, String s,
                       int expId) {
        // Only keeps s, which onChildClick later passes to openDownload and openWebPage; the lists
        // and expId are not used in this base method.
        mS = s;
    }

    @Override
    public void onThirdPartyAdShow(String sspId, String requestId) {
        // The exposure report is sent first, then onReady with count 1, onShow and onValidShow in
        // that order.
        AdReporter.reportExposure(sspId, requestId, null, mAdSlotId, false);
        if (mAdStateListener != null) {
            mAdStateListener.onReady(IAdStateListener.AD_RECEIVED_SUCCESS, 1);
            mAdStateListener.onShow(IAdStateListener.AD_SHOW_SUCCESS);
            mAdStateListener.onValidShow(IAdStateListener.AD_VALID_SHOW);
        }
    }

    @Override
    public void onThirdPartyAdDismiss() {

    }

    @Override
    public void onThirdPartyAdSwitch(String sspId) {

    }

    @Override
    public void onThirdPartyAdClick(String sspId) {
        AdReporter.reportRank(sspId, null, mAdSlotId);
        if (mAdStateListener != null) {
            mAdStateListener.onClick();
        }
    }

    @Override
    public void onAdResponse(int type, Integer sspId, String requestId, Long requestTime, Integer adCount) {
        // Unboxing here means requestTime must not be null; adCount is unboxed the same way in the
        // ready and loaded branches.
        long requestTimeValue = requestTime;
        switch (type) {
            case TYPE_FAILED:
                // The retry runs later on the view's queue; if the presenter has nothing left to
                // request, it calls back here with TYPE_NO_AD.
                Runnable runnable = new AdResponseRunnable(this, requestId, requestTimeValue);
                post(runnable);
                break;
            case TYPE_READY:
                if (mAdStateListener != null) {
                    mAdStateListener.onReady(IAdStateListener.AD_RECEIVED_SUCCESS, adCount);
                }
                break;
            case TYPE_NO_AD:
                if (mAdStateListener != null) {
                    mAdStateListener.onReady(IAdStateListener.AD_RECEIVED_FAIL, 0);
                }
                onLoadAdFail();
                break;
            case TYPE_LOADED: {
                String userToken = PrefUtil.getString("key_token");
                String timeStamp = "" + System.currentTimeMillis();
                // Response time in milliseconds; for example, a request at 1000 handled at 1350
                // gives restime 350. The same token, timestamp and restime go to both reports.
                long restime = System.currentTimeMillis() - requestTime;
                AdReporter.reportControlRestime(
                        userToken,
                        timeStamp,
                        restime,
                        Integer.toString(adCount),
                        mAdSlotId,
                        mIsReportedForControlServer);
                mIsReportedForControlServer = true;
                AdReporter.reportRestime(sspId, userToken, timeStamp, restime, Integer.toString(adCount), mAdSlotId);
                break;
            }
        }
    }

    protected void onActivateFail() {

    }

    protected void onLoadAdFail() {
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector. Returning true consumes ACTION_DOWN, so the later move
        // and up events that a single tap needs are delivered here too.
        gestureDetector.onTouchEvent(event);
        return true;
    }


    /**
     * child item被点击
     *
     * @param adLayout 当前AdLayout
     * @param child    被点击的child
     * @param data     child的广告数据
     * @param clickX   点击位置x
     * @param clickY   点击位置y
     */
    protected void onChildClick(AbsAdLayout adLayout, AdItemView child,
                                Davinci data, int clickX, int clickY) {
        // Click coordinates and a timestamp are appended to the click URL. Interaction type 2
        // starts a download, type 1 opens a web page, and other types do nothing beyond reportClickMonitors.
        child.reportClickMonitors();
        Map clickParams = new HashMap<String, String>();
        clickParams.put("x", String.valueOf(clickX));
        clickParams.put("y", String.valueOf(clickY));
        clickParams.put("ts", Long.toString(System.currentTimeMillis()));
        // pxurl is the ad's click URL with x, y and ts appended, for example x=120&y=45&ts=<now>;
        // the download or web page is opened with it.
        String pxurl = data.getClkUrl();
        pxurl = UrlBuilder.appendParams(pxurl, clickParams);
        if (2 == data.getInteraction_type()) {
            child.openDownload(mS, data.getAdid(), data.getApp_package(), pxurl);
        } else if (1 == data.getInteraction_type()) {
            onAdItemBrowse(child, mS, data.getAdid(),
                    mAdSlotId, pxurl,
                    mActionbarLayout, mBackButtonId, mTitleId, mCloseId);
        }
    }

    private void onAdItemBrowse(AdItemView adView, String s, String adId, String slotId, String pxurl, int layoutId,
                                String backButton, String title, String close) {
        // Passes the stored s, the slot id and the actionbar layout and ids straight through to
        // the item view.
        adView.openWebPage(s, adId, slotId, pxurl, layoutId, backButton, title, close);
    }

    protected void onHandleItemShowMessage(Message msg) {
        if (mAdStateListener != null) {
            mAdStateListener.onShow(IAdStateListener.AD_SHOW_SUCCESS);
        }
    }

    protected void onHandleItemValidShowMessage(Message msg) {
        if (mAdStateListener != null) {
            // The message's arg1 is passed unchanged as the valid-show value.
            mAdStateListener.onValidShow(msg.arg1);
        }
    }


    protected void onLoadAdImageSuccess(Message msg) {
        if (mAdStateListener != null) {
            // The message's arg1 becomes the ad count reported with AD_RECEIVED_SUCCESS.
            mAdStateListener.onReady(IAdStateListener.AD_RECEIVED_SUCCESS, msg.arg1);
        }

    }

    protected void onLoadAdImageFail(Message msg) {
        if (mAdStateListener != null) {
            mAdStateListener.onReady(IAdStateListener.AD_RECEIVED_FAIL, 0);
        }
    }

    private BroadcastReceiver mThirdPartyInstallReceiver;

    /**
     * Listens for package added and removed broadcasts. These carry package: data URIs, so the
     * filter must declare the package scheme or it would match neither.
     */
    private void registerInstallReceiver(String pkgName) {
        mThirdPartyInstallReceiver = new PackageInstallReceiver(this, pkgName);
        IntentFilter installIntent = new IntentFilter();
        installIntent.addDataScheme("package");
        installIntent.addAction(android.content.Intent.ACTION_PACKAGE_ADDED);
        installIntent.addAction(android.content.Intent.ACTION_PACKAGE_REMOVED);
        getContext().registerReceiver(mThirdPartyInstallReceiver, installIntent);
    }

    /**
     * Builds a signed report with sspid, product 3, token, prt and pkg, and with osv, di and mf
     * sent as empty values, then sends it through AdReporter.reportTransform.
     */
    final void reportSSPInstall(String pkgName, String token, String prt, String sspId) {
        Map<String, String> rmParams = new HashMap<String, String>();
        rmParams.put("sspid", sspId);
        rmParams.put("product", Integer.toString(3));
        rmParams.put("token", token);
        rmParams.put("prt",prt);
        rmParams.put("osv", "");
        rmParams.put("di", "");
        rmParams.put("mf", "");
        rmParams.put("pkg", pkgName);
        String strReport = UrlBuilder.buildSignedUrl(
                "http://api.adserver.example/ad/sspstat?type=5", rmParams, false, "adKey");

        AdReporter.reportTransform(
                strReport);
    }
}
