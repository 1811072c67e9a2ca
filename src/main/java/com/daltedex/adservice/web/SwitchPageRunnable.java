/*
 * Moves the pager by a relative offset on the UI thread and queues the target page's URL so the
 * page change listener refreshes it on arrival.
 */
package com.daltedex.adservice.web;

class SwitchPageRunnable implements Runnable {

    final WebSearchUi webSearchUi;
    final int offset;

    SwitchPageRunnable(WebSearchUi webSearchUi, int offset) {
        this.webSearchUi = webSearchUi;
        this.offset = offset;
    }

    @Override
    public void run() {
        if (webSearchUi.pager != null) {
            int currentItem = webSearchUi.pager.getCurrentItem();
            int newItem = currentItem + offset;
            // Targets outside the stack are ignored. Example: offset -1 on page 0 gives -1, so
            // nothing moves and nothing is queued.
            if (newItem >= 0 && newItem < webSearchUi.pagerAdapter.getCount()) {
                webSearchUi.pagesToRefresh.add(webSearchUi.pagerAdapter.titles.get(newItem));
                webSearchUi.pager.setCurrentItem(newItem, true);
            }
        }
    }
}
