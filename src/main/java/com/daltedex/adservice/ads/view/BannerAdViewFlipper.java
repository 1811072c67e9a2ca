/*
 * Rotates banner ad views on a timer, each banner's tag giving in seconds how long it stays before
 * the next flip. The constructor adds every banner and calls sendShowMessage and showAdImage on
 * the first. With two or more banners it starts the cycle: scheduleNext posts a FlipRunnable, that
 * runnable sends MSG_SHOW_NEXT to a FlipHandler, and the handler calls showNext, which flips and
 * schedules again. Each in-animation end does the same show calls for the incoming banner, at most
 * once per banner until a detach resets shownCount.
 */
package com.daltedex.adservice.ads.view;

import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.ResourceHelper;

import java.util.List;

class BannerAdViewFlipper extends ViewFlipper implements Animation.AnimationListener {
    public static final String TAG = "BannerAdViewFlipper";


    private static final int MILLIS_PER_SECOND = 1000;

    /**
     * FlipRunnable sends MSG_SHOW_NEXT, and FlipHandler maps each of these codes to showNext or
     * showPrevious.
     */
    static final int MSG_SHOW_NEXT = 100;
    static final int MSG_SHOW_PREVIOUS = 101;


    /**
     * Must hold BannerAdItemView items in display order, since list indexes are used as child
     * indexes of the flipper.
     */
    private List banners;


    /**
     * The handler is bound to the constructing thread's Looper, so the flipper must be built on a
     * Looper thread, and flips run there.
     */
    Handler handler = new FlipHandler(this);
    /**
     * Banners shown since setup or the last detach; once it reaches banners.size() no further show
     * calls are made.
     */
    private int shownCount;

    public BannerAdViewFlipper(Context context, List bannerItemViews) {
        super(context);

        banners = bannerItemViews;

        setupBanners();

        int inAnimId = ResourceHelper.getAnimId(getContext(), "daltedex_banner_in_anim");

        int outAnimId = ResourceHelper.getAnimId(getContext(), "daltedex_banner_out_anim");

        Animation inAnim = AnimationUtils.loadAnimation(getContext(), inAnimId);
        Animation outAnim = AnimationUtils.loadAnimation(getContext(), outAnimId);
        setInAnimation(inAnim);
        setOutAnimation(outAnim);
        // Only the in-animation is listened to, so each flip calls onAnimationEnd once, for the
        // incoming banner.
        getInAnimation().setAnimationListener(this);
    }


    private void setupBanners() {
        for (BannerAdItemView bannerItemView : (List<BannerAdItemView>) banners) {
            addView(bannerItemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }


        // The list must hold at least one banner, or get(0) throws; no listener is attached yet,
        // so the first banner is counted here.
        BannerAdItemView firstBanner = (BannerAdItemView) banners.get(0);
        firstBanner.sendShowMessage();
        firstBanner.showAdImage(null, null);
        shownCount++;

        // The tag must be an Integer number of seconds, because it is unboxed here.
        int initDelay = (int) firstBanner.getTag();
        AdLog.debug(TAG, String.format("First gap time is %d", initDelay));
        if (banners.size() > 1) {

            scheduleNext(initDelay);
        } else {
            AdLog.debug(TAG, "only one banner, stop post message to mHandler");
        }
    }

    private void scheduleNext(int delay) {
        AdLog.debug(TAG, String.format("post delay time %d", delay));
        // Seconds to milliseconds: a tag of 5 posts the runnable 5000 ms later.
        handler.postDelayed(new FlipRunnable(this), delay * MILLIS_PER_SECOND);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // With 3 banners, setup counts 1 and the next two flips reach 3, so later rounds of the
        // loop make no show calls.
        if (shownCount < banners.size()) {
            int index = getDisplayedChild();
            AdItemView bannerItemView = (AdItemView) banners.get(index);
            bannerItemView.sendShowMessage();

            bannerItemView.showAdImage(null, null);
            shownCount++;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Back after a detach (the count is reset only there): the cycle goes on from the banner shown.
        if (shownCount == 0 && banners.size() > 1) {
            scheduleNext((int) getCurrentView().getTag());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending flips so no callback reaches a detached view; attaching again restarts
        // them. The count reset lets shows be reported again.
        handler.removeCallbacksAndMessages(null);
        shownCount = 0;
    }

    /**
     * Also cancels pending flips, so no timer fires against an emptied flipper.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showNext() {
        super.showNext();
        int nextDelay = (int) getCurrentView().getTag();
        AdLog.debug(TAG, String.format("next gap time is %d", nextDelay));
        scheduleNext(nextDelay);
    }

    /**
     * Unlike showNext, this schedules no further flip.
     */
    @Override
    public void showPrevious() {
        super.showPrevious();
    }
}
