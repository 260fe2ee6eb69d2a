/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.download.content;

/** One download: its family, its content and what a notification would say. */
public class ContentDownloadRequest {

    final String familyTag;
    final DownloadableContent content;
    final String title;
    final String description;
    final boolean notificationVisible;

    ContentDownloadRequest(String familyTag, DownloadableContent content, String title, String description, boolean notificationVisible) {
        this.familyTag = familyTag;
        this.content = content;
        this.title = title;
        this.description = description;
        this.notificationVisible = notificationVisible;
    }
}
