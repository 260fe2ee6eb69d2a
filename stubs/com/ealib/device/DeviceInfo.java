/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ealib.security.HashEncryption;

public class DeviceInfo {

    /** The device's id (ANDROID_ID), as its SHA-256 when asked. */
    public static String getDeviceUniqueId(Context context, boolean sha256) throws Exception {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = Build.SERIAL;
        }
        return sha256 ? HashEncryption.SHA2.sha256(id) : id;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
