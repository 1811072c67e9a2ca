/*
 * Tracks each page load from onPageStarted to onPageFinished, and both derive a failed flag by
 * comparing the URL with controller.failingUrl, which onReceivedError and onReceivedSslError
 * record in between. Both ends publish nextState, post message 0 to stateHandler, set the view's
 * load-failed mark and bracket the load with pageTracker and statsManager calls. Network images
 * are blocked at the start and unblocked at the finish, so they load only after the document.
 * shouldOverrideUrlLoading sorts navigations into the custom scheme, dialing, external apps,
 * hand-off through controller.callback, and loads kept in this WebView.
 */
package com.daltedex.adservice.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedex.adservice.util.AdLog;

import java.util.Locale;

/**
 * Routes page lifecycle, error and navigation callbacks into the shared WebSearchController.
 * nextState is 0 while loading, 1 after a failure and 2 after a clean finish.
 */
class PageWebViewClient extends WebViewClient {

    final WebSearchController controller;

    PageWebViewClient(final WebSearchController controller) {
        this.controller = controller;
    }


    @Override
    public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }


    @Override
    public void onLoadResource(final WebView view, final String url) {
        super.onLoadResource(view, url);
    }


    @Override
    public void onPageFinished(final WebView view, final String url) {
        controller.onLoadFinished();

        // The title is read here only on KitKat and later; on older versions it comes only from
        // onReceivedTitle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            String webViewTitle = view.getTitle();

            // Ignore the "page not found" title of the built-in error page
            if (!TextUtils.isEmpty(webViewTitle) && !webViewTitle.equals("找不到网页")) {
                controller.pageTitle = webViewTitle;

                controller.setTitleText(controller.pageTitle);
            }
        }

        boolean hasError = controller.failingUrl != null && controller.failingUrl.equals(url);

        // data: URLs are always treated as failed loads
        if (url.startsWith("data") && !hasError) {
            AdLog.info("WebViewClient", "android 4.4.3 hardcode to forbid this case");
            hasError = true;
        }

        // Both refreshes run before nextState is changed below, so they see the value set when the
        // page started.
        controller.refreshControls();
        controller.refreshState();

        // Resume image loading
        view.getSettings().setBlockNetworkImage(false);

        // A failure clears the title and resets retryCount to 0. Message 0 tells the UI handler to
        // redraw for the new nextState.
        if (hasError) {
            controller.setTitleText("");

            ((WebSearchWebView) view).setLoadFailed(true);
            controller.nextState = WebSearchController.STATE_ERROR;
            controller.retryCount = 0;
            controller.stateHandler.sendEmptyMessage(0);
        } else {
            // Only a clean finish clears failingUrl. After a failure it stays set, so a later load
            // of the same URL is marked failed in onPageStarted too.
            controller.failingUrl = null;
            controller.nextState = WebSearchController.STATE_SUCCESS;
            ((WebSearchWebView) view).setLoadFailed(false);
            controller.stateHandler.sendEmptyMessage(0);

            if (controller.isLocalPage && controller.pageType == 1 && controller.entryUrl != null) {
            }

            // Remember the first http page that was loaded
            if (controller.entryUrl == null && url.startsWith("http") && !(controller.isLocalPage && controller.pageType == 1)) {
                // This is set at most once. shouldOverrideUrlLoading later compares http links
                // against it, and local pages of type 1 never set it.
                controller.entryUrl = url;
            }
        }

        // This closes the record that pageTracker.startPage opened in onPageStarted.
        controller.pageTracker.finishPage(url, false, false);
        controller.statsManager.onPageLoadFinished(url);

        super.onPageFinished(view, url);
    }


    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

        // Only on exactly API 19 is an open soft keyboard hidden when a new page starts.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }

        }


        controller.onLoadStarted();

        // Set before the error check, so pageUrl holds the requested URL even when the load is
        // marked failed.
        controller.pageUrl = url;

        // The same test as in onPageFinished, so a URL that failed earlier shows the error state
        // from the start of its next load.
        boolean hasError = controller.failingUrl != null && controller.failingUrl.equals(url);

        // data: URLs are always treated as failed loads
        if (url.startsWith("data") && !hasError) {
            AdLog.info("WebViewClient", "android 4.4.3 hardcode to forbid this case");
            hasError = true;
        }

        if (hasError) {
            controller.setTitleText("");

            ((WebSearchWebView) view).setLoadFailed(true);
            controller.nextState = WebSearchController.STATE_ERROR;
            controller.retryCount = 0;
            controller.stateHandler.sendEmptyMessage(0);
        } else {
            ((WebSearchWebView) view).setLoadFailed(false);
            controller.nextState = WebSearchController.STATE_LOADING;
            controller.stateHandler.sendEmptyMessage(0);
        }

        // Page data from the previous page is dropped for every new load, whether or not it
        // failed.
        controller.pageData = null;

        controller.pageTracker.startPage(url);
        controller.statsManager.recordLoadStart();

        AdLog.debug("WebSearchLocalUpdate", "[onPageStarted] begin %s", System.currentTimeMillis());


        AdLog.debug("WebSearchLocalUpdate", "[onPageStarted] begin sendMessage %s", System.currentTimeMillis());

        controller.onNewPageStarted();

        // Pause image loading
        view.getSettings().setBlockNetworkImage(true);

        super.onPageStarted(view, url, favicon);

        AdLog.debug("WebSearchLocalUpdate", "[onPageStarted] end %s", System.currentTimeMillis());
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // Only the code is kept; failingUrl is what onPageFinished compares to decide failure, and
        // the description is unused.
        controller.pageTracker.setErrorCode(errorCode);

        controller.failingUrl = failingUrl;

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // The primary SSL error code is recorded like a load error code.
        controller.pageTracker.setErrorCode(error.getPrimaryError());

        // The WebView's current URL is recorded, not a subresource URL, so the page is marked
        // failed when that URL finishes.
        controller.failingUrl = view.getUrl();

        // Cancelling aborts the load instead of proceeding past the certificate error.
        handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Without an activity or callback, every navigation is swallowed and nothing loads.
        if (controller.getActivity() == null || controller.callback == null) {
            return true;
        }

        if (url.startsWith("example-app:")) {
            final String command = url.substring("example-app:".length());
            if (command.startsWith("content://local.file.provider")) {
                controller.callback.navigateTo(command + "/index.html");
            }
            return true;
        }

        // For example, "tel:12345" posts a DialRunnable for "12345", while a bare "tel:" is only
        // swallowed.
        if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
            final String telNumber = url.substring("tel:".length());
            if (!TextUtils.isEmpty(telNumber)) {
                controller.getActivity().runOnUiThread(new DialRunnable(this, telNumber));
            }
            return true;
        }

        String loadUrl = url;
        if (url.startsWith("ctlocal:")) {
            loadUrl = url.substring("ctlocal:".length());
        }

        // Other URLs beginning with "tel" that the tel: branch did not take are swallowed as well.
        if (url.startsWith("tel")) {
            return true;
        }

        // Outside browser mode, once entryUrl is known, an http link to any other URL is handed to
        // the callback and not loaded here. Before the first http page finishes, links load in
        // place.
        if (!controller.browserMode) {
            if (loadUrl.startsWith("http") && controller.entryUrl != null && !controller.entryUrl.equals(loadUrl)) {
                controller.callback.navigateTo(loadUrl);
                return true;
            }
        } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD_MR1) {
            // In browser mode on versions other than API 9 and 10, a non-http scheme such as
            // "mailto:" is sent to an external app. The test ignores case, and "https" also counts
            // as http.
            if (!loadUrl.toLowerCase(Locale.US).startsWith("http")) {

                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(loadUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    controller.startActivity(intent);
                } catch (Exception e) {
                    // A failed external launch is silently ignored, except for this one URL, which
                    // loads a fixed fallback page.
                    if (loadUrl.equals("taobaocoupon://index")) {
                        controller.webView.loadUrl("http://search.example/page/tdd_not_exist.html");
                    }
                }
                return true;
            }
        } else if (loadUrl.startsWith("http://www.dianping.com")) {
            // Android 2.3 loads the mobile site instead
            String newUrl = loadUrl.replace("http://www.dianping.com", "http://m.dianping.com");
            // This is reached only in browser mode on API 9 or 10. Only the host prefix is
            // replaced, and the path is kept.
            controller.webView.loadUrl(newUrl);
            return true;
        }


        // A URL with the ctlocal: prefix loads without it; any other loads as it is.
        if (!loadUrl.equals(url)) {
            view.loadUrl(loadUrl);
            return true;
        }
        // The default WebViewClient returns false here, so the WebView loads the URL itself.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
