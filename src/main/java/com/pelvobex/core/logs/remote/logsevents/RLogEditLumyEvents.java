/*
 * Lists the editor's loggable events with readable values. RLoggingEvent takes each constant's
 * name and the shared CATEGORY.
 */
package com.pelvobex.core.logs.remote.logsevents;

/**
 * The editor's logged events.
 */
public enum RLogEditLumyEvents {
    ON_FAST_PLAY_UPLOAD("fast play upload"),
    ON_PUBLISH_LUMY("publish lumy");

    public static final String CATEGORY = "EditLumy";
    private final String value;

    RLogEditLumyEvents(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
