/*
 * Each method checks the global flag on every call, so logging can be switched on or off at
 * runtime. When it is off, nothing reaches the system log.
 */
package com.daltedex.adservice.util;

import android.util.Log;

import com.daltedex.adservice.a.GlobalSettings;

/**
 * Log helper of the ad library: writes through android.util.Log only when
 * {@link GlobalSettings#enableLogging} is on.
 */
public class AdLog {

    /**
     * Only logException uses this tag; every other method takes its tag from the caller.
     */
    private static final String TAG = "AdService";

    public static void info(String tag, String msg) {
        if (GlobalSettings.enableLogging) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (GlobalSettings.enableLogging) {
            Log.d(tag, msg);
        }
    }

    /**
     * The string is formatted only when logging is on, so the work is skipped otherwise. The
     * arguments must match the format's conversions, such as %d for an int.
     */
    public static void debug(String tag, String format, Object... args) {
        if (GlobalSettings.enableLogging) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void error(String tag, String msg) {
        if (GlobalSettings.enableLogging) {
            Log.e(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (GlobalSettings.enableLogging) {
            Log.v(tag, msg);
        }
    }

    public static void warning(String tag, String msg) {
        if (GlobalSettings.enableLogging) {
            Log.w(tag, msg);
        }
    }

    public static void logException(Throwable t) {
        if (GlobalSettings.enableLogging) {
            // A throwable may have no message, and String.valueOf turns that into the text "null"
            // while the stack trace is still logged.
            Log.e(TAG, String.valueOf(t.getMessage()), t);
        }
    }
}
