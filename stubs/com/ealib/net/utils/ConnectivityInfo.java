/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The platform's connectivity state; with no context (a screen already gone) there is none. */
public class ConnectivityInfo {

    public static boolean isConnectionAvailable(Context context) {
        NetworkInfo info = context != null ? manager(context).getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnectionAvailable(Context context) {
        NetworkInfo info = context != null ? manager(context).getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static ConnectivityManager manager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
