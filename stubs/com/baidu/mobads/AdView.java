/*
 * A plain stand-in for the Baidu ad SDK (com.baidu.mobads), written from its callers in the ad
 * library; the SDK itself is not rebuilt. A Baidu banner view for one ad placement. The stand-in
 * has no ad server to ask, so once attached it answers as the SDK does when no ad is to be had:
 * onAdFailed, posted to the UI thread.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private final String adPlaceId;
    private AdViewListener listener;

    public AdView(Context context, String adPlaceId) {
        super(context);
        this.adPlaceId = adPlaceId;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad for placement " + adPlaceId);
            }
        });
    }
}
