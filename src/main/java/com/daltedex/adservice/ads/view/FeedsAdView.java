/*
 * Shows a scrolling list of ads and news in a RecyclerView backed by FeedsAdapter, requesting
 * pages through ParallelPresenter with URLs built here. The first render fills the adapter, adds a
 * LoadMoreScrollListener and a divider, and schedules a RefreshTimeTask every 60 seconds. Later
 * renders append pages, and mIsLoading keeps loadMoreFeeds to one request at a time. Clicks, the
 * back key and the window going GONE report close-type codes to the adapter. init registers a
 * broadcast receiver on the application context, and free is the only place that unregisters it.
 */
package com.daltedex.adservice.ads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.adservice.ads.AdReporter;
import com.daltedex.adservice.ads.entity.Davinci;
import com.daltedex.adservice.ads.presenter.ParallelPresenter;
import com.daltedex.adservice.ads.presenter.Presenter.RequestAdType;
import com.daltedex.adservice.util.NetworkUtil;
import com.daltedex.adservice.util.PrefUtil;
import com.daltedex.adservice.util.ResourceHelper;
import com.daltedex.adservice.util.UrlBuilder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FeedsAdView extends AbsAdLayout implements View.OnKeyListener {

    /**
     * Sent as the ctn query value, so each request asks for 18 items whatever size the URL builder
     * receives.
     */
    private final int REQUEST_NEW_NUMBER = 18;
    /**
     * Codes passed to mFeedsAdapter.reportAllClosed: CLICKCT on ad click, BACK on back-key release,
     * SWITCH_WINDOW when the window goes GONE.
     */
    public static final int CLOSE_TYPE_UNKNOW = 0;
    public static final int CLOSE_TYPE_SWITCH_WINDOW = 1;
    public static final int CLOSE_TYPE_SWITCH_TAB = 2;
    public static final int CLOSE_TYPE_HOME = 3;
    public static final int CLOSE_TYPE_BACK = 4;
    public static final int CLOSE_TYPE_LOCK = 5;
    public static final int CLOSE_TYPE_CLICKCT = 6;
    public static final int CLOSE_TYPE_PASS_THROUGH = 7;
    static final int MSG_REFRESH_TIME = 1;
    private final static String NOAD_YES = "0";
    private final static String NOAD_NO = "1";

    private final static String RT_XML = "XML";
    private final static String RT_JSON = "JSON";
    private final static String RT_HTML = "HTML";

    private final static String CT_TXT = "TXT";
    private final static String CT_IMG = "IMG";
    private final static String CT_FLASH = "FLASH";
    private final static String CT_VIDEO = "VIDEO";
    private final static String CT_TUWEN = "TUWEN";

    private final static String CTCLASS_PASTER = "PASTER";
    private final static String CTCLASS_FLOAT = "FLOAT";
    private static final String CTCLASS_EMBEDDED = "EMBEDDED";

    private static final String MODE_UP = "1";
    private static final String MODE_DOWN = "2";

    private RecyclerView mFeeds;
    /**
     * Besides the rows, the adapter owns the header and footer status views and the close and
     * impression reporting.
     */
    FeedsAdapter mFeedsAdapter;
    /**
     * Each view has its own single-thread scheduler. Once the window goes GONE it is shut down for
     * good, and render then skips scheduling the refresh task.
     */
    private ScheduledExecutorService mExecutor;
    Handler mRefreshTimeHandler;

    private boolean mIsLoading;
    private BroadcastReceiver mSystemStateReceiver;

    public FeedsAdView(Context context) {
        super(context);
        init(context);
    }

    public FeedsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedsAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mRequestAdType = RequestAdType.TYPE_FEEDS;

        mFeeds = new RecyclerView(getContext());
        mFeedsAdapter = new FeedsAdapter(getContext());
        mFeeds.setLayoutManager(new LinearLayoutManager(getContext()));
        mFeeds.setAdapter(mFeedsAdapter);
        // Header and footer layouts are found by resource name; later code casts both views to
        // TextView to show status text.
        mFeedsAdapter.setHeaderLayout(ResourceHelper.getLayoutId(context, "daltedex_feeds_empty_view"));
        mFeedsAdapter.setFooterLayout(ResourceHelper.getLayoutId(context, "daltedex_feeds_footer"));
        mFeedsAdapter.notifyDataSetChanged();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mFeeds, lp);

        setWidth(190);
        setHeight(145);

        // Focus is taken so the back key reaches onKey through this view's key listener.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(this);

        mExecutor = Executors.newSingleThreadScheduledExecutor();
        // Registered on the application context, so it stays registered beyond this view until
        // free runs.
        registerReceiver(context);
        mRefreshTimeHandler = new TimeRefreshHandler(this);
    }

    /**
     * Skips while mIsLoading is set, and render clears it when a following page arrives (a failed
     * one clears it too). The size of mFeedsAdapter.getDummyList() goes to the task with mS.
     */
    final void loadMoreFeeds() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        Runnable task = new AdRequestTask(this, mS, mFeedsAdapter.getDummyList().size());
        // Even with a delay of 0, the task is queued on the view's message queue rather than run
        // inside this call.
        postDelayed(task, 0);
    }

    final void refreshTime() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mFeeds.getLayoutManager();
        // Only fully visible rows count. If first is 2 and last is 5, the count is 4 and positions
        // 2 to 5 get the change.
        int firstVisibleItemPos = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItemPos = layoutManager.findLastCompletelyVisibleItemPosition();
        // 仅对可视元素作出更新
        mFeedsAdapter.notifyItemRangeChanged(firstVisibleItemPos, lastVisibleItemPos - firstVisibleItemPos + 1, 1);
    }

    private void registerReceiver(Context context) {
        mSystemStateReceiver = new ScreenStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // Screen on, screen off, unlock and system-dialog close broadcasts all go to the
        // ScreenStateReceiver.
        intentFilter.addAction((Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.getApplicationContext().registerReceiver(mSystemStateReceiver, intentFilter);
    }

    @Override
    public void free() {
        super.free();
        Context context = getContext();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so free
        // should run only once per view.
        context.getApplicationContext().unregisterReceiver(mSystemStateReceiver);
    }

    /**
     * Only reqWidth, reqHeight and s come from the caller. Every other value comes from fields,
     * constants, preferences, the network type or the clock.
     */
    @Override
    protected String generateDavinciNewsRequestUrl(int reqWidth, int reqHeight, String s) {
        HashMap<String, String> requestParams = new HashMap<>(); // 存储参数

        requestParams.put("ch", "ADC001004000");
        requestParams.put("v", "2.0.1");
        // prt stamps the current time in milliseconds, so URLs built at different moments differ.
        requestParams.put("prt", Long.toString(System.currentTimeMillis()));
        requestParams.put("ctn", Integer.toString(REQUEST_NEW_NUMBER));
        requestParams.put("ct", CT_TUWEN);
        requestParams.put("tu", mAdSlotId);
        requestParams.put("ctclass", CTCLASS_EMBEDDED);
        requestParams.put("nt", NetworkUtil.getNetworkType());
        requestParams.put("rt", RT_JSON);
        requestParams.put("w", Integer.toString(reqWidth));
        requestParams.put("h", Integer.toString(reqHeight));
        // City and address are URL-encoded before going into the map; the other values are
        // inserted as they are.
        requestParams.put("city", URLEncoder.encode(mCity));
        requestParams.put("addr", URLEncoder.encode(mAddr));
        requestParams.put("longitude", Float.toString(mLongitude));
        requestParams.put("latitude", Float.toString(mLatitude));
        requestParams.put("other_phone", "");
        requestParams.put("vt", "");
        requestParams.put("mode", MODE_UP);
        requestParams.put("call_type", "");
        // A null s is sent as an empty value.
        requestParams.put("s", s == null ? "" : s);
        requestParams.put("noad", NOAD_NO);
        // The token is read from the key_token preference on each call.
        requestParams.put("token", PrefUtil.getString("key_token"));

        // An HTTP proxy can't carry https: the setting adservice.newsScheme (set beside the proxy settings)
        // can ask for the same address over http.
        return UrlBuilder.appendParams(System.getProperty("adservice.newsScheme", "https")
                + "://ws2.newsfeed.example/news/feeds?", requestParams);
    }

    @Override
    protected View getChild(int index) {
        return mFeeds.getChildAt(index);
    }

    @Override
    protected int getChildNum() {
        // Counts the row views the RecyclerView currently has attached, not all of the adapter's
        // items.
        return mFeeds.getChildCount();
    }

    @Override
    protected void initPresenter() {
        mAdPresenter = new ParallelPresenter(this);
    }

    @Override
    protected void onActivateFail() {
        super.onActivateFail();
        // Unlike onLoadAdFail, this leaves the header and mIsLoading untouched and gives the
        // footer a ShowClickListener instead of a LoadMoreClickListener.
        TextView footerView = (TextView) mFeedsAdapter.getFooterView();
        if (footerView != null) {
            footerView.setText(ResourceHelper.getString(getContext(), "daltedex_network_error_click_reload"));
            footerView.setOnClickListener(new ShowClickListener(this));
        }
    }

    @Override
    protected void onChildClick(AbsAdLayout parentLayout, AdItemView adItemView, Davinci davinci,
            int rawX, int rawY) {
        super.onChildClick(parentLayout, adItemView, davinci, rawX, rawY);
        // 通知adapter广告详情页的关闭方式
        mFeedsAdapter.reportAllClosed(CLOSE_TYPE_CLICKCT);
        // A close report goes out for every clicked item, but rank reporting and the listener
        // callback happen only for entries of type TYPE_AD.
        if (davinci.getType() == FeedsItemView.TYPE_AD) {
            AdReporter.reportRank(Integer.toString(1), adItemView.getRank(), mAdSlotId);
            if (mAdStateListener != null) {
                mAdStateListener.onClick();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch here, including ones a row later consumes;
        // returning the base result leaves interception unchanged.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the release of the back key counts, so one press reports once. The method returns
        // false so the key is still handled elsewhere.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (mFeedsAdapter != null) {
                mFeedsAdapter.reportAllClosed(CLOSE_TYPE_BACK);
            }
        }
        return false;
    }

    @Override
    protected void onLoadAdFail() {
        // Clearing the flag lets loadMoreFeeds send a new request after a failed page.
        mIsLoading = false;
        TextView headerView = (TextView) mFeedsAdapter.getHeaderView();
        if (headerView != null) {
            headerView.setText(ResourceHelper.getString(getContext(), "daltedex_network_error"));
        }
        TextView footerView = (TextView) mFeedsAdapter.getFooterView();
        if (footerView != null) {
            footerView.setText(ResourceHelper.getString(getContext(), "daltedex_network_error_click_reload"));
            footerView.setOnClickListener(new LoadMoreClickListener(this));
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (mFeedsAdapter != null) {
            // Only VISIBLE and GONE are handled; INVISIBLE changes neither the impression times
            // nor the executor. shutdownNow cannot be undone, so after a GONE the refresh task is
            // never scheduled again.
            if (visibility == View.VISIBLE) {
                mFeedsAdapter.refreshImpressionTimes();
            } else if (visibility == View.GONE) {
                mFeedsAdapter.reportAllClosed(CLOSE_TYPE_SWITCH_WINDOW);
                mExecutor.shutdownNow();
            }
        }
    }

    @Override
    public void render(List adList, List newsList, String s, int expId) {
        // A null mS means no page has arrived yet, so this branch sets up the adapter, scroll
        // listener, divider and timer once; later calls take the append branch.
        if (mS == null) {
            mS = s;
            mFeedsAdapter.setData(adList, newsList);
            mFeedsAdapter.setChannelTag(mAdSlotId);
            mFeedsAdapter.setPageSource(mS);
            mFeedsAdapter.setExpId(Integer.toString(expId));
            mFeedsAdapter.setHandler(mChildMessageHandler);
            mFeeds.addOnScrollListener(new LoadMoreScrollListener(this));
            mFeeds.addItemDecoration(new GridSpacingDecoration(1, Color.LTGRAY).setDividerStart(5).setDividerEnd(5));
            if (!mExecutor.isShutdown()) {
                // The first run comes 60 seconds after the first page, then every 60 seconds.
                mExecutor.scheduleAtFixedRate(new RefreshTimeTask(this), 60, 60, TimeUnit.SECONDS);
            }
        } else {
            // Following pages are handed to mFeedsAdapter.appendData, and mIsLoading is cleared so
            // loadMoreFeeds can request again.
            mFeedsAdapter.appendData(adList, newsList);
            mIsLoading = false;
            // After a following page arrives, the header text goes back to the loading string.
            TextView headerView = (TextView) mFeedsAdapter.getHeaderView();
            if (headerView != null) {
                headerView.setText(ResourceHelper.getString(getContext(), "daltedex_loading"));
            }
        }
    }

    /**
     * 设置第一种条目的布局
     */
    public void setLayout1(int resId) {
        mFeedsAdapter.setItemLayout(1, resId);
    }

    /**
     * 设置第二种条目的布局
     */
    public void setLayout2(int resId) {
        mFeedsAdapter.setItemLayout(2, resId);
    }

    /**
     * 设置第三种条目的布局
     */
    public void setLayout3(int resId) {
        mFeedsAdapter.setItemLayout(3, resId);
    }

    /**
     * 设置第四种条目的布局
     */
    public void setLayout4(int resId) {
        mFeedsAdapter.setItemLayout(4, resId);
    }

}
