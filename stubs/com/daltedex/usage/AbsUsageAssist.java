// A stand-in for the library's usage-upload SDK (com.daltedex.usage), written from its callers.
package com.daltedex.usage;

import android.content.Context;

import java.util.List;

/**
 * What the host app tells {@link UsageRecorder}: where to upload, with which token, and what to do
 * when the server turns the token down.
 */
public abstract class AbsUsageAssist {

    protected abstract long getAlarmInterval();

    protected abstract Context getContext();

    protected abstract int getHttpPort();

    protected abstract int getInfoInterval(int infoId);

    protected abstract List getProxyAddress();

    protected abstract String getServerAddress();

    protected abstract String getStrategyFileContent();

    protected abstract String getToken();

    protected abstract boolean isDebugMode();

    protected abstract void onStrategyUpdate(boolean strategyUpdated);

    /**
     * Called when the server answers an upload with 401 or 403.
     */
    protected abstract void onTokenInvalid();
}
