/*
 * Fragment that shows one web page in a WebSearchWebView, with a width-based progress bar, a
 * 20-second load timeout and separate loading, error and page views. onActivityCreated calls
 * initWebView, which reads the arguments, finds the views, configures the WebView and its clients,
 * and posts a delayed first load. Load events feed updateProgress, startTimeout/cancelTimeout and
 * stateHandler, which applies view changes when nextState is set and an empty message is sent. The
 * helper runnables and listeners read and write its package-private fields directly, so those
 * fields are shared state.
 */
package com.daltedex.adservice.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;

import com.daltedex.adservice.util.ResourceHelper;

@SuppressLint("ValidFragment")
public class WebSearchController extends Fragment {
    @SuppressLint("HandlerLeak")
    Handler stateHandler = new WebSearchHandler(this);
    Handler progressHandler = new Handler();
    JsDialogHelper jsDialogHelper;
    View loadingAnimation;
    View loadingContainer;
    int emptyMessageId;
    /**
     * NO_PROGRESS while no bar animation runs; hideProgress starts one only then, and
     * ProgressRunnable owns the value while it runs.
     */
    int displayedProgress = NO_PROGRESS;
    WebSearchTransformStat statsManager;
    TextView errorHintText;
    View errorContainer;
    boolean isSlide;
    private String savedSource;
    WebSearchPageControl callback;
    WebSearchWebView webView;
    int position;
    ImageView progressBar;
    View webviewContainer;
    String defaultUrl;
    String pageUrl;
    /**
     * URL of a load that timed out; while it is non-empty, WebSearchLoadListener never reports
     * success, and only a retry clears it.
     */
    String failingUrl;
    Timer timeoutTimer;
    String url;
    PageLoadTracker pageTracker;
    private String title;
    private String onlineUrl;
    private WebSearchBridge javascriptHandler;
    private int fadeDuration = 1000;
    private boolean isShowingError = false;
    private String serviceId;
    private boolean isFirstShow = true;
    private boolean hasLoaded = false;
    boolean isExternal;
    Animation fadeAnimation;
    /**
     * currentState is the state WebSearchHandler last applied; nextState is the requested one,
     * reset to STATE_NONE once it is consumed.
     */
    int currentState = STATE_NONE;
    int nextState;
    /**
     * ERROR_* code read by WebSearchHandler when nextState is STATE_ERROR.
     */
    int errorType = -1;
    public JSONArray pageData;
    private Bundle savedState;
    /**
     * Highest progress percentage drawn so far; updateProgressBar only widens the bar, so this is
     * reset to -1 at each load start and retry.
     */
    int lastWidthRatio = -1;
    private final String LOCAL_PREFIX = "ctlocal:";
    private boolean isFirstLoad = true;
    private ContentShownListener loadListener = new WebSearchLoadListener(this);
    private final String SEPARATOR = "@@@@";
    private final String CITY_NULL = "CITY_NULL";
    private final String LAT_NULL = "LAT_NULL";
    private final String ADDR_NULL = "ADDR_NULL";
    private final String LON_NULL = "LON_NULL";
    /**
     * When set, loaded instead of url on first load and when the page is shown again after an
     * error.
     */
    String fallbackUrl;
    /**
     * Real page progress, 0 to 100, set by updateProgress; TimeoutTask compares it with
     * PROGRESS_DONE.
     */
    int loadProgress;
    String pageTitle;
    String entryUrl;
    boolean isLocalPage;
    int pageType;
    boolean browserMode;
    boolean backFromNext;
    private WebSearchHost adHost;
    int failedMessageId;
    View retryButton;
    View noNetworkView;
    private RelativeLayout rootLayout;
    int retryCount = 0;
    private static final String TEL_PREFIX = "tel:";
    private static final int RETRY_LIMIT = 5;
    static final int STATE_NONE = -1;
    static final int STATE_LOADING = 0;
    static final int STATE_ERROR = 1;
    static final int STATE_SUCCESS = 2;
    static final int ERROR_LOAD_FAILED = 0;
    static final int ERROR_EMPTY_DATA = 4;
    static final int NO_PROGRESS = -1;
    static final int PROGRESS_MAX_BEFORE_DONE = 95;
    static final int PROGRESS_DELAY_MS = 15;
    static final int PROGRESS_DONE = 100;

