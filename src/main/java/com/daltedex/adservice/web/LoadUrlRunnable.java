/*
 * Loads url into the controller's WebView, sending local URLs through loadLocalUrl and all others
 * to loadUrl. It then marks the state as loading and posts message 0. When webView is null,
 * nothing happens at all.
 */
package com.daltedex.adservice.web;

class LoadUrlRunnable implements Runnable {

    final WebSearchController controller;
    final String url;

    LoadUrlRunnable(WebSearchController controller, String url) {
        this.controller = controller;
        this.url = url;
    }

    @Override
    public void run() {
        if (controller.webView != null) {
            if (controller.isLocalUrl(url)) {
                controller.loadLocalUrl(url);
            } else {
                if (controller.webView != null) {
                    controller.webView.loadUrl(url);
                }
            }
            // Either way, nextState resets to 0 (loading) and the UI handler is told to redraw.
            controller.nextState = WebSearchController.STATE_LOADING;
            controller.stateHandler.sendEmptyMessage(0);
        }
    }

}
