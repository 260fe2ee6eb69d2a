/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The platform's connectivity state. */
public class ConnectivityInfo {

    public static boolean isConnectionAvailable(Context context) {
        NetworkInfo info = manager(context).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnectionAvailable(Context context) {
        NetworkInfo info = manager(context).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static ConnectivityManager manager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
