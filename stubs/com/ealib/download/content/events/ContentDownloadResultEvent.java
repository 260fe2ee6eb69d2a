/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.download.content.events;

import com.ealib.download.DownloadUtils;

/** Posted when a download has ended, with how it ended. */
public class ContentDownloadResultEvent {

    private final String downloadFamilyTag;
    private final DownloadUtils.DownloadResult.Status downloadResult;
    private final Exception exception;

    public ContentDownloadResultEvent(String downloadFamilyTag, DownloadUtils.DownloadResult.Status downloadResult, Exception exception) {
        this.downloadFamilyTag = downloadFamilyTag;
        this.downloadResult = downloadResult;
        this.exception = exception;
    }

    public String getDownloadFamilyTag() {
        return downloadFamilyTag;
    }

    public DownloadUtils.DownloadResult.Status getDownloadResult() {
        return downloadResult;
    }

    public Exception getException() {
        return exception;
    }
}
