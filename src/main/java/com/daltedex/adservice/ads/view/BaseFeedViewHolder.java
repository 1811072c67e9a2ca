/*
 * Holds the text views that every feed layout shares: title, two tag views, source and time, each
 * looked up by resource name through the adapter's context. adId is set on each bind and is read
 * by the adapter when the row is attached, so that exposure fires once per ad id.
 */
package com.daltedex.adservice.ads.view;

import android.view.View;
import android.widget.TextView;

import com.daltedex.adservice.util.ResourceHelper;

public class BaseFeedViewHolder extends FeedViewHolder {
    public String adId;
    final FeedsAdapter adapter;
    public final TextView sourceView;
    public final TextView timeView;
    public final TextView[] tagViews;
    public final TextView titleView;

    public BaseFeedViewHolder(FeedsAdapter adapt, View view) {
        super(view);
        adapter = adapt;
        titleView = (TextView) view.findViewById(ResourceHelper.getViewId(adapt.context, "tv_title_layout"));
        // Two slots; bindCommonFields shows one per tag and hides the rest.
        tagViews = new TextView[2];
        tagViews[0] = (TextView) view.findViewById(ResourceHelper.getViewId(adapt.context, "tv_tag1"));
        tagViews[1] = (TextView) view.findViewById(ResourceHelper.getViewId(adapt.context, "tv_tag2"));
        sourceView = (TextView) view.findViewById(ResourceHelper.getViewId(adapt.context, "tv_source"));
        timeView = (TextView) view.findViewById(ResourceHelper.getViewId(adapt.context, "tv_time"));
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
