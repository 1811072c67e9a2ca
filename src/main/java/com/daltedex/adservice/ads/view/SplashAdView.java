/*
 * Splash ad layout that adds a dismissal timer and a countdown display to the full-screen ad. Once
 * the image loads, an ACTION_DISMISS message is queued on mCallbackHandler for 5 seconds later and
 * a CountDownTask is scheduled every second. A failed activation or a failed image load dismisses
 * at once, and a failed ad load calls the listener's onDismissed directly. render must run before
 * the image-load callback, since it creates the executor that callback uses; detaching from the
 * window clears pending messages and stops the executor.
 */
package com.daltedex.adservice.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.adservice.ads.ISplashAdStateListener;
import com.daltedex.adservice.ads.entity.Davinci;
import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.ResourceHelper;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SplashAdView extends FullScreenAdView {

    final static int ACTION_DISMISS = 1;
    final static int ACTION_COUNTDOWN = 2;
    private final int COUNTDOWN_INTERVAL = 1;
    private final int mCountDelay = 0;
    final Handler mCallbackHandler = new SplashAdHandler(this);
    private String[] countdownRes = new String[] {"daltedex_countdown1", "daltedex_countdown2", "daltedex_countdown3"}; // 计时器数字按View宽度乘上0.06
    private int[] countdownResId;
    ScheduledExecutorService mExecutor;

    TextView mCountDownTextView;

    public SplashAdView(Context context) {
        super(context);
        init();
    }

    public SplashAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public SplashAdView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        int len = countdownRes.length;
        countdownResId = new int[len];
        // Drawable ids are resolved by name once, in the same order as countdownRes.
        for (int i = 0; i < len; ++i) {
            countdownResId[i] = ResourceHelper.getDrawableId(getContext(), countdownRes[i]);
        }
    }

    @Override
    protected void onActivateFail() {
        super.onActivateFail();
        mCallbackHandler.sendEmptyMessage(ACTION_DISMISS);
    }

    @Override
    protected void onChildClick(AbsAdLayout parentLayout, AdItemView adItemView,
            Davinci davinci,int rawX,int rawY) {
        super.onChildClick(parentLayout, adItemView, davinci, rawX, rawY);
        // The dismissal is posted 50 ms after the click. When interaction_type is 1, every pending
        // message and callback on mCallbackHandler is also dropped, which cancels the queued
        // 5-second dismissal.
        mChildMessageHandler.postDelayed(new DelayedDismissTask(this), 50);
        if (davinci.getInteraction_type() == 1) {
            AdLog.error(SplashAdView.class.getSimpleName(), "remove mCallbackHandler post delay");
            mCallbackHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLog.error(SplashAdView.class.getSimpleName(), "detached from window");
        mCallbackHandler.removeCallbacksAndMessages(null);
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    @Override
    protected void onLoadAdFail() {
        super.onLoadAdFail();
        // The listener must implement ISplashAdStateListener, or the cast throws
        // ClassCastException.
        if (mAdStateListener != null) {
            ((ISplashAdStateListener) mAdStateListener).onDismissed();
        }
    }

    @Override
    protected void onLoadAdImageFail(Message msg) {
        super.onLoadAdImageFail(msg);
        mCallbackHandler.sendEmptyMessage(ACTION_DISMISS);
    }

    @Override
    protected void onLoadAdImageSuccess(Message msg) {
        super.onLoadAdImageSuccess(msg);
        int countdown = 5;
        // (0 + 5) * 1000 gives 5000 ms until dismissal; the countdown task starts at once and then
        // runs every second.
        mCallbackHandler.sendEmptyMessageDelayed(ACTION_DISMISS, (mCountDelay + countdown) * 1000);
        if (!mExecutor.isShutdown()) {
            mExecutor.scheduleAtFixedRate(new CountDownTask(this), 0, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onThirdPartyAdDismiss() {
        // Third-party ads dismiss through the same listener callback as a failed load.
        if (mAdStateListener != null) {
            ((ISplashAdStateListener) mAdStateListener).onDismissed();
        }
    }

    @Override
    public void render(List davinci, List newsList, String sid, int expId) {
        super.render(davinci, newsList, sid, expId);
        // The box is 6% of the current width on both sides: a width of 1080 gives 64 px. Before
        // layout getWidth() returns 0, so the box then has no size.
        int timerWidth = (int) (getWidth() * .06f);
        mCountDownTextView = new TextView(getContext());
        mCountDownTextView.setVisibility(GONE);
        mCountDownTextView.setBackgroundColor(Color.argb(100, 127, 127, 127));
        mCountDownTextView.setTextColor(Color.rgb(211, 211, 211));
        mCountDownTextView.setGravity(Gravity.CENTER);
        mCountDownTextView.setTextSize(20);
        Typeface mFontFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/led.ttf");
        mCountDownTextView.setTypeface(mFontFace);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(timerWidth, timerWidth);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.rightMargin = 20;
        lp.topMargin = 20;
        addView(mCountDownTextView, lp);
        // A new executor is made on each render; onLoadAdImageSuccess and onDetachedFromWindow use
        // whichever one is current.
        mExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void show() {
        super.show();
    }
}
