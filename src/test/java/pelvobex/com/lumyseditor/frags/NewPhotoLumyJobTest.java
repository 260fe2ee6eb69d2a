/*
 * Picks pictures through the home's new photo button, answering the content picker with a file
 * URI, and follows where each one lands. A 1280 by 960 picture opens the crop screen. Rotating it
 * opens a new crop screen on a 640 by 853 picture, and proceeding writes a 640 square for the
 * editor; back then returns to the crop screen. A 640 square goes straight to the editor, and a
 * 320 by 240 picture is refused as too small. A text file gives the generic error, both when
 * picked and when a crop screen is opened on it.
 */
package pelvobex.com.lumyseditor.frags;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.pelvobex.app.R;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.testing.TestBackend;
import com.pelvobex.theme.PelvobexAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11: pick a picture from the home, crop and rotate it, go on to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPhotoLumyJobTest {

    /**
     * The tap must start a GET_CONTENT picker for result, and the picker's result carries the file
     * as its data URI.
     */
    private void pick(EditorTesting app, File picture) {
        app.activity.findViewById(R.id.newPhotoLumyButton).performClick();
        ShadowActivity shadow = Shadows.shadowOf(app.activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void aPickedPictureIsCroppedRotatedAndEdited() throws Exception {
        final EditorTesting app = new EditorTesting();
        pick(app, app.picture(1280, 960));
        TestBackend.waitFor(() -> app.shown() instanceof CropLumyImageFragment);
        final CropLumyImageFragment first = (CropLumyImageFragment) app.shown();

        app.activity.findViewById(R.id.cropRotateSxButton).performClick();
        // The rotated picture opens a new crop screen, so the wait also requires the fragment to
        // differ from the first one.
        TestBackend.waitFor(() -> app.shown() instanceof CropLumyImageFragment && app.shown() != first);
        String rotated = app.shown().getArguments().getString("SOURCE_IMAGE_PATH");
        Bitmap rotatedPicture = BitmapFactory.decodeFile(rotated);
        // Rotating 1280x960 gives 960x1280; with the short side at 640, the long side is 1280 *
        // 640 / 960 = 853.33, and the check is 853.
        assertEquals(640, rotatedPicture.getWidth());
        assertEquals(853, rotatedPicture.getHeight());

        app.activity.findViewById(R.id.cropProceedView).performClick();
        TestBackend.waitFor(() -> app.shown() instanceof EditLumyFragment);
        // The crop result is read from lumyCropTemp.png in the crop temp directory and must be a
        // 640 square.
        File working = new File(PelvobexCore.getInstance(app.activity).getCropTmpImagesSdDirFile(), "lumyCropTemp.png");
        Bitmap edited = BitmapFactory.decodeFile(working.getAbsolutePath());
        assertEquals(640, edited.getWidth());
        assertEquals(640, edited.getHeight());

        // back leaves the editor for the crop screen it came from
        PelvobexCore.getInstance(app.activity).getRouter().goBack();
        assertTrue(app.shown() instanceof CropLumyImageFragment);
    }

    @Test
    public void aSquarePictureGoesStraightToTheEditorAndASmallOneIsRefused() throws Exception {
        final EditorTesting app = new EditorTesting();
        // A picture that is already square and exactly at the 640 minimum skips the crop screen.
        pick(app, app.picture(640, 640));
        TestBackend.waitFor(() -> app.shown() instanceof EditLumyFragment);

        PelvobexCore.getInstance(app.activity).getRouter().goBack();
        // Both sides are under 640, so the too-small dialog shows instead of a crop screen.
        pick(app, app.picture(320, 240));
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PelvobexAlertDialog);
        assertEquals("This picture is too small: pick one at least 640 pixels on each side.",
                ((PelvobexAlertDialog) ShadowDialog.getLatestDialog()).getTextMessage().toString());

        // A text file cannot be decoded as a picture, so the generic error shows rather than the
        // size message.
        File notAPicture = File.createTempFile("text", ".txt");
        java.nio.file.Files.write(notAPicture.toPath(), "not a picture".getBytes());
        pick(app, notAPicture);
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PelvobexAlertDialog && "Something went wrong. Please try again."
                .equals(((PelvobexAlertDialog) ShadowDialog.getLatestDialog()).getTextMessage().toString()));

        // the crop screen opened on it says so too
        final android.app.Dialog refused = ShadowDialog.getLatestDialog();
        Bundle crop = new Bundle();
        crop.putString("SOURCE_IMAGE_PATH", notAPicture.getAbsolutePath());
        // Routing by name straight to the crop screen with the same path checks the crop screen's
        // own failure handling.
        PelvobexCore.getInstance(app.activity).getRouter().routeTo("CropLumyImageFragment", crop);
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != refused && "Something went wrong. Please try again."
                .equals(((PelvobexAlertDialog) ShadowDialog.getLatestDialog()).getTextMessage().toString()));
    }
}
