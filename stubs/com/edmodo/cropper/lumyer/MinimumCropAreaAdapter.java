/*
 * Stand-in for the cropper fork's helper (not served by any registry), written from its caller:
 * the crop window's smallest side on screen, so that it never covers fewer than 640 of the
 * picture's pixels.
 */
package com.edmodo.cropper.lumyer;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ealib.utils.DisplayUtils;

public class MinimumCropAreaAdapter {

    private final Activity activity;
    private Bitmap bitmap;

    private MinimumCropAreaAdapter(Activity activity) {
        this.activity = activity;
    }

    public static MinimumCropAreaAdapter withDisplay(Activity activity) {
        return new MinimumCropAreaAdapter(activity);
    }

    public MinimumCropAreaAdapter bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    /** 640 picture pixels in screen pixels, with the picture fitted to the display's width. */
    public int getMinCropAreaPixels() {
        return Math.round(640f * DisplayUtils.getDisplayPxWidth(activity) / bitmap.getWidth());
    }
}
