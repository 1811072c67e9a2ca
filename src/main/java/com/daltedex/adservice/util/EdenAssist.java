/*
 * Supplies AbsEdenAssist with its settings for this ad service: a fixed app name and channel code,
 * the context given at construction, a device identifier from Activator, debug mode off and HTTPS
 * on. Activation data passed to saveActive is forwarded to UsageRecorder with "adservice" as the
 * first argument, and input errors are only logged.
 */
package com.daltedex.adservice.util;

import android.content.Context;

import com.daltedex.eden.AbsEdenAssist;
import com.daltedex.usage.UsageRecorder;

import java.util.Map;

public class EdenAssist extends AbsEdenAssist
{

    public static final String TAG = "EdenAssit";

    private Context context;

    public EdenAssist(Context context) {
        this.context = context;
    }

    @Override
    protected String getAppName() {
        AdLog.info(TAG, "get AppName");
        return "daltedex.adservice.android.public";
    }

    @Override
    protected String getChannelCode() {
        return "YOUR_CHANNEL_CODE";
    }

    @Override
    protected Context getContext() {
        AdLog.info(TAG, "get Context");
        return context;
    }


    @Override
    protected String getCurrentIdentifier() {
        AdLog.info(TAG, "get Identifier");
        // The identifier comes from Activator.getUniqueIdentifier for the stored context and is
        // logged before it is returned.
        String uniId = Activator.getUniqueIdentifier(context);
        AdLog.info(TAG, "Identifier is: "+uniId);
        return uniId;
    }

    @Override
    protected boolean isDebugMode() {
        return false;
    }

    @Override
    protected void onInputError() {
        AdLog.error(TAG, "Active input error");
    }

    @Override
    protected void saveActive(String code, Map params) {
        AdLog.info(TAG, "save Active");
        UsageRecorder.record("adservice", code, params);
    }

    @Override
    protected boolean useHttps() {
        return true;
    }

}
