package pelvobex.com.lumyseditor.frags;

import android.os.Bundle;
import android.view.ViewGroup;

import com.pelvobex.app.R;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.testing.TestBackend;

import pelvobex.com.effectssdk.views.fx.FxImageView;

/** The editor opened on a picture, with the first gallery category's effect applied. */
class SaveTesting {

    static void editWithOneEffect(final EditorTesting app) throws Exception {
        Bundle args = new Bundle();
        args.putString("SOURCE_IMAGE_PATH", app.picture(640, 640).getAbsolutePath());
        PelvobexCore.getInstance(app.activity).getRouter().routeTo("EditLumyFragment", args);
        TestBackend.waitFor(() -> app.activity.findViewById(R.id.navigation_gallery_view) != null);
        ViewGroup row = (ViewGroup) ((ViewGroup) app.activity.findViewById(R.id.navigation_gallery_view)).getChildAt(0);
        row.getChildAt(0).findViewById(R.id.fxPreviewImageView).performClick();
        TestBackend.waitFor(() -> {
            ViewGroup desk = (ViewGroup) app.activity.findViewById(R.id.lumyEditDeskFrameLayout);
            return desk.getChildAt(desk.getChildCount() - 1) instanceof FxImageView;
        });
    }
}
