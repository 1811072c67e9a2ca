/*
 * Cuts the pager's page stack back to the page whose URL matches. WebSearchUi.popHistoryTo runs it
 * on the UI thread.
 */
package com.daltedex.adservice.web;

class NavigateToUrlRunnable implements Runnable {

    final WebSearchUi webSearchUi;
    final String url;

    NavigateToUrlRunnable(WebSearchUi webSearchUi, String url) {
        this.webSearchUi = webSearchUi;
        this.url = url;
    }

    @Override
    public void run() {
        // If the current page already has the URL, every page after it is dropped. Otherwise the
        // first page with that URL is found and the stack is cut after it; with no match nothing
        // changes. Example: titles [a, b, c, d], current index 3, url "b" gives [a, b].
        if (!webSearchUi.pagerAdapter.getTitle(webSearchUi.pager.getCurrentItem()).equals(url)) {
            int size = webSearchUi.pagerAdapter.getCount();

            for (int i = 0; i < size; ++i) {
                if (webSearchUi.pagerAdapter.getTitle(i).equals(url)) {
                    webSearchUi.pagerAdapter.pages = webSearchUi.pagerAdapter.pages.subList(0, i + 1);
                    webSearchUi.pagerAdapter.titles = webSearchUi.pagerAdapter.titles.subList(0, i + 1);
                    // Without this, the pager would keep the cut fragments; getItemPosition now
                    // reports them as POSITION_NONE.
                    webSearchUi.pagerAdapter.notifyDataSetChanged();
                    return;
                }
            }

        } else {
            webSearchUi.pagerAdapter.pages = webSearchUi.pagerAdapter.pages.subList(0, webSearchUi.pager.getCurrentItem() + 1);
            webSearchUi.pagerAdapter.titles = webSearchUi.pagerAdapter.titles.subList(0, webSearchUi.pager.getCurrentItem() + 1);
            webSearchUi.pagerAdapter.notifyDataSetChanged();
        }
    }
}
