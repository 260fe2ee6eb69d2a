package com.pelvobex.core.models;

import android.content.Context;

import com.pelvobex.core.lumys.PhotoLumyHelper;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * A lumy as the device keeps it: its share id, its remote files and its creation state.
 */
public class LumyLocalCache implements Serializable {

    private static final long URLS_VALIDITY_MS = 30 * 60 * 1000L;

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

    public Long getShareId() {
        return shareId;
    }

    public long getShareDate() {
        return shareDate;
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

    /** A lumy whose creation completed and failed. */
    public boolean isConsideredBroken() {
        return lumyProcessCompleted && !lumyCreationSuccess;
    }

    /** The lumy's video on the device: a live lumy's own file, else the file named after its share id. */
    public File getLocalDestinationFile(Context context) {
        return liveLumy ? new File(videoUrl) : PhotoLumyHelper.getInstance().getLocalFile(context, new Date(shareId));
    }

    public File getLocalThumbImageFile(Context context) {
        return liveLumy ? new File(thumbImageUrl) : PhotoLumyHelper.getInstance().getThumbFile(context, getLocalDestinationFile(context));
    }

    /** The video and thumb URLs that a probe gives hold for half an hour. */
    public boolean areProbeUrlsExpired() {
        return lastProbeDate == null || System.currentTimeMillis() - lastProbeDate.getTime() > URLS_VALIDITY_MS;
    }
}
