package com.pelvobex.core.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Animation helpers.
 */
public class AnimationUtils {

    public static class Images {

        /** Starts the image's animation when its drawable is an animation. */
        public static void startAnimIfIsAnimationDrawable(ImageView imageView) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }
    }
}
