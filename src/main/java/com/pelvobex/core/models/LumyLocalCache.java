package com.pelvobex.core.models;

import java.io.Serializable;
import java.util.Date;

/**
 * A lumy as the device keeps it: its share id, its remote files and its creation state.
 */
public class LumyLocalCache implements Serializable {

    protected Long shareId;
    protected long shareDate;
    protected String fx1;
    protected String fx2;
    protected String thumbImageUrl;
    protected String videoUrl;
    protected boolean liveLumy;
    protected boolean lumyCreationSuccess;
    protected boolean lumyProcessCompleted;
    protected Date lastProbeDate;
    protected long probeAttemptsCount;
    protected boolean consideredBroken;

    public Long getShareId() {
        return shareId;
    }

    public long getShareDate() {
        return shareDate;
    }

    public String getFx1() {
        return fx1;
    }

    public String getFx2() {
        return fx2;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isLiveLumy() {
        return liveLumy;
    }

    public boolean isLumyCreationSuccess() {
        return lumyCreationSuccess;
    }

    public boolean isLumyProcessCompleted() {
        return lumyProcessCompleted;
    }

    public Date getLastProbeDate() {
        return lastProbeDate;
    }

    public long getProbeAttemptsCount() {
        return probeAttemptsCount;
    }

    public boolean isConsideredBroken() {
        return consideredBroken;
    }
}
