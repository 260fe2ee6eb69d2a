/*
 * Stand-in for the analytics services (screen and action tracking, event tags), which are not
 * rebuilt: each call is logged and goes nowhere else.
 */
package com.pelvobex.core.analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsTrackers {

    static Logger logger = LoggerFactory.getLogger(AnalyticsTrackers.class);
    private static final AnalyticsTrackers instance = new AnalyticsTrackers();

    public static AnalyticsTrackers getInstance() {
        return instance;
    }

    public void trackScreenName(String screenName) {
        logger.info("screen {}", screenName);
    }

    public void trackAction(String category, String type, String action, String label) {
        logger.info("action {} {} {} {}", category, type, action, label);
    }

    public void trackOneSignal(String event, String value) {
        logger.info("tag {} {}", event, value);
    }
}
