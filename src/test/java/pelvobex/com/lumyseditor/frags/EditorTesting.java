/*
 * Starts the app through TestBackend and blocks until the effects SDK's gallery adapter lists two
 * categories, so every test built on it begins with the bundled effects in place. It also finds
 * the fragment shown in the main container, and writes solid-colour PNG pictures of a chosen size
 * to temp files.
 */
package pelvobex.com.lumyseditor.frags;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelvobex.app.PelvobexSocialActivity;
import com.pelvobex.app.R;
import com.pelvobex.testing.TestBackend;


import java.io.File;
import java.io.FileOutputStream;

import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;

/** The started app, with its bundled effects installed, and pictures to pick. */
class EditorTesting {

    final PelvobexSocialActivity activity;
    final ILocalEffectsManager local;

    EditorTesting() throws Exception {
        activity = TestBackend.startApp();
        local = EffectsSDK.getInstance(activity).getLocalEffectsManager();
        // waitFor polls this condition; the gallery adapter is built from the local effects
        // manager fetched just above.
        TestBackend.waitFor(() -> EffectsSDK.getInstance(activity).getFxCategoriesManager()
                .getGalleryFxCategoriesAdapter(local).getFxCategoryGalleryItemWrapperList().size() == 2);
    }

    Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.mainContainer);
    }

    File picture(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        // Each call creates a new temp file, so a picture from an earlier call is never
        // overwritten.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
