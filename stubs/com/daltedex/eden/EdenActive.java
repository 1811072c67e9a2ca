// A stand-in for the library's activation SDK (com.daltedex.eden), written from its callers.
// It activates locally: the activation and a token made once per install are kept in a
// preferences file of its own; RENEW replaces the token.
package com.daltedex.eden;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EdenActive {

    private static final String PREF_NAME = "daltedex_eden";
    private static final String KEY_ACTIVATED = "activated";
    private static final String KEY_TOKEN = "token";

    private static AbsEdenAssist sAssist;

    public static void initialize(AbsEdenAssist assist) {
        sAssist = assist;
    }

    /**
     * Activates the app for the assist's identifier and hands the record to saveActive.
     */
    public static void activate(ActivateType type, Context context) {
        String appName = sAssist.getAppName();
        String identifier = sAssist.getCurrentIdentifier();
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(identifier)) {
            sAssist.onInputError();
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (type == ActivateType.RENEW || !prefs.contains(KEY_TOKEN)) {
            editor.putString(KEY_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        }
        editor.putBoolean(KEY_ACTIVATED, true).commit();

        Map<String, String> params = new HashMap<>();
        params.put("app", appName);
        params.put("channel", sAssist.getChannelCode());
        params.put("identifier", identifier);
        params.put("type", type.name());
        sAssist.saveActive("activate", params);
    }

    /**
     * Answers on a worker thread: the activation result, then "auth_token=&lt;token&gt;" (null when
     * the app is not activated).
     */
    public static void getToken(final Context context, final ITokenRequirer requirer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                boolean activated = prefs.getBoolean(KEY_ACTIVATED, false);
                requirer.onActivateResult(activated);
                requirer.onTokenAvailable(activated ? "auth_token=" + prefs.getString(KEY_TOKEN, "") : null);
            }
        }).start();
    }
}
