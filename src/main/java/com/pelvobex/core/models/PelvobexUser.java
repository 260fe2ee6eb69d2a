/*
 * Holds the signed-in user's id, device token, screen name and app version, all fixed at
 * construction. The watermark-free flag starts false and is the only field with a setter. Being
 * Serializable, all five fields go with it when it is serialized.
 */
package com.pelvobex.core.models;

import java.io.Serializable;

/**
 * The signed-in user of this device.
 */
public class PelvobexUser implements Serializable {

    private Long userId;
    private String devToken;
    private String screenName;
    private String appVersion;
    private boolean watermarkFreeUser;

    public PelvobexUser(Long userId, String devToken, String screenName, String appVersion) {
        this.userId = userId;
        this.devToken = devToken;
        this.screenName = screenName;
        this.appVersion = appVersion;
    }

    public Long getUserId() {
        return userId;
    }

    public String getDevToken() {
        return devToken;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isWatermarkFreeUser() {
        return watermarkFreeUser;
    }

    public void setWatermarkFreeUser(boolean watermarkFreeUser) {
        this.watermarkFreeUser = watermarkFreeUser;
    }
}
