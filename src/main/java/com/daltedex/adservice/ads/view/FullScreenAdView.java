/*
 * Full-screen ad layout that renders only the first ad entry, as one BannerAdItemView filling the
 * layout, and shows the image once it has loaded. The item keeps its default self-reporting of
 * display. On a click, the layout logs the position, reports show monitors, runs the base click
 * handling, notifies the listener and reports the item's rank.
 */
package com.daltedex.adservice.ads.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.daltedex.adservice.ads.AdReporter;
import com.daltedex.adservice.ads.entity.Davinci;
import com.daltedex.adservice.ads.presenter.Presenter.RequestAdType;
import com.daltedex.adservice.util.AdLog;

import java.util.List;

public class FullScreenAdView extends AbsAdLayout {

    private final static String TAG = "FullScreenAdView";

    public FullScreenAdView(Context context) {
        super(context);
        init();
    }
    public FullScreenAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public FullScreenAdView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        mRequestAdType = RequestAdType.TYPE_SPLASH;
    }

    @Override
    protected void onChildClick(AbsAdLayout parentLayout, AdItemView adItemView,
            Davinci davinci,int rawX,int rawY) {

        AdLog.debug(TAG, String.format("on click position :  x : %d y : %d", rawX, rawY));
        // Show monitors go out with a null detect result before the base click handling runs.
        adItemView.reportShowMonitors(null);
        super.onChildClick(parentLayout, adItemView, davinci, rawX, rawY);

        if (mAdStateListener != null) {
            mAdStateListener.onClick();
        }
        AdReporter.reportRank(Integer.toString(1), adItemView.getRank(), mAdSlotId);
    }

    @Override
    protected void onLoadAdImageSuccess(Message msg) {
        super.onLoadAdImageSuccess(msg);
        AdItemView adItemView = (AdItemView) msg.obj;
        // The item comes from msg.obj, and both ids are passed as null.
        adItemView.showAdImage(null, null);
    }

    @Override
    public void render(List davinci, List newsList, String sid, int expId) {
        super.render(davinci, newsList, sid, expId);
        // Needs at least one entry, since an empty list throws IndexOutOfBoundsException. Entries
        // past the first are ignored, and the item's rank stays at 1.
        BannerAdItemView adItemView = new BannerAdItemView(getContext(), (Davinci) davinci.get(0), mChildMessageHandler);
        adItemView.setAdSlotId(mAdSlotId);
        adItemView.setExpId(Integer.toString(expId));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(adItemView, lp);
    }
}
