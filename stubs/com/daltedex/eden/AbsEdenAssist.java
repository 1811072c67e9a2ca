// A stand-in for the library's activation SDK (com.daltedex.eden), written from its callers.
package com.daltedex.eden;

import android.content.Context;

import java.util.Map;

/**
 * What the host app tells {@link EdenActive}, and where it hands the activation record.
 */
public abstract class AbsEdenAssist {

    protected abstract String getAppName();

    protected abstract String getChannelCode();

    protected abstract Context getContext();

    protected abstract String getCurrentIdentifier();

    protected abstract boolean isDebugMode();

    /**
     * Called when the app name or the identifier is empty; no activation happens then.
     */
    protected abstract void onInputError();

    /**
     * Receives each activation: the code "activate" and its parameters.
     */
    protected abstract void saveActive(String code, Map params);

    protected abstract boolean useHttps();
}
