/*
 * Shared steps for the save tests. editWithOneEffect opens the editor through the router on a
 * generated 640 by 640 picture, taps the first effect preview in the gallery's first row, and
 * waits until the effect's view sits on the edit desk. progressShowing reports whether a progress
 * dialog is on screen.
 */
package pelvobex.com.lumyseditor.frags;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import com.pelvobex.app.R;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.testing.TestBackend;
import com.pelvobex.theme.MyCustomProgressDialog;

import org.robolectric.shadows.ShadowDialog;

import pelvobex.com.effectssdk.views.fx.FxImageView;

/** The editor opened on a picture, with the first gallery category's effect applied; a save's progress on screen. */
class SaveTesting {

    static void editWithOneEffect(final EditorTesting app) throws Exception {
        Bundle args = new Bundle();
        args.putString("SOURCE_IMAGE_PATH", app.picture(640, 640).getAbsolutePath());
        PelvobexCore.getInstance(app.activity).getRouter().routeTo("EditLumyFragment", args);
        TestBackend.waitFor(() -> app.activity.findViewById(R.id.navigation_gallery_view) != null);
        ViewGroup row = (ViewGroup) ((ViewGroup) app.activity.findViewById(R.id.navigation_gallery_view)).getChildAt(0);
        row.getChildAt(0).findViewById(R.id.fxPreviewImageView).performClick();
        // The last child of the desk is the newest one, so the wait ends once the applied effect
        // has been added on top.
        TestBackend.waitFor(() -> {
            ViewGroup desk = (ViewGroup) app.activity.findViewById(R.id.lumyEditDeskFrameLayout);
            return desk.getChildAt(desk.getChildCount() - 1) instanceof FxImageView;
        });
    }

    /** Whether a save's progress dialog is on screen. */
    static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that were shown and later dismissed, so isShowing
            // is checked as well.
            if (dialog instanceof MyCustomProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
