/*
 * Shows a single-image banner ad from a Davinci entity and sends its tracking requests. initAdData
 * builds a BannerImageView that fills the whole view from the first image URL. showAdImage starts
 * visibility detection with the ad's id, display time and material size. reportShowMonitors sends
 * the exposure monitor URLs once, guarded by the detected flag, and reportClickMonitors sends
 * every click monitor URL. The inherited data field is cast to Davinci throughout, so it must hold
 * one before these calls.
 */
package com.daltedex.adservice.ads.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.daltedex.adservice.ads.AdVisibilityDetector;
import com.daltedex.adservice.ads.NetworkUtil;
import com.daltedex.adservice.ads.entity.Davinci;
import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.ImageManager;
import com.daltedex.adservice.util.UrlBuilder;
import com.daltedex.adservice.web.WebSearchTransformStat;

import java.util.HashMap;
import java.util.List;

public class BannerAdItemView extends AdItemView {
    /**
     * Every constructor sets the same value; the log calls below pass the literal instead.
     */
    private final String TAG;

    public BannerAdItemView(Context context) {
        super(context);
        TAG = "ImageAdItem";
    }

    public BannerAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TAG = "ImageAdItem";
    }

    public BannerAdItemView(Context context, Davinci dv, Handler handler) {
        super(context, dv,null,handler);
        TAG = "ImageAdItem";
    }

    public BannerAdItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        TAG = "ImageAdItem";
    }

    @Override
    public void onImageResult(int result, VolleyError error) {
        // Forwards the result code as the message what before logging. A null error only skips the
        // log.
        sendMessageWhat(result);
        if (error != null) {
            AdLog.error("ImageAdItem", "AbsAdItem fail in receiving ad : " + error.toString());
        }
    }

    @Override
    public void loadAdContent(long tsout, int closeType, String src, String tu) {

    }

    /**
     * The image list must hold at least one URL, because get(0) is read. If the loader lookup
     * throws, the stack trace is printed and loadImage gets a null loader.
     */
    protected void addImageView(Davinci dv, Integer adExpId) {
        BannerImageView banner = new BannerImageView(getContext(), this);
        List images = dv.getImg_src();
        ImageLoader loader = null;
        try {
            loader = ImageManager.getInstance().getLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
        banner.loadImage((String) images.get(0), loader);
        banner.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void reportShowMonitors(Integer replaceFlag) {
        // Does its work at most once while the detected flag stays set, since the flag is set
        // after all URLs go out.
        if (!isDetected()) {
            int startUrl = 0;
            // A non-null, non-zero replaceFlag marks a failed show. The first monitor URL is sent
            // with show=0 and err=<flag> appended, and the loop then starts at index 1 so that URL
            // is not also sent plain. Example: flag 3 with two URLs sends url0 with show=0 and
            // err=3, then url1 unchanged.
            if (!(replaceFlag == null || replaceFlag.intValue() == 0)) {
                HashMap params = new HashMap();
                params.put("show", "0");
                params.put("err", Integer.toString(replaceFlag.intValue()));
                String src = UrlBuilder.appendParams((String) ((Davinci) data).getEdMonitorUrls().get(0), params);
                NetworkUtil.reportTransform(src);
                AdLog.debug("ImageAdItem", "ed monitor fail url: " + src);
                startUrl = 1;
            }
            for (int i = startUrl; i < ((Davinci) data).getEdMonitorUrls().size(); i++) {
                String url = (String) ((Davinci) data).getEdMonitorUrls().get(i);
                NetworkUtil.reportTransform(url);
                AdLog.debug("ImageAdItem", "ed monitor success url: " + url);
            }
            setDetected(true);
        }
    }

    @Override
    protected void initAdData(Object adObject, Integer adExpId) {
        Davinci dv = (Davinci) adObject;
        addImageView(dv, adExpId);
    }

    @Override
    public void showAdImage(String expId, String adSlotID) {
        // Hands this view to the detector as the target, with the ad id, display time, and
        // material height and width.
        AdVisibilityDetector.startDetect(this,((Davinci) data).getAdid(),((Davinci) data).getDisplay_time(),
                ((Davinci) data).getMaterial_height(),
                ((Davinci) data).getMaterial_width());

    }

    @Override
    protected void openWebPage(String s, String adId, String slotId, String url, int titleBarLayoutId, String backButtonResName, String titleResName, String closeButtonResName) {
        // The channel is set on the shared stat instance, so it has to be set before the
        // superclass opens the page.
        String channel = "http://stats.example/ad/transform?";
        WebSearchTransformStat.getInstance().setChannel(channel);
        super.openWebPage(s, adId, slotId, url, titleBarLayoutId, backButtonResName, titleResName, closeButtonResName);
    }


    @Override
    public void reportClickMonitors() {
        List clkUrls = ((Davinci) data).getClkMonitorUrls();
        // A null or empty click list sends nothing.
        if (clkUrls != null && clkUrls.size() != 0) {
            int size = clkUrls.size();
            for (int i = 0; i < size; i++) {
                NetworkUtil.reportTransform((String) clkUrls.get(i));
            }
        }
    }

    @Override
    protected void sendShowMessage() {
        super.sendShowMessage();
        // The exposure report carries enabled as it was before this call; the flag is then set, so
        // the first report gets its earlier value and later ones get true.
        NetworkUtil.reportExposure(Integer.toString(1), getExpId(), Integer.valueOf(getRank()), getAdSlotId(), enabled);
        enabled = true;
    }
}
