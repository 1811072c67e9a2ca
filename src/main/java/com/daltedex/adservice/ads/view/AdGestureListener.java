/*
 * Gesture listener for AbsAdLayout that acts only on single taps. It records the tap point on the
 * layout, finds the topmost visible child under it, and hands that child and its data to
 * onChildClick; every other gesture returns false or does nothing.
 */
package com.daltedex.adservice.ads.view;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.adservice.ads.entity.Davinci;
import com.daltedex.adservice.util.AdLog;

class AdGestureListener implements GestureDetector.OnGestureListener {

    final AbsAdLayout adLayout;

    AdGestureListener(AbsAdLayout adLayout) {
        this.adLayout = adLayout;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        adLayout.mClickX = (int) e.getX();
        adLayout.mClickY = (int) e.getY();
        int idx =
                childIndexAt((int) e.getX(), (int) e.getY());

        if (idx != -1) {
            // A child that is not an AdItemView, or data that is not a Davinci, throws here; the
            // exception is logged and the tap is ignored.
            try {
                AdItemView child = (AdItemView) adLayout.getChild(idx);
                adLayout.onChildClick(adLayout, child,
                        (Davinci) child.getData(), adLayout.mClickX, adLayout.mClickY);
            } catch (Exception e2) {
                AdLog.logException(e2);
            }
        }

        return false;
    }

    /**
     * Walks the children from last to first, so the child drawn on top wins where hit rects
     * overlap. Event coordinates are relative to the layout and getHitRect uses the same parent
     * coordinates, so they compare directly; returns -1 when nothing is hit.
     */
    public int childIndexAt(int x, int y) {
        Rect mTouchFrame = adLayout.mTouchFrame;
        if (mTouchFrame == null) {
            adLayout.mTouchFrame = new Rect();
            mTouchFrame = adLayout.mTouchFrame;
        }

        for (int i = adLayout.getChildNum() - 1; i >= 0; i--) {
            View v = adLayout.getChild(i);

            if (v.getVisibility() == View.VISIBLE) {
                v.getHitRect(mTouchFrame);
                if (mTouchFrame.contains(x, y)) {
                    return i;
                }
            }
        }

        return -1;
    }
}
