/*
 * Records a logged event as category, type and value strings. The only factory takes an editor
 * event. So the category is always RLogEditLumyEvents.CATEGORY, the type is the constant's name
 * and the value is its readable text.
 */
package com.pelvobex.core.logs.remote.core.event;

import com.pelvobex.core.logs.remote.logsevents.RLogEditLumyEvents;

/**
 * What the app was doing when an error was logged.
 */
public class RLoggingEvent {

    private final String category;
    private final String eventType;
    private final String eventValue;

    private RLoggingEvent(String category, String eventType, String eventValue) {
        this.category = category;
        this.eventType = eventType;
        this.eventValue = eventValue;
    }

    public static RLoggingEvent create(RLogEditLumyEvents event) {
        return new RLoggingEvent(RLogEditLumyEvents.CATEGORY, event.name(), event.getValue());
    }

    public String getCategory() {
        return category;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventValue() {
        return eventValue;
    }
}
