/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.utils;

import android.content.Context;

public class AppUtils {

    /** The app's version code. */
    public static int getAppVersion(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
