/*
 * Runs the runnable on the activity's UI thread; with a null activity it is skipped without
 * notice.
 */
package com.pelvobex.theme;

import android.app.Activity;

/**
 * Dialog helpers.
 */
public class PelvobexDialogs {

    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
