/*
 * Touch listener, attached only on API 10, that requests focus for the touched view on press and
 * release if it lacks focus. Returning false leaves every touch to the view's own handling.
 */
package com.daltedex.adservice.web;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener implements View.OnTouchListener {
    final WebSearchController fragment;

    TouchFocusListener(WebSearchController fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        return false;
    }
}
