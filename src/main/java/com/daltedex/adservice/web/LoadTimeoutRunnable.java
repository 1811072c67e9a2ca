/*
 * UI-thread half of the load timeout: records the current page URL as failing, stops the web view,
 * marks it failed and asks the state handler for the load-failed error view.
 */
package com.daltedex.adservice.web;

class LoadTimeoutRunnable implements Runnable {
    final TimeoutTask timerTask;

    LoadTimeoutRunnable(TimeoutTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        // onDestroy sets webView to null, so a timeout that arrives after the controller is
        // destroyed does nothing.
        if (timerTask.fragment.webView != null) {
            timerTask.fragment.failingUrl = timerTask.fragment.pageUrl;
            timerTask.fragment.webView.stopLoading();
            timerTask.fragment.webView.setLoadFailed(true);
            timerTask.fragment.nextState = WebSearchController.STATE_ERROR;
            timerTask.fragment.errorType = WebSearchController.ERROR_LOAD_FAILED;
            timerTask.fragment.stateHandler.sendEmptyMessage(0);
        }
    }
}
