/*
 * Runs a pager of web page fragments as a browser-like stack for a search screen. setActivity must
 * come first, because setupViews needs the activity to build the pager with its first page and
 * read intent options; initTitleBar then binds the back and close buttons. Pages are added after
 * the current one (loadPageAt, navigateTo), moved between (SwitchPageRunnable, ResetPageRunnable)
 * or cut back (NavigateToUrlRunnable). onBackClicked chooses between web view history, the
 * previous page and leaving the activity. The page change listener and runnables read and write
 * the package-private fields directly, so those fields are shared state between them.
 */
package com.daltedex.adservice.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.PrefUtil;
import com.daltedex.adservice.util.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSearchUi implements WebSearchHost, WebSearchPageControl {

    public static final String EXTRA_DETAIL_SET_STORAGE = "EXTRA_DETAIL_SET_STORAGE";
    public static final String EXTRA_SHOW_BACK_ON_MAIN_PAGE = "EXTRA_SHOW_BACK_ON_MAIN_PAGE";
    public static final String EXTRA_FINISH_TMAIN = "EXTRA_FINISH_TMAIN";
    public static final String EXTRA_BACK_CONFIRM = "extra_back_confirm";

    private static final String LOG_TAG = "ycs WebSearchUI";

    /**
     * URL of the page now shown; setupViews, loadPageAt and each page selection set it, and back
     * reports read it.
     */
    String initialUrl;
    private String homeUrl;
    private String searchKeyword;
    private boolean hideBackButton = false;
    private boolean stateFlag = false;
    private boolean refreshOnBack = false;
    /**
     * Posted 2 s after the first confirmed back press to arm the confirmation again.
     */
    private Runnable resetBackConfirmTask = new SetBackConfirmRunnable(this);
    // One handler for the back presses, so the press that finishes removes what the first one posted.
    private final Handler backConfirmHandler = new Handler(Looper.getMainLooper());
    WebSearchPagerAdapter pagerAdapter;
    WebSearchViewPager pager;
    /**
     * URLs, taken from pagerAdapter.titles, whose page gets refreshPage() run the next time it is
     * selected.
     */
    HashSet pagesToRefresh = new HashSet();
    /**
     * Index last handled by the page change listener; it stays -1 until the first selection.
     */
    int currentPageIndex = -1;
    /**
     * URLs added by pages through addHistoryUrl; the list is replaced when a page is loaded at
     * index 1.
     */
    List historyUrls = new ArrayList();
    private Activity activity;
    private String title;
    /**
     * While true, the next back press that would leave only shows a hint and waits for a second
     * press.
     */
    boolean backConfirmPending;
    /**
     * While false, page 0 is not treated as the main page. Only setFirstPageBackFlag on page 0
     * clears it; every page selection and every load at index 1 sets it again.
     */
    boolean firstPageBackFlag = true;
    private ValueCallback fileCallback;
    private View headerView;
    /**
     * URL remembered by a non-slide back report, so the slide it causes is not reported a second
     * time.
     */
    String pendingBackUrl;
    public JSONArray imageList;
    /**
     * Whether page 0 shows the back button; setupViews reads it from the intent, defaulting to
     * true.
     */
    boolean showBackOnMainPage;
    /**
     * These static values apply to every instance: the resource names must be set before
     * initTitleBar or setTitleText look the views up, and onBackClicked turns title padding on.
     */
    public static boolean titlePaddingEnabled = false;
    public static String titleResName;
    private FrameLayout container;
    View backButton;
    public static String backButtonResName;
    TextView closeButton;

    public static String closeButtonResName;

    /**
     * A non-slide call always records a back event and remembers initialUrl. A slide call records
     * only when initialUrl differs from the remembered URL, then forgets it. Example: remembered
     * "u" and initialUrl "u" means the slide is skipped.
     */
    final void reportBackAction(boolean slide, boolean confirm) {
        if (!slide) {
            pendingBackUrl = initialUrl;
            Map pairs = new HashMap();
            pairs.put("id", TrackingConst.ID_SLIDE_BACK);
            pairs.put("name", TrackingConst.ACTION_SLIDE_BACK);
            pairs.put("fromSlide", slide);
            pairs.put("fromKey", confirm);
            pairs.put("url", pendingBackUrl);
            WebSearchUsage.recordWebUsage(activity, pairs);
        } else if (pendingBackUrl == null || !pendingBackUrl.equals(initialUrl)) {
            Map pairs = new HashMap();
            pairs.put("id", TrackingConst.ID_SLIDE_BACK);
            pairs.put("name", TrackingConst.ACTION_SLIDE_BACK);
            pairs.put("fromSlide", slide);
            pairs.put("fromKey", confirm);
            pairs.put("url", initialUrl);
            pendingBackUrl = null;
            WebSearchUsage.recordWebUsage(activity, pairs);
        }
    }

    /**
     * With refresh set, handleRefreshBack on page 0 stores the back_with_refresh preference flag.
     */
    public WebSearchUi(String url, boolean refresh) {
        this(url);
        this.refreshOnBack = refresh;
    }

    public WebSearchUi(String url) {
    }

    /**
     * Callers pass true when the back button is hidden; the view with resource name "text" then
     * gets 10 px left padding, otherwise zero.
     */
    void updateBackButtonPadding(boolean even) {
        int textRes = ResourceHelper.getViewId(getActivity(), "text");
        TextView tv = (TextView) getActivity().findViewById(textRes);
        if (tv != null) {
            if (even) {
                tv.setPadding(10, 0, 0, 0);
            } else {
                tv.setPadding(0, 0, 0, 0);
            }
        }

    }

    // With confirmation pending, the first press only shows a hint; a second press within 2s finishes.
    private void exitWithConfirm() {
        if (backConfirmPending) {
            backConfirmPending = false;
            Toast.makeText(getActivity(), "\u518d\u4e00\u6b21\u70b9\u51fb\u8fd4\u56de\u952e\u9000\u51fa\u9875\u9762", Toast.LENGTH_SHORT).show();
            // After 2000 ms the confirmation is armed again, so a second press later than that
            // shows the hint again instead of leaving.
            backConfirmHandler.postDelayed(resetBackConfirmTask, 2000L);
        } else {
            // When confirmation was never requested, this branch runs on the first press. It
            // stores the back_with_switch preference flag before finishing.
            backConfirmHandler.removeCallbacks(resetBackConfirmTask);
            PrefUtil.putBoolean("back_with_switch", true);
            getActivity().finish();
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void markPageForRefresh(int i) {
        if (pager != null) {
            int target = pager.getCurrentItem() + i;
            if (target >= 0 && target < pagerAdapter.getCount()) {
                pagesToRefresh.add(pagerAdapter.titles.get(target));
            }
        }
    }

    @Override
    public void switchPageOffset(int i, boolean keepScrollPosition) {
        getActivity().runOnUiThread(new SwitchPageRunnable(this, i));
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    public void setupViews(View view, String url, String onlineUrl, String pageTitle, String serviceId, boolean external) {
        this.initialUrl = url;
        this.title = onlineUrl;
        pager = (WebSearchViewPager) view.findViewById(ResourceHelper.getViewId(activity, "ViewPager"));
        pagerAdapter = new WebSearchPagerAdapter(this, ((FragmentActivity) activity).getSupportFragmentManager());
        // The first page is added before setAdapter, so the pager starts with one page at index 0.
        pagerAdapter.addPage(url, onlineUrl, TextUtils.isEmpty(pageTitle) ? "" : pageTitle, serviceId, external);
        // Swiping between pages stays off unless the ViewPagerSwipe preference is true.
        pager.setSwipeEnabled(PrefUtil.getBoolean("ViewPagerSwipe", false));
        // Up to 10 pages on each side of the shown one keep their fragment views while the user
        // moves through the stack.
        pager.setOffscreenPageLimit(10);
        pager.setOnPageChangeListener(new WebSearchPageChangeListener(this));
        pager.setAdapter(pagerAdapter);
        Intent intent = getActivity().getIntent();
        showBackOnMainPage = intent.getBooleanExtra(EXTRA_SHOW_BACK_ON_MAIN_PAGE, true);
        if (!showBackOnMainPage) {
            try {
                showBackOnMainPage = Boolean.valueOf(intent.getStringExtra(EXTRA_SHOW_BACK_ON_MAIN_PAGE));
            } catch (Exception ignored) {}
        }
        isLoading();
        // Exit confirmation is armed only when the intent asks for it; otherwise the first back
        // press that reaches exitWithConfirm finishes the activity.
        backConfirmPending = getActivity().getIntent().getBooleanExtra(EXTRA_BACK_CONFIRM, false);
    }

    @Override
    public void setFileChooserCallback(ValueCallback callback) {
        fileCallback = callback;
    }

    @Override
    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    @Override
    public void loadPageAt(String url, int index) {
        if (pagerAdapter != null && pagerAdapter.pages != null) {
            // Loading at index 1 starts a new stack after page 0, so the history list and the
            // first-page flag start over.
            if (index == 1) {
                historyUrls = new ArrayList();
                firstPageBackFlag = true;
            }
            this.initialUrl = url;
            // Pages from index on are dropped and the new page is appended at index. Example: with
            // 4 pages and index 2, the stack becomes pages 0 and 1 plus the new page, and the
            // pager shows index 2.
            pagerAdapter.pages = pagerAdapter.pages.subList(0, index);
            pagerAdapter.titles = pagerAdapter.titles.subList(0, index);
            pagerAdapter.addPageByUrl(url, url);
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(index);
            pager.postInvalidate();
        }
    }

    @Override
    public void setTitleText(String text, String source) {
        int titleRes = ResourceHelper.getViewId(getActivity(), titleResName);
        TextView tv = (TextView) getActivity().findViewById(titleRes);
        if (tv != null && pagerAdapter != null) {
            tv.setText(text);
            if (closeButton != null && titlePaddingEnabled && closeButton.getVisibility() == View.VISIBLE
                    && backButton != null && text != null) {
                // The shorter screen side is used, so the result is the same in portrait and
                // landscape.
                int shortSide = getActivity().getResources().getDisplayMetrics().widthPixels
                        < getActivity().getResources().getDisplayMetrics().heightPixels
                        ? getActivity().getResources().getDisplayMetrics().widthPixels
                        : getActivity().getResources().getDisplayMetrics().heightPixels;
                float density = getActivity().getResources().getDisplayMetrics().density;
                // Space left beside the title once the side buttons are accounted for
                int freeSpace = (int) (shortSide - tv.getPaint().measureText(text) - density * 180.0F);
                // Half the free space becomes left padding. Example: short side 1080 px, text 300
                // px, density 3 gives 1080 - 300 - 540 = 240, so padding is 120; zero or less
                // leaves the padding unchanged.
                if (freeSpace > 0) {
                    tv.setPadding((int) (freeSpace * 0.5F), 0, 0, 0);
                }
            }
        }
    }

    @Override
    public void setImageList(JSONArray imageList) {
        this.imageList = imageList;
    }

    @Override
    public void setFirstPageBackFlag(boolean flag) {
        if (pager != null && pager.getCurrentItem() == 0) {
            firstPageBackFlag = flag;
        }
    }

    /**
     * Tries, in order: the web view's own history, the previous pager page, then exitWithConfirm.
     * Returns false only when a web view exists and the press falls through to exitWithConfirm;
     * with no pager or no web view it also calls exitWithConfirm but returns true.
     */
    public boolean onBackClicked(boolean fromButton, boolean fromKey) {
        if (!isOnMainPage() && !fromButton && fromKey) {}
        boolean handled;
        if (pager == null) {
            exitWithConfirm();
            AdLog.error("WebSearchUI", "unknown error!");
            handled = true;
        } else {
            int currentItem = pager.getCurrentItem();
            WebSearchWebView webView = getCurrentWebView();
            ((WebSearchController) pagerAdapter.pages.get(currentItem)).getTransformStat().onBrowserEnd();
            if (webView == null) {
                exitWithConfirm();
                AdLog.warning("WebSearchUI", "warning: when onBackClicked, the webSearchWebView is null!");
                handled = true;
            } else {
                String pageUrl = (String) pagerAdapter.getTitle(currentItem);
                String url = webView.getUrl();
                // On pages after the first, web view history is used before the previous pager
                // page.
                if (currentItem != 0 && webView.canGoBack()) {
                    webView.goBack();
                    // The close button appears after an in-page back only while firstPageBackFlag
                    // is false, that is, after page 0 cleared it through setFirstPageBackFlag.
                    if (closeButton != null && !firstPageBackFlag) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                    handled = true;
                } else if (currentItem == 0 && webView.getUrl() != null && webView.getUrl().startsWith("http://")
                        && webView.canGoBack()) {
                    webView.goBack();
                    if (closeButton != null && !firstPageBackFlag) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                    handled = true;
                } else if (currentItem > 0) {
                    // If the previous page's URL is in history, that page is marked
                    // back-from-next, and the page change listener clears the mark once scrolling
                    // settles. Both of its timestamps are then set to now, so its next
                    // onBrowserEnd has a complete session.
                    if (historyUrls.contains(pagerAdapter.getTitle(currentItem - 1))) {
                        ((WebSearchController) pagerAdapter.getItem(currentItem - 1)).setBackFromNext(true);
                    }
                    titlePaddingEnabled = true;
                    if (closeButton != null) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                    pager.setCurrentItem(currentItem - 1, true);
                    WebSearchTransformStat stat = ((WebSearchController) pagerAdapter.pages.get(currentItem - 1)).getTransformStat();
                    stat.recordLoadStart();
                    stat.recordLoadFinish();
                    handled = true;
                } else if (!webView.canGoBack()) {
                    exitWithConfirm();
                    handled = false;
                } else {
                    if (url != null && url.indexOf("#") > 0) {
                        int queryIndex = url.indexOf("?");
                        int pageQueryIndex = pageUrl.indexOf("?");
                        if (queryIndex > 0 && pageQueryIndex > 0
                                && url.substring(0, queryIndex).equals(pageUrl.substring(0, pageQueryIndex))) {
                            webView.goBack();
                            if (closeButton != null && !firstPageBackFlag) {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                            return true;
                        }
                        // With no query in either URL, the current URL only has to start with the
                        // page URL.
                        if (queryIndex == -1 && pageQueryIndex == -1 && url.startsWith(pageUrl)) {
                            webView.goBack();
                            if (closeButton != null && !firstPageBackFlag) {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                            return true;
                        }
                    }
                    // Any other in-page move, such as a different base path, ends in
                    // exitWithConfirm.
                    exitWithConfirm();
                    handled = false;
                }
            }
        }
        return handled;
    }

    @Override
    public void handleBack() {
        // A back requested by a page is handled like a press from neither the button nor a key.
        onBackClicked(false, false);
    }

    @Override
    public void addHistoryUrl(String url) {
        historyUrls.add(url);
    }

    public void updateImageList(JSONArray imageList) {
        this.imageList = imageList;
    }

    @Override
    public void setAnimationEnabled(boolean enabled) {}

    public boolean canHandleOffset(int offset) {
        // True only for forward offsets while the main page is shown.
        return isOnMainPage() && offset > 0;
    }

    @Override
    public int getStartIndex() {
        return 0;
    }

    public void onOffsetChanged(int offset) {}

    @Override
    public void popHistoryTo(String url) {
        // The stack is cut on the UI thread; a URL not in the stack leaves it unchanged.
        getActivity().runOnUiThread(new NavigateToUrlRunnable(this, url));
    }

    @Override
    public void handleRefreshBack(boolean showAsToast) {
        if (pager != null) {
            // The page before the current one is queued for a refresh on return. On page 0
            // (previous is -1), the back_with_refresh flag is stored instead, and only if
            // refreshOnBack is set.
            int previous = pager.getCurrentItem() - 1;
            if (previous >= 0 && previous < pagerAdapter.getCount()) {
                pagesToRefresh.add(pagerAdapter.titles.get(previous));
            }
            if (refreshOnBack && previous == -1) {
                PrefUtil.putBoolean("back_with_refresh", true);
            }
        }
    }

    @Override
    public void setHomeUrl(String url) {
        this.homeUrl = url;
    }

    public void setHideBackButton(boolean hide) {
        hideBackButton = hide;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void resetToFirstPage() {
        // The pager slides to page 0 on the UI thread; nothing happens if the pager is gone or
        // empty.
        getActivity().runOnUiThread(new ResetPageRunnable(this));
    }

    public void navigateTo(String url) {
        if (pager != null && url != null) {
            // URLs starting with "http", including https, open as a new page after the current
            // one, dropping any pages beyond it; other schemes load in the current web view.
            // Example: on page 1 of 3, the stack becomes pages 0 and 1 plus the new page 2.
            if (url.startsWith("http")) {
                pagerAdapter.getTitle(pager.getCurrentItem()).toString();
                loadPageAt(url, pager.getCurrentItem() + 1);
            } else {
                WebSearchWebView webView = getCurrentWebView();
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    public void setStateFlag(boolean flag) {
        stateFlag = flag;
    }

    @Override
    public String getPageInfoJson() {
        // Lists only pages whose web view exists, so index values can skip numbers. A
        // JSONException ends the loop, and the pages gathered up to that point are returned.
        JSONArray pages = new JSONArray();
        int count = pagerAdapter.getCount();
        try {
            for (int i = 0; i < count; i++) {
                WebSearchController item = (WebSearchController) pagerAdapter.getItem(i);
                if (item.getWebView() != null) {
                    JSONObject page = new JSONObject();
                    page.put("index", i);
                    page.put("url", item.getWebView().getUrl());
                    page.put("originalUrl", item.getWebView().getOriginalUrl());
                    page.put("title", item.getWebView().getTitle());
                    page.put("current", pager.getCurrentItem() == i);
                    pages.put(page);
                }
            }
        } catch (JSONException ignored) {}
        return pages.toString();
    }

    public void initTitleBar(String pageTitle) {
        // The resource names must be set and both views must exist in the activity's layout; a
        // missing view throws NullPointerException at setOnClickListener.
        int backRes = ResourceHelper.getViewId(getActivity(), backButtonResName);
        backButton = getActivity().findViewById(backRes);
        backButton.setOnClickListener(new BackClickListener(this));
        int closeRes = ResourceHelper.getViewId(getActivity(), closeButtonResName);
        closeButton = (TextView) getActivity().findViewById(closeRes);
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs only while the input method is active and uses the pager's window token, so the
        // pager must still be set.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(pager.getWindowToken(), 0);
            pager.clearFocus();
        }
    }

    public void updateBackButtonVisibility() {
        if (backButton != null) {
            // The back button is hidden only on the main page when both showBackOnMainPage and
            // hideBackButton are false; in every other case it is shown.
            if (!hideBackButton && !showBackOnMainPage && isOnMainPage()) {
                backButton.setVisibility(View.GONE);
                if (closeButton != null) {
                    closeButton.setVisibility(View.GONE);
                }
                updateBackButtonPadding(true);
            } else {
                backButton.setVisibility(View.VISIBLE);
                updateBackButtonPadding(false);
            }
        }
    }

    public boolean isOnMainPage() {
        // && binds tighter than ||, so this is true with no pager, or with pages present, page 0
        // shown and firstPageBackFlag set. Example: page 0 after setFirstPageBackFlag(false) gives
        // false, so the back button stays visible.
        return pager == null || pagerAdapter.getCount() > 0 && pager.getCurrentItem() == 0 && firstPageBackFlag;
    }

    public String getInitialUrl() {
        return initialUrl;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public boolean isHideBackButton() {
        return hideBackButton;
    }

    public boolean isStateFlag() {
        return stateFlag;
    }

    public JSONArray getImageList() {
        return imageList;
    }

    public WebSearchWebView getCurrentWebView() {
        WebSearchWebView webView;
        if (pager == null) {
            webView = null;
        } else {
            int currentItem = pager.getCurrentItem();
            // With a pager, this is whatever the current controller returns, which can itself be
            // null; callers check for that.
            webView = (WebSearchWebView) ((WebSearchController) pagerAdapter.pages.get(currentItem)).getWebView();
        }
        return webView;
    }

    public boolean isCurrentWebViewMissing() {
        return pager != null && ((WebSearchController) pagerAdapter.pages.get(pager.getCurrentItem())).getWebView() == null;
    }

    public void release() {
        // With the pager null, getCurrentWebView, isOnMainPage and the runnables treat the UI as
        // gone. The shared transform params are reset so the next session starts without them.
        pager = null;
        WebSearchTransformStat.getInstance().clearParams();
    }

    public ValueCallback getFileChooserCallback() {
        return fileCallback;
    }
}
