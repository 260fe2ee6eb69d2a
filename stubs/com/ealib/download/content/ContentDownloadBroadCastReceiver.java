/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.download.content;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ealib.download.DownloadUtils;
import com.ealib.download.content.events.ContentDownloadResultEvent;
import com.ealib.download.content.pack.PackagedDownloadableContent;

import de.greenrobot.event.EventBus;

/**
 * Takes a finished download of its family, unpacks a packaged content, and hands it on.
 */
public abstract class ContentDownloadBroadCastReceiver extends BroadcastReceiver {

    protected abstract boolean filterDownloadFamilyTag(String downloadFamilyTag);

    protected abstract void onContentDownloadNotCompleted(Context context, String downloadFamilyTag, Long downloadID,
                                                          DownloadableContent content, DownloadUtils.DownloadResult.Status status);

    protected abstract void onContentDownloadCompleted(Context context, String downloadFamilyTag, DownloadableContent content);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        ContentDownloadManager manager = ContentDownloadManager.getInstance(context);
        ContentDownloadRequest request = manager.getRequest(id);
        if (request == null || !filterDownloadFamilyTag(request.familyTag)) {
            return;
        }
        DownloadUtils.DownloadResult.Status status = manager.getResult(id);
        Exception exception = null;
        if (status == DownloadUtils.DownloadResult.Status.SUCCESS && request.content instanceof PackagedDownloadableContent) {
            PackagedDownloadableContent packaged = (PackagedDownloadableContent) request.content;
            try {
                packaged.getContentUnpackagerInstance(context).unpack(packaged);
            } catch (Exception e) {
                exception = e;
                status = DownloadUtils.DownloadResult.Status.FAILED;
            }
        }
        if (status == DownloadUtils.DownloadResult.Status.SUCCESS) {
            onContentDownloadCompleted(context, request.familyTag, request.content);
        } else {
            onContentDownloadNotCompleted(context, request.familyTag, id, request.content, status);
        }
        EventBus.getDefault().post(new ContentDownloadResultEvent(request.familyTag, status, exception));
    }
}
