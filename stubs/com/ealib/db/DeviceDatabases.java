/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.db;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.io.File;

public class DeviceDatabases {

    /** A database kept in the app's private storage under its logical name. */
    public static <T> DeviceDatabase<T> createJsonInstance(Context context, String logicalName, TypeToken<T> type) {
        return new DeviceDatabase<>(new File(context.getFilesDir(), "jdb/" + logicalName), type.getType());
    }
}
