/*
 * Long-press handler for the web view that reports every long click as consumed, so no default
 * long-press action follows.
 */
package com.daltedex.adservice.web;

import android.view.View;

class ConsumeLongClickListener implements View.OnLongClickListener {
    final WebSearchController fragment;

    ConsumeLongClickListener(WebSearchController fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
