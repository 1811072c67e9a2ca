/*
 * Supplies the settings that AbsUsageAssist asks for through its overrides. These are the app
 * context, a fixed server host with HTTP port 80, an empty proxy list, debug off, an inline
 * upload-strategy XML and the stored token. When the base class reports the token invalid, it
 * calls Activator.activate with RENEW and no listener.
 */
package com.daltedex.adservice.util;

import android.content.Context;

import com.daltedex.eden.ActivateType;
import com.daltedex.usage.AbsUsageAssist;

import java.util.ArrayList;
import java.util.List;

public class UsageAssistant extends AbsUsageAssist {

    public static final String TAG = "UsageAssist";

    private Context context;

    public UsageAssistant(Context context) {
        this.context = context;
    }

    @Override
    protected long getAlarmInterval() {
        return -1;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected int getHttpPort() {
        return 80;
    }

    @Override
    protected int getInfoInterval(int infoId) {
        return -1;
    }

    @Override
    protected List getProxyAddress() {
        return new ArrayList();
    }

    @Override
    protected String getServerAddress() {
        return "ws2.adhost.example";
    }

    @Override
    protected String getStrategyFileContent() {
        // Defines three named upload strategies and maps the yellowpage data path to unique and
        // path_noah_ararat_noti to timely.
        return "<Usage>" +
                "<UploadStrategy>" +
                "<Strategy name='default' wifi='0' mobile='0' count='2000' />" +
                "<Strategy name='unique' wifi='0' mobile='0' count='2000' />" +
                "<Strategy name='timely' wifi='0' mobile='0' />" +
                "</UploadStrategy>" +
                "<UploadControl>" +
                "<data path='yellowpage' strategy='unique' sampling='100' />" +
                "<data path='path_noah_ararat_noti' strategy='timely'></data>" +
                "</UploadControl>" +
                "</Usage>";
    }

    @Override
    protected String getToken() {
        // Reads the value that TokenHandler stores under the same key.
        return PrefUtil.getString("key_token");
    }

    @Override
    protected boolean isDebugMode() {
        return false;
    }

    @Override
    protected void onStrategyUpdate(boolean strategyUpdated) {
        AdLog.info("Usage/UsageProcessor", "strategyUpdata is " + strategyUpdated);
    }

    @Override
    protected void onTokenInvalid() {

        //regain token
        Activator.activate(ActivateType.RENEW, null);


    }


}
