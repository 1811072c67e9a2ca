package com.daltedex.adservice.web;

import android.text.TextUtils;

class WebSearchLoadListener implements UrlSelectListener {
    final WebSearchController fragment;

    WebSearchLoadListener(WebSearchController fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUrlSelected(String first) {
        int prev = fragment.progressBar.getLayoutParams().width;
        if (prev > 0 && TextUtils.isEmpty(fragment.failingUrl)) {
            fragment.nextState = WebSearchController.STATE_SUCCESS;
            fragment.stateHandler.sendEmptyMessage(0);
            fragment.cancelTimeout();
        }
    }
}
