/*
 * Slides the pager back to the first page with animation on the UI thread, as posted by
 * WebSearchUi.resetToFirstPage; it does nothing when the pager is null or empty.
 */
package com.daltedex.adservice.web;

class ResetPageRunnable implements Runnable {

    final WebSearchUi webSearchUi;

    ResetPageRunnable(WebSearchUi webSearchUi) {
        this.webSearchUi = webSearchUi;
    }

    @Override
    public void run() {
        if (webSearchUi.pager != null && webSearchUi.pagerAdapter.getCount() > 0) {
            webSearchUi.pager.setCurrentItem(0, true);
        }
    }
}
