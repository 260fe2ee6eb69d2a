/*
 * Adds the setters that LumyLocalCache lacks for its fields. It also adds a flag for whether the
 * lumy was synced on login, which only this class holds.
 */
package com.pelvobex.core.models;

import java.util.Date;

/**
 * A lumy of this device's user, listed under My Lumys.
 */
public class MyLumyLocalCache extends LumyLocalCache {

    private boolean wasSyncOnLogin;

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    /** A live lumy's share id comes as text. */
    public void setShareId(String shareId) {
        // Long.valueOf parses decimal text, e.g. "12345" becomes 12345L. Text that is not a
        // decimal long throws NumberFormatException, and a null string throws as well.
        this.shareId = Long.valueOf(shareId);
    }

    public void setShareDate(long shareDate) {
        this.shareDate = shareDate;
    }

    public void setFx1(String fx1) {
        this.fx1 = fx1;
    }

    public void setFx2(String fx2) {
        this.fx2 = fx2;
    }

    public void setWasSyncOnLogin(boolean wasSyncOnLogin) {
        this.wasSyncOnLogin = wasSyncOnLogin;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setLiveLumy(boolean liveLumy) {
        this.liveLumy = liveLumy;
    }

    public void setLumyCreationSuccess(boolean lumyCreationSuccess) {
        this.lumyCreationSuccess = lumyCreationSuccess;
    }

    public void setLumyProcessCompleted(boolean lumyProcessCompleted) {
        this.lumyProcessCompleted = lumyProcessCompleted;
    }

    public void setLastProbeDate(Date lastProbeDate) {
        this.lastProbeDate = lastProbeDate;
    }

    public void incrementProbeAttempts() {
        // Only counts up; nothing in this class resets it.
        probeAttemptsCount++;
    }
}
