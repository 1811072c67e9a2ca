package com.daltedex.adservice.ads.entity;

/**
 * One ad platform of the control server's priority list: 1 own ads, 100 Baidu, 101 Tencent, with
 * that platform's placement id and app id. Equality is identity.
 */
public class AdPlatform {
    private int platformId;
    private String placementId;
    private String appId;

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
