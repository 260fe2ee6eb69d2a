/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.download.content;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.ealib.download.DownloadUtils;
import com.ealib.download.content.events.ContentEnqueueEvent;

import org.apache.commons.io.FileUtils;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import de.greenrobot.event.EventBus;

/**
 * Fetches each queued content from its remote URI to its local file on a worker thread, then
 * tells the app's receivers as the platform's download manager does (ACTION_DOWNLOAD_COMPLETE
 * with the download's id).
 */
public class ContentDownloadManager {

    private static ContentDownloadManager instance;
    private final Context context;
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, ContentDownloadRequest> requests = new ConcurrentHashMap<>();
    private final Map<Long, DownloadUtils.DownloadResult.Status> results = new ConcurrentHashMap<>();

    private ContentDownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContentDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContentDownloadManager(context);
        }
        return instance;
    }

    public ContentDownloadRequestFactory buildRequestFactory(boolean notificationVisible) {
        return new ContentDownloadRequestFactory(notificationVisible);
    }

    public long enqueue(ContentDownloadRequest request, Class<? extends DownloadableContent> contentClass) {
        final long id = nextId.getAndIncrement();
        final DownloadableContent content = request.content;
        requests.put(id, request);
        EventBus.getDefault().post(new ContentEnqueueEvent(content.getContentId()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadUtils.DownloadResult.Status status;
                try {
                    FileUtils.copyURLToFile(new URL(content.getRemoteUri(context).toString()),
                            content.getLocalDestinationFile(context), 10000, 60000);
                    status = DownloadUtils.DownloadResult.Status.SUCCESS;
                } catch (Exception e) {
                    status = DownloadUtils.DownloadResult.Status.FAILED;
                }
                results.put(id, status);
                context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .setPackage(context.getPackageName())
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }, "content-download-" + id).start();
        return id;
    }

    ContentDownloadRequest getRequest(long id) {
        return requests.get(id);
    }

    DownloadUtils.DownloadResult.Status getResult(long id) {
        return results.get(id);
    }

    public class ContentDownloadRequestFactory {

        private final boolean notificationVisible;

        ContentDownloadRequestFactory(boolean notificationVisible) {
            this.notificationVisible = notificationVisible;
        }

        public ContentDownloadRequest buildRequest(String familyTag, DownloadableContent content, String title, String description) {
            return new ContentDownloadRequest(familyTag, content, title, description, notificationVisible);
        }
    }
}
