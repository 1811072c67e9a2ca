package com.daltedex.adservice.util;

/**
 * The network type sent with ad statistics; the same answer as {@link NetworkUtil#getNetworkType()}.
 */
public class NetworkTypeUtil {

    public static String getNetworkType() {
        return NetworkUtil.getNetworkType();
    }
}
