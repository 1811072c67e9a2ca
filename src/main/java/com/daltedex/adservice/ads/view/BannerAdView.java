/*
 * Banner ad layout that turns each ad entry from render into an item view, rotates the items in a
 * BannerAdViewFlipper and overlays a close button in the top-right corner. The item views leave
 * display reporting to the layout. On a click, the layout logs the position, reports show
 * monitors, runs the base click handling, notifies the listener and reports the item's rank.
 */
package com.daltedex.adservice.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltedex.adservice.ads.AdReporter;
import com.daltedex.adservice.ads.entity.Davinci;
import com.daltedex.adservice.ads.presenter.Presenter.RequestAdType;
import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class BannerAdView extends AbsAdLayout {

    public static final String TAG = "BannerAdView";

    BannerAdViewFlipper mBannerAdViewFlipper;
    private int closeImageResId;
    private int closeDimension;

    public BannerAdView(Context context) {
        super(context);
        init();
    }
    public BannerAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public BannerAdView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        mRequestAdType = RequestAdType.TYPE_BANNER;
        // The drawable and the dimension are looked up by resource name at construction. The
        // dimension is cut to whole pixels and used for both the width and height of the close
        // button.
        closeImageResId = ResourceHelper.getDrawableId(getContext(), "daltedex_close_banner");
        int closeRes = ResourceHelper.getDimenId(getContext(), "daltedex_banner_close_dimension");
        closeDimension = (int) getContext().getResources().getDimension(closeRes);
    }

    @Override
    protected View getChild(int index) {
        return mBannerAdViewFlipper.getChildAt(index);
    }

    @Override
    protected int getChildNum() {
        // Returns 0 until render has created the flipper; getChild has no such check and needs
        // render to have run first.
        return mBannerAdViewFlipper == null ? 0 : mBannerAdViewFlipper.getChildCount();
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
    public void render(List davinci, List newsList, String sid, int expId) {
        super.render(davinci, newsList, sid, expId);

        List<AdItemView> adItems = new ArrayList<>();
        for (int num = 0, size = davinci.size(); num < size; num++) {
            Davinci latestAd = (Davinci) davinci.get(num);
            // Rank is the 1-based position, so the first ad is rank 1. The tag holds the entry's
            // display time, and controlOnShowBySelf is turned off so visibility changes do not
            // send show messages.
            BannerAdItemView adItemView = new BannerAdItemView(getContext(), latestAd, mChildMessageHandler);
            adItemView.setAdSlotId(mAdSlotId);
            adItemView.setExpId(Integer.toString(expId));
            adItemView.setTag(latestAd.getDisplay_time());
            adItemView.setRank(num + 1);
            adItemView.setControlOnShowBySelf(false);
            adItems.add(adItemView);
        }

        mBannerAdViewFlipper = new BannerAdViewFlipper(getContext(), adItems);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mBannerAdViewFlipper, lp);
        setVisibility(VISIBLE);

        // Added after the flipper, so it is drawn above it; the background colour has zero alpha,
        // so only the image shows.
        ImageView closeImageView = new ImageView(getContext());
        closeImageView.setImageResource(closeImageResId);
        closeImageView.setBackgroundColor(Color.parseColor("#00ffffff"));
        closeImageView.setOnClickListener(new BannerCloseListener(this));
        lp = new RelativeLayout.LayoutParams(closeDimension, closeDimension);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        addView(closeImageView, lp);
    }


}
