/*
 * Feed row that shows either an ad (type 1) or a news item (any other type) from a Davinci entity
 * and sends the matching tracking requests. For ads, showAdImage sends the exposure report and
 * sendShowMessage forwards the show messages. For news, setTsin records when the row appeared.
 * loadAdContent later reports the dwell window and clears the start time, so one appearance is
 * reported once. The data field is cast to Davinci, so it must be set before these methods run.
 */
package com.daltedex.adservice.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.daltedex.adservice.ads.NetworkUtil;
import com.daltedex.adservice.ads.entity.Davinci;
import com.daltedex.adservice.util.UrlBuilder;
import com.daltedex.adservice.web.WebSearchTransformStat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FeedsItemView extends AdItemView {
    public static final String TAG = "FeedsItem";
    public static final int TYPE_AD = 1;
    public static final int TYPE_NEWS = 2;
    /**
     * Start of the current news appearance in milliseconds; zero means none is pending, which
     * suppresses the dwell report.
     */
    private long impressionStartTime;

    public FeedsItemView(Context context) {
        super(context);
    }

    public FeedsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedsItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public FeedsItemView(Context context, int layoutId) {
        super(context, Integer.valueOf(layoutId));
    }

    private void resetImpressionTime() {
        impressionStartTime = 0L;
    }

    @Override
    public void onImageResult(int result, VolleyError error) {

    }

    @Override
    public void loadAdContent(long tsout, int closeType, String src, String tu) {
        // Reports only for news entries that have a start time and a non-zero tsout. Example: tsin
        // 1000, tsout 6000 and close type 3 append type=2, s, ctid (the ad id), tsin=1000,
        // tsout=6000, closetype=3 and tu to the news transform URL; a null tu is sent as the text
        // null.
        if (impressionStartTime != 0 && tsout != 0 && ((Davinci)data).getType() != TYPE_AD) {
            HashMap ln = new HashMap();
            ln.put("type", String.valueOf(TYPE_NEWS));
            ln.put("s", src);
            ln.put("ctid", ((Davinci)data).getAdid());
            ln.put("tsin", String.valueOf(impressionStartTime));
            ln.put("tsout", String.valueOf(tsout));
            ln.put("closetype", String.valueOf(closeType));
            ln.put("tu", String.valueOf(tu));
            NetworkUtil.reportTransform(UrlBuilder.appendParams("http://stats.example/news/transform?", ln));
            resetImpressionTime();
        }
    }

    protected void addItemView(Davinci dv, Integer resId) {
        // Inflates the layout with no parent and adds it to fill this view; -1 is MATCH_PARENT.
        addView(LayoutInflater.from(getContext()).inflate(resId.intValue(), null), new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override
    public void reportShowMonitors(Integer errorCode) {
        // Sends every exposure monitor URL on each call, and the list must not be null.
        Iterator iterator = ((Davinci) data).getEdMonitorUrls().iterator();
        while (iterator.hasNext()) {
            NetworkUtil.reportTransform((String)iterator.next());
        }
    }

    @Override
    protected void initAdData(Object adObject, Integer resId) {
        Davinci dv = (Davinci) adObject;
        addItemView(dv, resId);
    }

    @Override
    public void showAdImage(String expId, String adSlotID) {
        // Monitor URLs go out for both ads and news. Only ads also send the exposure report, with
        // the earlier enabled value, and enabled is then set.
        reportShowMonitors((Integer)null);
        if (((Davinci)data).getType() == TYPE_AD) {
            NetworkUtil.reportExposure(Integer.toString(1), expId, Integer.valueOf(getRank()), adSlotID, enabled);
            enabled = true;
        }
    }

    @Override
    protected void openWebPage(String s, String adId, String slotId, String url, int titleBarLayoutId, String backButtonResName, String titleResName, String closeButtonResName) {
        // Chooses the stat channel by entry type before the superclass opens the page.
        String channel = ((Davinci)data).getType() == TYPE_AD ? "http://stats.example/ad/transform?" : "http://stats.example/news/transform?";
        WebSearchTransformStat.getInstance().setChannel(channel);
        super.openWebPage(s, adId, slotId, url, titleBarLayoutId, backButtonResName, titleResName, closeButtonResName);
    }

    @Override
    public void reportClickMonitors() {
        List clkUrls = ((Davinci)data).getClkMonitorUrls();
        if (clkUrls != null && clkUrls.size() != 0) {
            int size = clkUrls.size();
            for (int i = 0; i < size; i++) {
                NetworkUtil.reportTransform((String)clkUrls.get(i));
            }
        }
    }

    @Override
    public void sendShowMessage() {
        // News rows send no show message. Ads send the superclass show message and then a message
        // with argument 0.
        if (((Davinci)data).getType() == TYPE_AD) {
            super.sendShowMessage();
            super.sendMessageWithArg(0);
        }
    }

    public void setTsin(long time) {
        // Only news rows keep a start time, which matches the type check in loadAdContent.
        if (((Davinci)data).getType() != TYPE_AD) {
            impressionStartTime = time;
        }
    }
}
