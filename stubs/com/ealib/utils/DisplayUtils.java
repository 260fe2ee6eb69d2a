/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.utils;

import android.app.Activity;

public class DisplayUtils {

    public static int getDisplayPxWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayPxHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
