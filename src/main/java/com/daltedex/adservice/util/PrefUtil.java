package com.daltedex.adservice.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad library's settings, kept in one SharedPreferences file. {@link #init(Context)} must run
 * first (AdManager does it).
 */
public class PrefUtil {

    private static final String PREF_NAME = "daltedex_adservice";

    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Releases the preferences; init must run again before the next use.
     */
    public static void reset() {
        sPrefs = null;
    }

    /**
     * @return the stored value, or "" when the key is missing
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }
}
