package com.daltedex.adservice.ads;

/**
 * Ad statistics reports sent by the ad views; each goes through the matching reporter of
 * {@link NetworkUtil}.
 */
public class AdReporter {

    /**
     * Response time of the control server; sent only while alreadySent is false.
     */
    public static void reportControlRestime(String token, String prt, Long restime, String adn, String tu,
                                            boolean alreadySent) {
        NetworkUtil.reportControlRestime(token, prt, restime, adn, tu, alreadySent);
    }

    public static void reportRestime(int sspid, String token, String prt, Long restime, String adn, String tu) {
        NetworkUtil.reportRestime(sspid, token, prt, restime, adn, tu);
    }

    /**
     * Exposure of an ad; nothing is sent when skip is true.
     */
    public static void reportExposure(String sspId, String expId, Integer rank, String tu, boolean skip) {
        NetworkUtil.reportExposure(sspId, expId, rank, tu, skip);
    }

    public static void reportRank(String sspId, Integer rank, String tu) {
        NetworkUtil.reportRank(sspId, rank, tu);
    }

    public static void reportTransform(String url) {
        NetworkUtil.reportTransform(url);
    }
}
