/*
 * Decides whether an ad view is really on screen before a show is counted. startDetect posts a
 * DetectRunnable to a DetectHandler on the main looper. The runnable calls detectOnce, which
 * checks screen state, view visibility, covering by ancestors or later siblings, shown size and
 * app foreground, in that order, and returns the first failing RESULT_ code or RESULT_OK. The
 * runnable retries every RETRY_INTERVAL_MS until the check passes or its budget runs out, and the
 * handler then hands the final code to the AdItemView.
 */
package com.daltedex.adservice.ads;

import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.adservice.ads.view.AdItemView;
import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.AppInfoUtil;

public class AdVisibilityDetector {

    public static final int RESULT_OK = 0;

    /**
     * Failure codes are numbered in the order detectOnce tests them; RESULT_ABNORMAL_STATE means
     * every view check passed but the app was in the background.
     */
    public static final int RESULT_SCREEN_OFF = 1;
    public static final int RESULT_SCREEN_LOCKED = 2;
    public static final int RESULT_INVISIBLE = 3;
    public static final int RESULT_COVERED = 4;
    public static final int RESULT_TOO_SMALL = 5;
    public static final int RESULT_ABNORMAL_STATE = 6;

    /**
     * Delay between attempts; it is package-private so DetectRunnable can pass it to postDelayed.
     */
    static final int RETRY_INTERVAL_MS = 3000;
    /**
     * Share of the view's own area that later siblings may cover before the view counts as
     * covered; reaching exactly this share already counts, since the test is >=.
     */
    private static final double OVERLAP_RATIO = 0.5;

    private static final String TAG = "Detector";

    // Rectangles on the screen: the view and a sibling of one of its ancestors lie in different parents.
    private static double getOverlapArea(Rect subView, Rect brotherView) {
        int a2x = subView.left;
        int a2y = subView.top;
        int a2width = subView.width();
        int a2height = subView.height();

        int b2x = brotherView.left;
        int b2y = brotherView.top;
        int b2width = brotherView.width();
        int b2height = brotherView.height();

        // Intersection width is the two widths summed minus the span from the leftmost left edge
        // to the rightmost right edge. Example: lefts 0 and 60, widths 100 each, gives 200 - (160
        // - 0) = 40; separate rects give zero or less.
        int overlapWidth = a2width + b2width - (Math.max(a2x + a2width, b2x + b2width) - Math.min(a2x, b2x));
        int overlapHeight = a2height + b2height - (Math.max(a2y + a2height,b2y+b2height) - Math.min(a2y, b2y));
        // Returns 0 unless both extents are positive, so touching or separate rects add nothing.
        return overlapWidth > 0 && overlapHeight > 0 ? overlapWidth * overlapHeight : 0;
    }

    private static int indexOfChild(View child, ViewGroup parent) {
        // Linear scan by identity; it returns getChildCount() when the child is absent, which
        // makes the caller's sibling loop run zero times.
        int length = parent.getChildCount(), index = 0;
        while (index < length && parent.getChildAt(index) != child) index++;
        return index;
    }

    /**
     *
     * @param view 要检测的view
     * @see #isCovered(View)
     */
    public static void startDetect(AdItemView view, String adId, int displayCount, int height, int width) {
        // A view that reports it was already detected is not checked again.
        if(view.isDetected()) {
            AdLog.error(TAG, "ad has shown: " + adId);
            return;
        }
        AdLog.debug(TAG, String.format("adId : %s", adId));
        AdLog.debug(TAG, String.format("displayTime : %d", displayCount));
        AdLog.debug(TAG, String.format("height : %d", height));
        AdLog.debug(TAG, String.format("width : %d", width));

        // A new handler is made per call, bound to the main looper, so every detectOnce runs on
        // the UI thread where view state is read.
        DetectHandler handler = new DetectHandler(Looper.getMainLooper(), view);
        handler.post(new DetectRunnable(displayCount, adId, view, height, width,  handler));
    }

