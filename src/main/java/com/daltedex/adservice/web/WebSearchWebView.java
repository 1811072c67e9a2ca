package com.daltedex.adservice.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that tells a ContentShownListener when a page's content first appears. The check runs on
 * every invalidate, once content height is positive and the url starts with "http". A page marked
 * failed is not reported. Nothing here clears listenerNotified, so each view reports at most once.
 */
public class WebSearchWebView extends WebView {

    private ContentShownListener listener;
    private boolean listenerNotified = false;
    private boolean loadFailed = false;

    public WebSearchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebSearchWebView(Context context) {
        super(context);
    }

    @Override
    public void goBack() {
        // Sets the static WebSearchUi flag that CTWebPageActivity turns off at setup.
        WebSearchUi.titlePaddingEnabled = true;
        super.goBack();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The "http" prefix also matches https, while about:, file: and data: pages never trigger
        // the listener.
        if (getContentHeight() > 0
                && getUrl() != null
                && getUrl().startsWith("http")
                && listener != null
                && !listenerNotified
                && !loadFailed) {
            listener.onContentShown(getUrl());
            listenerNotified = true;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setListener(ContentShownListener listener) {
        this.listener = listener;
    }

    /**
     * Marking a load as failed before content shows suppresses the notification until it is set
     * false again.
     */
    public void setLoadFailed(boolean failed) {
        loadFailed = failed;
    }
}
