/*
 * Static helpers around Parse and device identity. They register the current installation with
 * user and device fields and subscribe it to the "Android" push channel. They also read a device
 * id with an empty-string fallback and hand out one shared, deprecated remote logger.
 */
package com.pelvobex.core.parse;

import android.content.Context;
import android.util.Log;

import com.ealib.device.DeviceInfo;
import com.ealib.utils.strings.StringTemplate;
import com.pelvobex.core.logs.remote.core.IRemoteLogger;
import com.pelvobex.core.parse.logging.ParseRemoteLoggerImpl;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseUtility {

    static Logger logger = LoggerFactory.getLogger(ParseUtility.class);

    public static void insertLumyUser(Long userId, String deviceId, String manufacturer) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("userId", userId);
        installation.put("deviceId", deviceId);
        installation.put("manufacturer", manufacturer);
        // The save has no callback, so a failed save goes unreported. The channel subscription
        // below starts independently of it.
        installation.saveInBackground();

        ParsePush.subscribeInBackground("Android", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e("com.parse.push", "failed to subscribe for push", e);
                }
            }
        });
    }


    /**
     * The logger parameter shadows the static field. On any exception the warning still shows "-",
     * because the variable has not been reassigned yet, and the caller receives an empty string.
     */
    public static String getDeviceId(Context context, Logger logger) {
        String sha256deviceUniqueId = "-";
        try {
            sha256deviceUniqueId = DeviceInfo.getDeviceUniqueId(context, true);
        } catch (Exception e) {
            logger.warn(StringTemplate.template("Error on generate HashEncryption.SHA2 of deviceUniqueId => {deviceUniqueId: %s}")
                    .args(sha256deviceUniqueId).message());
            sha256deviceUniqueId = "";
        }
        return sha256deviceUniqueId;
    }

    @Deprecated
    static ParseRemoteLoggerImpl instance;

    @Deprecated
    public static IRemoteLogger getRemoteLogger(Context applicationContext){
        // The logger is built on the first call only. Later calls return it and ignore their
        // context argument.
        if(ParseUtility.instance == null){
            instance = new ParseRemoteLoggerImpl(applicationContext);
        }
        return instance;
    }
}
