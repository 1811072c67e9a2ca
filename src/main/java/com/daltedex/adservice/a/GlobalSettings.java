/*
 * Compile-time flags for logging and test mode, plus a 5000 ms timeout.
 */
package com.daltedex.adservice.a;

public class GlobalSettings {

    public static final boolean enableLogging = false;
    public static final boolean enableTestMode = false;
    public static final int TIMEOUT_MS = 5000;
}