    /**
     * Base map for usage records; external_link takes the value of url at the time of the call.
     */
    private Map buildParams(int id, String name) {
        Map params = new HashMap();
        params.put("id", id);
        params.put("name", name);
        params.put("action", "entered");
        params.put("from", "pageactivity");
        params.put("external_link", url);
        return params;
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void configureWebSettings(Context context, WebSettings settings) {
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);
        settings.setNeedInitialFocus(false);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        // Appends to the WebView's existing user agent rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + " Proxy/exampleservice");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);

            settings.setDatabasePath(context.getDir("websearchDB", Context.MODE_PRIVATE).getPath());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
    }

    final boolean shouldInterceptUrl(String url) {
        return false;
    }

    final void onLinkClicked(String url) {
    }

    /**
     * Records a phone-call usage event that carries the number; any exception while building or
     * sending it is printed and dropped.
     */
    final void callPhone(String number) {
        try {
            Map params = buildParams(TrackingConst.ID_PHONE_CALL, TrackingConst.ACTION_PHONE_CALL);
            params.put("phone", number);
            WebSearchUsage.recordWebUsage(getActivity(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For external pages, the passed text is replaced by the prefix plus the title from the
     * arguments; nothing happens while detached or without a callback.
     */
    final void setTitleText(String title) {
        if (getActivity() != null) {
            if (isExternal) {
                title = "来自: " + this.title;
            }
            if (callback != null) {
                callback.setTitleText(title, url);
            }
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so each load gets a new one. TimeoutTask fires
     * after 20000 ms unless cancelTimeout runs first.
     */
    final void startTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        timeoutTimer = new Timer();
        TimeoutTask timerTask = new TimeoutTask(this);
        timeoutTimer.schedule(timerTask, 20000);
    }

    /**
     * Only the first successful display fades in, over 800 ms.
     */
    final void fadeInWebView() {
        if (isFirstShow) {
            isFirstShow = false;
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(800);
            webView.startAnimation(fadeIn);
        }
    }

    final void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
    }

    /**
     * Created on first use; the listener hides the bar once the fadeDuration of 1000 ms has
     * passed.
     */
    private void createFadeOut() {
        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setAnimationListener(new AnimationEndListener(this));
        fadeAnimation.setDuration(fadeDuration);
    }

    public void refreshScroll() {
		if (webView != null) {
			// Reports the current scroll position as both the new and the old position, which
			// triggers the view's scroll handling without moving it.
			webView.onScrollChanged(webView.getScrollX(), webView.getScrollY(), webView.getScrollX(), webView.getScrollY());
		}
	}

    /**
     * Grow-only: the width is the screen width times progress/100. For example, 1080 px at 40
     * gives 432 px. A value at or below lastWidthRatio is ignored until the field is reset.
     */
    public void updateProgressBar(int progress) {
        if (getActivity() != null) {
            if (progress > lastWidthRatio) {
                lastWidthRatio = progress;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
                params.width = (int) (getResources().getDisplayMetrics().widthPixels * (progress / 100f));
                progressBar.setLayoutParams(params);
            }
        }
    }

    public void loadUrl(String url) {
        if (getActivity() != null) {
            // Clears the cache, including disk files, before every load through this method.
            webView.clearCache(true);
            webView.loadUrl(url);
        }
    }

    /**
     * Acts only in STATE_SUCCESS; isShowingError makes repeated calls with the same flag do
     * nothing. Showing hides the page behind the loading container.
     */
    public void toggleErrorView(boolean show) {
        if (currentState == STATE_SUCCESS) {
            if (show && !isShowingError) {
                isShowingError = true;
                webView.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
            } else if (!show && isShowingError) {
                isShowingError = false;
                webView.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint({"NewApi", "ClickableViewAccessibility", "JavascriptInterface"})
    public void initWebView() {
        // Skips setup when detached, or when the stored callback is no longer the object the
        // activity provides.
        if (isDetached() || (callback != null && callback != ((ValueProvider) getActivity()).getValue())) {
            return;
        }

        // Expects arguments to be set; the keys read here define the page to show.
        Bundle arguments = getArguments();
        String paramUrl = arguments.getString("url");
        String paramOnlineUrl = arguments.getString("onlineUrl");
        serviceId = arguments.getString("serviceId");
        position = arguments.getInt("pos");
        title = arguments.getString("title");
        isSlide = arguments.getBoolean("slide");
        isExternal = arguments.getBoolean("external");
        setTitleText(title);
        // Without a url, setup stops here, before any view or webView is looked up.
        if (TextUtils.isEmpty(paramUrl)) {
            Log.e("ycs", "WebSearchFragment getArguments url is null");
            return;
        }
        url = paramUrl;
        if (!TextUtils.isEmpty(paramOnlineUrl)) {
            onlineUrl = paramOnlineUrl;
        }
        int id = ResourceHelper.getViewId(getActivity(), "daltedex_error_retry");
        retryButton = getView().findViewById(id);
        retryButton.setOnClickListener(new RetryClickListener(this));

        loadingContainer = getView().findViewById(ResourceHelper.getViewId(getActivity(), "daltedex_loading_container"));
        loadingAnimation = getView().findViewById(ResourceHelper.getViewId(getActivity(), "daltedex_loading_animation"));
        errorContainer = getView().findViewById(ResourceHelper.getViewId(getActivity(), "daltedex_error_container"));
        webviewContainer = getView().findViewById(ResourceHelper.getViewId(getActivity(), "webview_container"));
        noNetworkView = getView().findViewById(ResourceHelper.getViewId(getActivity(), "daltedex_error_nonetwork"));
        errorHintText = (TextView) errorContainer.findViewById(ResourceHelper.getViewId(getActivity(), "daltedex_error_hint"));
        failedMessageId = ResourceHelper.getStringId(getActivity(), "daltedex_websearch_failed");
        emptyMessageId = ResourceHelper.getStringId(getActivity(), "daltedex_websearch_empty_data_failed");

        webView = (WebSearchWebView) getView().findViewById(ResourceHelper.getViewId(getActivity(), "websearch_webview"));
        progressBar = (ImageView) getView().findViewById(ResourceHelper.getViewId(getActivity(), "progress_bar"));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        configureWebSettings(getActivity(), webView.getSettings());

        // savedState comes from onPause and restores the page history when the view is recreated.
        if (savedState != null) {
            webView.restoreState(savedState);
        }

        // Software rendering is forced from API 12 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setOnTouchListener(new TouchFocusListener(this));
        }

        // Swallow long presses on the page
        webView.setOnLongClickListener(new ConsumeLongClickListener(this));
        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setWebChromeClient(new SearchWebChromeClient(this));
        webView.setDownloadListener(new DownloadHandler(this));

        if (adHost == null) {
            // Both fields come from the same getValue call, cast to two interfaces.
            adHost = (WebSearchHost) ((ValueProvider) getActivity()).getValue();
            callback = (WebSearchPageControl) ((ValueProvider) getActivity()).getValue();
        }
        callback.setAnimationEnabled(false);
		javascriptHandler = new WebSearchBridge(adHost, webView);
		// before Android 4.2 a page's scripts reach every public method of the bridge, getClass() too
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(javascriptHandler, "CTKJavaScriptHandler");
		}
		webView.setListener(loadListener);

        // These helpers are created anew for each view.
        jsDialogHelper = new JsDialogHelper(getActivity());
        pageTracker = new PageLoadTracker(getActivity());
        statsManager = WebSearchTransformStat.getInstance();

        // fallbackUrl takes precedence; the load runs 100 ms later through LoadUrlRunnable rather
        // than during setup.
        String urlToLoad = fallbackUrl == null ? url : fallbackUrl;
        new Handler().postDelayed(new LoadUrlRunnable(this, urlToLoad), 100);
    }

    public boolean shouldBlock() {
        if (!isSlide) {
        }
        return false;
    }

    public void showTitle() {
        setTitleText(defaultUrl);
    }

    public void hideProgress() {
        // Starts the progress animation only when none is running, and cancels a pending fade so
        // the bar is not hidden during a new load.
        if (displayedProgress == NO_PROGRESS && progressBar != null) {
            if (displayedProgress == NO_PROGRESS && fadeAnimation != null) {
                fadeAnimation.cancel();
            }
            progressHandler.postDelayed(new ProgressRunnable(this), PROGRESS_DELAY_MS);
        }
    }

    /**
     * Builds the fade animation lazily, then posts StartAnimationRunnable.
     */
    public void startFadeOut() {
        if (fadeAnimation == null) {
            createFadeOut();
        }
        new Handler().post(new StartAnimationRunnable(this));
    }

    public void reportLoaded() {
        // Passing fromCache true logs this load as preloaded and leaves the next startPage
        // untimed.
        pageTracker.finishPage(pageUrl, false, true);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Runs the page's clearAll script, then requests the empty-data error view, which has no retry
     * button.
     */
    public void clearPage() {
        webView.loadUrl("javascript:clearAll()");

        nextState = STATE_ERROR;
        errorType = ERROR_EMPTY_DATA;
        stateHandler.sendEmptyMessage(0);
    }

    public WebSearchTransformStat getTransformStat() {
        return statsManager;
    }

    // A new load restarts the progress bar's width and the load timeout.
    final void onLoadStarted() {
        lastWidthRatio = -1;
        startTimeout();
    }

    final void onNewPageStarted() {
        updateProgress(0);
    }

    final void onLoadFinished() {
        cancelTimeout();
    }

    // Back and close buttons follow the page that finished.
    final void refreshControls() {
        if (callback != null) {
            callback.updateBackButtonVisibility();
        }
    }

    final void refreshState() {
        toggleErrorView(false);
    }

    /**
     * Stores the real progress, then makes sure the bar animation is running.
     */
    final void updateProgress(int progress) {
        loadProgress = progress;
        hideProgress();
    }

    final boolean isLocalUrl(String url) {
        return url != null && url.startsWith(LOCAL_PREFIX);
    }

    /**
     * Strips the "ctlocal:" prefix before loading; e.g. "ctlocal:about:blank" loads "about:blank".
     */
    final void loadLocalUrl(String url) {
        isLocalPage = true;
        webView.loadUrl(url.substring(LOCAL_PREFIX.length()));
    }

    final void setBackFromNext(boolean backFromNext) {
        this.backFromNext = backFromNext;
    }

    // Slid away from: the page hides behind the loading view until it is shown again
    // (setMenuVisibility).
    final void onPageLeft() {
        toggleErrorView(true);
    }

    // The title bar is shared, so a page shown again puts its own title back.
    final void onSelected() {
        if (pageTitle != null) {
            setTitleText(pageTitle);
        }
    }

    final void onBecomePrimary() {
        refreshScroll();
    }

    /**
     * Setup waits until the activity exists, because initWebView reads resources and views through
     * it.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            initWebView();
        }
    }

    /**
     * The activity must implement ValueProvider, or the casts throw ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (callback == null) {
            callback = (WebSearchPageControl) ((ValueProvider) activity).getValue();
        }
        if (adHost == null) {
            adHost = (WebSearchHost) ((ValueProvider) activity).getValue();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is wrapped in a new RelativeLayout, which becomes the fragment's
        // root view.
        View view = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "daltedex_activity_websearch"), container, false);
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.addView(view);
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // Nulling webView makes the runnables and handlers that check it do nothing after
        // destruction.
        if (webView != null) {
            webView.destroy();
            webView = null;
            callback = null;
            adHost = null;
            javascriptHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled first so that no timeout posts into views being torn down.
        cancelTimeout();

        if (jsDialogHelper != null) {
            jsDialogHelper.cancelPending();
            jsDialogHelper = null;
        }
        if (webView != null) {
            // From API 18 up, the page is replaced by about:blank; older versions use clearView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.loadUrl("about:blank");
            } else {
                webView.clearView();
            }
            webView.clearHistory();
            webView.clearCache(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A fresh Bundle each time, so only the latest state is kept.
        savedState = new Bundle();
        if (webView != null) {
            webView.saveState(savedState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When the page becomes visible, it reloads after an error and redraws after success.
        if (menuVisible && getActivity() != null) {
            if (currentState == STATE_ERROR) {
                webView.loadUrl(fallbackUrl == null ? url : fallbackUrl);
            } else if (currentState == STATE_SUCCESS) {
                webView.invalidate();
            }
        }
        // Runs on every call, undoing the hiding done by onPageLeft.
        toggleErrorView(false);
    }
}
