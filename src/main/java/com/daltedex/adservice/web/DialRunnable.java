/*
 * Posted to the UI thread from the tel: branch of shouldOverrideUrlLoading; it reports the number
 * to controller.callPhone, then passes it to IntentHelper.dialPhone.
 */
package com.daltedex.adservice.web;

import com.daltedex.adservice.util.IntentHelper;

class DialRunnable implements Runnable {
    final PageWebViewClient outer;
    final String number;

    DialRunnable(PageWebViewClient outer, String number) {
        this.outer = outer;
        this.number = number;
    }

    @Override
    public void run() {
        outer.controller.callPhone(number);
        IntentHelper.dialPhone(outer.controller.getActivity(), number);
    }
}
