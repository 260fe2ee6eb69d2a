package com.pelvobex.theme;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A toast in the middle of the screen.
 */
public class PelvobexCenterToast {

    public static void Show(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
