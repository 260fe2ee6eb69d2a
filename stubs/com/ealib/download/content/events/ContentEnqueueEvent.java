/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.download.content.events;

/** Posted when a download is queued. */
public class ContentEnqueueEvent {

    private final String contentId;

    public ContentEnqueueEvent(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }
}
