package com.pelvobex.core.lumys.download;

import com.pelvobex.core.models.MyLumyLocalCache;

/**
 * Downloads lumys' videos to the device.
 */
public interface ILumysDownloadManager {

    /** Fetches the lumy's video URL to its local file, off the UI thread. */
    void startLumyVideoDownload(MyLumyLocalCache lumy);
}
