/*
 * Arms the double-press back confirmation again when WebSearchUi.exitWithConfirm posts it two
 * seconds after the first press.
 */
package com.daltedex.adservice.web;

class SetBackConfirmRunnable implements Runnable {

    final WebSearchUi webSearchUi;

    SetBackConfirmRunnable(WebSearchUi webSearchUi) {
        this.webSearchUi = webSearchUi;
    }

    @Override
    public void run() {
        webSearchUi.backConfirmPending = true;
    }
}
