/*
 * Reports an error event to Parse as a row in the RealTimeErrors class. postTrack moves onto an
 * AsyncTask, builds a ParseObject from the event, the error wrapper and device facts, and starts a
 * background save. The two-argument form delegates with a user id of 0, and adaptTo is not
 * supported.
 */
package com.pelvobex.core.parse.logging;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ealib.device.DeviceInfo;
import com.ealib.utils.AppUtils;
import com.pelvobex.core.logs.remote.core.ErrorWrapper;
import com.pelvobex.core.logs.remote.core.FlatLogStream;
import com.pelvobex.core.logs.remote.core.IRemoteLogger;
import com.pelvobex.core.logs.remote.core.event.RLoggingEvent;
import com.parse.ParseObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class ParseRemoteLoggerImpl implements IRemoteLogger {

    static Logger logger = LoggerFactory.getLogger(ParseRemoteLoggerImpl.class);

    static final String PARSE_ERRORS_CLASSNAME = "RealTimeErrors";

    /**
     * Kept for the device id and app version lookups on the worker thread. The constructor
     * parameter asks for the application context, which outlives any activity the task could
     * otherwise hold.
     */
    private Context context;

    public ParseRemoteLoggerImpl(Context applicationContext) {
        this.context = applicationContext;
    }


    @Override
    public void postTrack(final RLoggingEvent event, final ErrorWrapper error, long userId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Any exception while gathering fields, such as a null event or error, is logged
                // and the report is dropped. Nothing reaches the caller, which has already
                // returned.
                try {
                    logger.debug("postTrack posted");

                    // Each call creates a new row and nothing is deduplicated. The final
                    // saveInBackground is started without waiting for or logging its result.
                    ParseObject parseError = new ParseObject(PARSE_ERRORS_CLASSNAME);

                    String errTypeString = error.getErrorType().toString();
                    String metadata = error.getMetadataString();
                    String category = event.getCategory();
                    String eventType = event.getEventType();
                    String eventValue = event.getEventValue();
                    parseError.put("error_type", errTypeString);
                    parseError.put("metadata", metadata);
                    parseError.put("category", category);
                    parseError.put("event_type", eventType);
                    parseError.put("event_value", eventValue);

                    String sha256deviceUID = DeviceInfo.getDeviceUniqueId(context, true);
                    String platformType = "android";
                    int appVersion = AppUtils.getAppVersion(context);
                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    String androidVersion = DeviceInfo.getAndroidVersion();
                    parseError.put("device_uid", sha256deviceUID);
                    parseError.put("platform_type", platformType);
                    parseError.put("app_version", appVersion);
                    parseError.put("manufacturer", manufacturer);
                    parseError.put("model", model);
                    parseError.put("os_version", androidVersion);

                    // Save in background
                    parseError.saveInBackground();

                } catch (Exception e) {
                    logger.error("postTrack error", e);
                }
                return null;
            }
        }.execute();
    }


    @Override
    public void postTrack(RLoggingEvent event, ErrorWrapper error) {
        postTrack(event, error, 0l);
    }

    @Override
    public FlatLogStream adaptTo(RLoggingEvent event, ErrorWrapper error, long userId) {

        // Callers must not use this path with the Parse logger, because every call throws.
        throw new UnsupportedOperationException("not used here");
    }
}
