/*
 * Handler that takes the String in a message's obj and extracts the value after "auth_token=". It
 * stores that value under "key_token" with PrefUtil, where UsageAssistant.getToken reads it, and
 * tells the optional ActivateListener whether a non-empty token was found.
 */
package com.daltedex.adservice.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

final class TokenHandler extends Handler {

    final ActivateListener listener;

    TokenHandler(Looper looper, ActivateListener listener) {
        super(looper);
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A non-String obj throws ClassCastException here. A null obj or a missing auth_token
        // reports false without storing anything.
        String cookies = (String)msg.obj;
        if (cookies == null) {
            if (null != listener) {
                listener.onResult(false);
            }
            return;
        }
        int prefix = cookies.indexOf("auth_token=");
        int suffix;
        if (prefix < 0) {
            if (null != listener) {
                listener.onResult(false);
            }
            return;
        }
        prefix += "auth_token=".length();
        // "auth_token=abc; path=/" yields "abc". Without a ";" after it the value runs to the end
        // of the string.
        suffix = cookies.indexOf(";", prefix);
        if (suffix < 0) {
            suffix = cookies.length();
        }
        String token = cookies.substring(prefix, suffix);
        // An empty token is still stored, then reported as false.
        PrefUtil.putString("key_token", token);
        if (null != listener) {
            listener.onResult(!TextUtils.isEmpty(token));
        }
    }
}
