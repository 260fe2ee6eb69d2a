package com.pelvobex.core.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The runtime permissions the app's screens need.
 */
public class PelvobexPermissions {

    public static final String MICROPHONE = Manifest.permission.RECORD_AUDIO;
    public static final String CAMERA = Manifest.permission.CAMERA;

    /** Whether the permission is granted; when it is not, the user is asked and the Activity hears under the request code. */
    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }
}
