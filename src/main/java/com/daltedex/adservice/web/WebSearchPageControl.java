/*
 * Page-level controls a controller calls on WebSearchUi: loading a URL at a pager index, title
 * text, back-button state, animation and the file chooser callback.
 */
package com.daltedex.adservice.web;

import android.webkit.ValueCallback;

interface WebSearchPageControl {

    void setFileChooserCallback(ValueCallback callback);

    void loadPageAt(String url, int index);

    void setTitleText(String text, String source);

    void setFirstPageBackFlag(boolean flag);

    void setAnimationEnabled(boolean enabled);

    void navigateTo(String url);

    void updateBackButtonVisibility();
}
