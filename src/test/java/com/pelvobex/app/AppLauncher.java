/*
 * Runs the main activity under Robolectric with native graphics on a 360x640dp xhdpi screen and
 * saves what it draws. The main activity can be given a fragment class name as an extra and can be
 * sent to a named route. launch then idles the main looper for about four seconds, draws the decor
 * view into a bitmap written as target/screens/app.png, and hands the root to printTexts.
 * printTexts walks the view tree depth-first and prints every visible, non-empty text.
 */
package com.pelvobex.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvobex.core.PelvobexCore;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (not part of the plain test run):
 * mvn -q test -Dtest=AppLauncher [-Droute=NAME] [-DREQUESTED_FRAGMENT=CLASS]
 * writes target/screens/app.png and prints the texts the window shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The backend comes up before the activity is built, so any request the activity makes on
        // creation finds a server on the configured port.
        TestBackend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PelvobexSocialActivity.class);
        // The extra is set only when the property is given; otherwise the intent carries no
        // REQUESTED_FRAGMENT at all.
        if (System.getProperty("REQUESTED_FRAGMENT") != null) {
            intent.putExtra("REQUESTED_FRAGMENT", System.getProperty("REQUESTED_FRAGMENT"));
        }
        // visible() attaches the window so the decor view is laid out; without it the width and
        // height read below can be zero, and Bitmap.createBitmap throws on a zero size.
        PelvobexSocialActivity activity = Robolectric.buildActivity(PelvobexSocialActivity.class, intent).setup().visible().get();
        if (System.getProperty("route") != null) {
            // Routing happens after setup, when the router is already bound to this activity's
            // container.
            PelvobexCore.getInstance(activity).getRouter().routeTo(System.getProperty("route"), new Bundle());
        }
        // Forty rounds of idle plus 100 ms sleep give roughly four seconds: idling runs posted UI
        // work, and sleeping lets background threads finish loads whose results are posted back.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File screens = new File("target/screens");
        screens.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(screens, "app.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screens/app.png; it shows:");
        printTexts(root);
    }

    /**
     * Pre-order walk: a group's own text, if any, prints before its children. Buttons are
     * TextViews, so their labels print too, and isShown() drops views hidden directly or through
     * any parent.
     */
    private void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
