/*
 * Base view for one ad item inside an ad layout. It holds the ad's data object, slot id,
 * experiment id and rank, and reports to the owning layout by posting messages to the Handler it
 * was given, each carrying the item itself as msg.obj. Subclasses load and draw the ad, report
 * show and click monitors, and react to clicks through onViewClicked, which every click reaches
 * via onClick. While controlOnShowBySelf stays true, the item announces its own display each time
 * its window turns visible; a parent can turn that off and drive display reporting itself.
 */
package com.daltedex.adservice.ads.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.daltedex.adservice.util.ActionBarHelper;
import com.daltedex.adservice.util.ApkDownloader;
import com.daltedex.adservice.util.UrlBuilder;
import com.daltedex.adservice.web.CTWebPageActivity;
import com.daltedex.adservice.web.WebSearchTransformStat;
import com.daltedex.adservice.web.WebSearchUi;

public abstract class AdItemView extends RelativeLayout
        implements ImageResultCallback, View.OnClickListener {

    /**
     * Stays null after the Context-only, AttributeSet and adType-only constructors. setHandler
     * must be called before any send method, since each of them starts with
     * handler.obtainMessage().
     */
    protected Handler handler;
    private boolean detected;
    protected Object data;
    private String adSlotId;
    private String expId;
    /**
     * Starts at 1; layouts that hold several items, such as BannerAdView, set it to the item's
     * 1-based position.
     */
    private int rank = 1;
    // 标志是否由自身在onWindowVisibilityChanged时发送展示消息
    private boolean controlOnShowBySelf = true;
    protected boolean enabled; 

    public AdItemView(Context context) {
        super(context);
    }

    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdItemView(Context context, Object data, Handler handler) {
        super(context);
        this.data = data;
        this.handler = handler;
    }

    /**
     * initAdData runs while this constructor is still in progress, so a subclass override sees its
     * own fields before their initializers have run.
     */
    public AdItemView(Context context, Object data, Integer adType, Handler handler) {
        super(context);
        this.data = data;
        this.handler = handler;
        initAdData(data, adType);
    }

    public AdItemView(Context context, Integer adType) {
        super(context);
        initAdData(null, adType);
    }

    /**
     * Reports a valid display: the receiver gets this item as obj and the caller's value in arg1,
     * under MESSAGE_ON_VALID_SHOW.
     */
    public void sendMessageWithArg(int arg) {
        Message msg = handler.obtainMessage();
        msg.obj = this;
        msg.arg1 = arg;
        msg.what = AbsAdLayout.MESSAGE_ON_VALID_SHOW;
        handler.sendMessage(msg);
    }

    public abstract void loadAdContent(long tsout, int closeType, String s, String tu);

    protected void onViewClicked(View v) {

    }

    public abstract void reportShowMonitors(Integer detectResult);

    protected abstract void initAdData(Object adData, Integer adType);

    public abstract void showAdImage(String expId, String adSlotId);

    protected void openDownload(String s, String adId, String packageName, String url) {
        new ApkDownloader(getContext().getApplicationContext(), s, adId, packageName).download(url, getContext());
    }

    /**
     * The title-bar layout id and the three resource names go into static fields shared by all
     * callers, so each call replaces the previous call's values. Those fields and the ad tracking
     * parameters are all set before the activity is started.
     */
    protected void openWebPage(String s, String adId, String slotId, String url, int titleBarLayoutId, String backButtonResName, String titleResName, String closeButtonResName) {
        Intent intent = new Intent(getContext(), CTWebPageActivity.class);
        intent.putExtra("EXTRA_URL_STRING", url);
        ActionBarHelper.titleBarLayoutId = titleBarLayoutId;
        WebSearchUi.backButtonResName = backButtonResName;
        WebSearchUi.titleResName = titleResName;
        WebSearchUi.closeButtonResName = closeButtonResName;
        WebSearchTransformStat.getInstance().setParams(UrlBuilder.buildAdParams(s, adId, slotId));
        getContext().startActivity(intent);
    }

    public boolean isDetected() {
        return detected;
    }

    public abstract void reportClickMonitors();

    /**
     * Unlike sendMessageWithArg, arg1 is fixed at 1 and the message code comes from the caller.
     */
    protected void sendMessageWhat(int what) {
        Message msg = handler.obtainMessage();
        msg.obj = this;
        msg.what = what;
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    protected void sendShowMessage() {
        Message msg = handler.obtainMessage();
        msg.obj = this;
        msg.what = AbsAdLayout.MESSAGE_ON_SHOW;
        handler.sendMessage(msg);
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    protected Object getData() {
        return data;
    }

    public String getExpId() {
        return expId;
    }

    public int getRank() {
        return rank;
    }

    @Override
    public void onClick(View v) {
        onViewClicked(v);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // This fires on every change to VISIBLE, so a window that is hidden and shown again
        // reports the show once more.
        if (controlOnShowBySelf && visibility == VISIBLE) {
            sendShowMessage();
        }
    }

    public void setAdSlotId(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    public void setControlOnShowBySelf(boolean controlOnShowBySelf) {
        this.controlOnShowBySelf = controlOnShowBySelf;
    }

    public void setData(Object data) {
        this.data = data;
        // the exposure flag belongs to the ad shown: a recycled view starts over with its next ad
        enabled = false;
    }

    public void setDetected(boolean detected) {
        this.detected = detected;
    }

    public void setExpId(String expId) {
        this.expId = expId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
