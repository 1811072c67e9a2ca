/*
 * Keeps WebSearchUi in step with the pager. Each selection reports a backward slide, notifies the
 * page left and the page selected, runs a queued JavaScript refresh, stores the new index and sets
 * back and close button visibility. Each scroll state change hides the keyboard, and a settled
 * scroll clears the back-from-next mark on a page listed in history.
 */
package com.daltedex.adservice.web;

import android.support.v4.view.ViewPager;
import android.view.View;

class WebSearchPageChangeListener implements ViewPager.OnPageChangeListener {

    final WebSearchUi webSearchUi;

    WebSearchPageChangeListener(WebSearchUi webSearchUi) {
        this.webSearchUi = webSearchUi;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once a slide settles, the back-from-next mark on the shown page is cleared.
        if (state == ViewPager.SCROLL_STATE_IDLE && webSearchUi.historyUrls.contains(webSearchUi.pagerAdapter.getTitle(webSearchUi.pager.getCurrentItem()))) {
            ((WebSearchController) webSearchUi.pagerAdapter.getItem(webSearchUi.pager.getCurrentItem())).setBackFromNext(false);
        }

        // Runs on every scroll state change, not only when idle, so starting a drag also closes
        // the keyboard.
        webSearchUi.hideKeyboard();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Moving to a lower index than the stored one counts as a back slide while the old page
        // still exists in the adapter. It runs before initialUrl is updated, so the page being
        // left is the one reported. The stored index starts at -1, so the first selection never
        // counts.
        if (webSearchUi.currentPageIndex > position && webSearchUi.pagerAdapter.getCount() > webSearchUi.currentPageIndex) {
            webSearchUi.reportBackAction(true, false);
            ((WebSearchController) webSearchUi.pagerAdapter.getItem(webSearchUi.currentPageIndex)).onPageLeft();
        } else {
            webSearchUi.pendingBackUrl = null;
        }

        CharSequence currentTitle = webSearchUi.pagerAdapter.getTitle(position);
        webSearchUi.initialUrl = currentTitle.toString();
        String prevUrl = (String) webSearchUi.pagerAdapter.titles.get(position);
        webSearchUi.setAnimationEnabled(false);
        // Pages queued by markPageForRefresh, handleRefreshBack or SwitchPageRunnable get
        // refreshPage() run once on selection, then leave the queue.
        if (webSearchUi.pagesToRefresh.contains(prevUrl)) {
            WebSearchWebView currentWebView = webSearchUi.getCurrentWebView();
            if (currentWebView != null) {
                currentWebView.loadUrl("javascript:refreshPage()");
            }
            webSearchUi.pagesToRefresh.remove(prevUrl);
        }

        webSearchUi.currentPageIndex = position;
        webSearchUi.firstPageBackFlag = true;
        // Pages after the first always show the back button; page 0 hides back and close only when
        // showBackOnMainPage is false.
        if (position > 0) {
            if (webSearchUi.backButton != null) {
                webSearchUi.backButton.setVisibility(View.VISIBLE);
            }
            webSearchUi.updateBackButtonPadding(false);
        } else if (!webSearchUi.showBackOnMainPage) {
            if (webSearchUi.backButton != null) {
                webSearchUi.backButton.setVisibility(View.GONE);
            }
            if (webSearchUi.closeButton != null) {
                webSearchUi.closeButton.setVisibility(View.GONE);
            }
            webSearchUi.updateBackButtonPadding(true);
        } else {
            if (webSearchUi.backButton != null) {
                webSearchUi.backButton.setVisibility(View.VISIBLE);
            }
            webSearchUi.updateBackButtonPadding(false);
        }

        ((WebSearchController) webSearchUi.pagerAdapter.getItem(position)).onSelected();
    }
}