    private static boolean isOverlapTooLarge(double selfArea, double size) {
        // Ratio of accumulated covered area to the view's area; e.g. 5000 over 10000 gives 0.5,
        // which meets OVERLAP_RATIO and returns true.
        double ratio = size / selfArea;
        AdLog.debug(TAG, "————overlap size: " + size + " " + selfArea + " " + ratio);
        if (ratio >= OVERLAP_RATIO) {
            Log.e(TAG, "————overlap size more than overlap ratio");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断view当前是否可见
     */
    private static boolean isViewVisible(View view) {
        // Window focus is required, so another window taking focus, such as a dialog, makes the
        // view count as invisible even while it is drawn.
        if (!view.hasWindowFocus()) {
            return false;
        } else if (view.getVisibility() != View.VISIBLE) return false;
        // isShown also requires every ancestor to be VISIBLE.
        return view.isShown();
    }

    static int detectOnce(View view, int height, int width) {
        AdLog.error(TAG, "=====detect once start=====");

        // Screen-wide checks come first, and the first failure decides the code, so the view is
        // not examined while the screen is off or locked.
        if(!AppInfoUtil.isScreenOn()) {
            Log.e(TAG, "screen off");
            return RESULT_SCREEN_OFF;
        } else if(AppInfoUtil.isKeyguardLocked()) {
            Log.e(TAG, "screen locked");
            return RESULT_SCREEN_LOCKED;
        } else if (!isViewVisible(view)) {
            AdLog.error(TAG, "detect visibility: " + view.hasWindowFocus() + " " + view.getVisibility() + " " + view.isShown());
            return RESULT_INVISIBLE;
        }

        boolean covered = isCovered(view);
        AdLog.debug(TAG, "detect covered: " + covered);
        if (covered) {
            return RESULT_COVERED;
        }

        int actualHeight = view.getMeasuredHeight();
        int actualWidth = view.getMeasuredWidth();
        AdLog.debug(TAG, "detect actual size: " + actualHeight + " " + actualWidth);
        AdLog.debug(TAG, "detect size: " + height + " " + width);
        // Measured area must be at least half the expected height × width. Example: expected 100 ×
        // 200 = 20000, so a measured 80 × 100 = 8000 is below 10000 and gives RESULT_TOO_SMALL.
        if (actualHeight * actualWidth < height * width * 0.5) {
            Log.e(TAG,"show too small");
            return RESULT_TOO_SMALL;
        }

        // Foreground is checked last; a view that passes every layout check while the app is in
        // the background yields RESULT_ABNORMAL_STATE.
        boolean isInForeground = !AppInfoUtil.isAppInBackground();
        if (isInForeground) {
            AdLog.error(TAG, "=====detect once end=====");
            return RESULT_OK;
        } else {
            return RESULT_ABNORMAL_STATE;
        }
    }

    private static boolean isCovered(View view) {
        Rect clip = new Rect();
        // clip receives the part of the view left on screen after clipping by its ancestors; the
        // return value is false when none of it is visible.
        boolean visibleRect = view.getGlobalVisibleRect(clip);
        // A visible extent shorter than the measured size in either axis means an ancestor clips
        // the view, and it counts as covered at once, with no ratio applied.
        boolean fullHeight = clip.bottom - clip.top >= view.getMeasuredHeight();
        boolean fullWidth = clip.right - clip.left >= view.getMeasuredWidth();
        // View被部分遮挡？
        boolean result = !fullHeight || !fullWidth;
        // View被完全遮挡？
        result = result || !visibleRect;
        AdLog.debug(TAG, "————clip: " + visibleRect + " " + fullHeight + " " + fullWidth);
        AdLog.debug(TAG, "————measure: " + view.getMeasuredHeight() + " " + view.getMeasuredWidth());
        if(result) {
            AdLog.error(TAG, "————clipped by parents");
            return true;
        }

        double overlapArea = 0;

        // Walks from the view up through each ViewGroup ancestor; overlapArea is a running sum
        // over every level and is not reset per parent.
        View viewTemp = view;
        ViewGroup group = null;

        /*
         * 兄弟View的遮挡：
         * 逐级向上遍历父View，累计其后兄弟View的覆盖面积，如果覆盖面积超过自身View的面积一定比例（50%），则使View不可见
         */
        while(viewTemp.getParent() instanceof ViewGroup) {
            group = (ViewGroup) viewTemp.getParent();
            // Any ancestor that is not VISIBLE hides the view outright.
            if (group.getVisibility() != View.VISIBLE) {
                AdLog.error(TAG, "————parents invisible");
                return true;
            }
            // Only children after viewTemp are examined, since with the default drawing order
            // later children are drawn on top of it.
            int order = indexOfChild(viewTemp, group);

            for (int i = order + 1; i < group.getChildCount(); i++) {
                Rect clipSelf = new Rect();
                view.getGlobalVisibleRect(clipSelf);

                View brotherView = group.getChildAt(i);
                Rect clipBrotherView = new Rect();
                brotherView.getGlobalVisibleRect(clipBrotherView);

                // Siblings that are not VISIBLE or do not intersect add nothing; intersecting
                // areas are summed, so two siblings over the same region both count.
                if (brotherView.getVisibility() == View.VISIBLE && Rect.intersects(clipSelf,clipBrotherView)) {
                    overlapArea += getOverlapArea(clipSelf, clipBrotherView);
                    // The sum is compared against the view's getWidth() × getHeight() after each
                    // addition, so the walk stops as soon as the 50% bound is reached.
                    if (isOverlapTooLarge(view.getWidth() * view.getHeight() , overlapArea)) {
                        AdLog.error(TAG, "————clipped by brothers");
                        return true;
                    }
                }
            }
            // Steps up one level; the loop ends when the parent is not a ViewGroup.
            viewTemp = group;
        }
        return false;
    }

}
