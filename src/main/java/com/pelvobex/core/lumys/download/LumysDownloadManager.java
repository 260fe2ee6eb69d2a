/*
 * Downloads a lumy's video on a new thread named "lumy-download". It copies the video URL into a
 * ".part" file beside the lumy's local destination, and moves it into place only after the copy
 * completes. On any failure it logs the error and deletes the partial file; the caller gets no
 * callback.
 */
package com.pelvobex.core.lumys.download;

import android.content.Context;

import com.pelvobex.core.models.MyLumyLocalCache;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.net.URL;

/**
 * Downloads each lumy's video on a worker thread, through a temporary file so that a partial
 * download never stands as the lumy's video.
 */
public class LumysDownloadManager implements ILumysDownloadManager {

    static Logger logger = LoggerFactory.getLogger(LumysDownloadManager.class);
    private final Context context;

    public LumysDownloadManager(Context context) {
        this.context = context;
    }

    @Override
    public void startLumyVideoDownload(final MyLumyLocalCache lumy) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File destination = lumy.getLocalDestinationFile(context);
                File partial = new File(destination.getPath() + ".part");
                try {
                    // Waits up to 10 s to connect and 60 s between reads.
                    FileUtils.copyURLToFile(new URL(lumy.getVideoUrl()), partial, 10000, 60000);
                    FileUtils.moveFile(partial, destination);
                } catch (Exception e) {
                    logger.error("Lumy video download failed", e);
                    partial.delete();
                }
            }
        }, "lumy-download").start();
    }
}
