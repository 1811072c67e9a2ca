/*
 * ViewPager with swiping turned off by default. While swipeEnabled is false, it neither intercepts
 * nor handles touches, so touches reach the page contents and no drag changes pages.
 * setSwipeEnabled(true) restores normal swiping; ViewPager's setCurrentItem still changes pages
 * either way.
 */
package com.daltedex.adservice.web;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WebSearchViewPager extends ViewPager {
    private boolean swipeEnabled = false;

    public WebSearchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebSearchViewPager(Context context) {
        super(context);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to child views, such as the web page.
        return swipeEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled ? super.onTouchEvent(event) : false;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }
}
