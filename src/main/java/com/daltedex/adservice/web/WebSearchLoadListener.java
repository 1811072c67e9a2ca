/*
 * Handles the web view's content-shown event: it declares success only when the progress bar
 * already has a width and no failing URL is recorded. It then requests STATE_SUCCESS and cancels
 * the load timeout.
 */
package com.daltedex.adservice.web;

import android.text.TextUtils;

class WebSearchLoadListener implements ContentShownListener {
    final WebSearchController controller;

    WebSearchLoadListener(WebSearchController controller) {
        this.controller = controller;
    }

    @Override
    public void onContentShown(String url) {
        int prev = controller.progressBar.getLayoutParams().width;
        // A zero width means no progress has been drawn yet, so early events are ignored.
        if (prev > 0 && TextUtils.isEmpty(controller.failingUrl)) {
            controller.nextState = WebSearchController.STATE_SUCCESS;
            controller.stateHandler.sendEmptyMessage(0);
            controller.cancelTimeout();
        }
    }
}
