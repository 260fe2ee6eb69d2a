/*
 * Follows the live screen from opening to saving. It checks that the back camera opens first and
 * that the camera view's measured height equals the screen width. The flash, switch-camera and
 * audio buttons each change their icon or the open camera. Recording with no effect is refused
 * with a toast; with an effect it runs until the timer reads four seconds. A drawing of the window
 * is then placed as the recording, and the second record tap saves it. The saved video is probed
 * with ffprobe, and its first frame is extracted with ffmpeg and compared against the square in
 * the window, so both tools must be on the path.
 */
package pelvobex.com.lumyseditor.frags;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.pelvobex.app.PelvobexSocialActivity;
import com.pelvobex.app.R;
import com.pelvobex.app.frags.MyLumysFragment;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import pelvobex.com.lumyseditor.view.CameraView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J15: the live screen's camera, its controls, recording with an effect, and its save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {LiveTesting.DeviceProjectionManager.class, LiveTesting.DeviceProjection.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveLumyJobTest {

    @Test
    public void theCameraShowsItsControlsWorkAndRecordingStartsWithAnEffect() throws Exception {
        // openLiveLumy registers the cameras, starts the app and grants camera and microphone
        // permission, so the live screen is already showing.
        final EditorTesting app = LiveTesting.openLiveLumy();
        final PelvobexSocialActivity activity = app.activity;
        assertTrue(app.shown() instanceof LiveLumyFragment);

        CameraView camera = (CameraView) activity.findViewById(R.id.streamCamera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        // Each callback the camera view registered on the fake holder is told the surface exists,
        // as a real surface would be.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
        }
        // Zero specs are UNSPECIFIED, which leaves the size to the view; its height must come out
        // equal to the screen width.
        camera.measure(0, 0);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, camera.getMeasuredHeight());
        assertTrue(activity.findViewById(R.id.btnFlash).isEnabled());
        // addCameras gave the back camera a torch flash mode, and the flash button starts enabled
        // with the flash icon.
        assertEquals(R.drawable.ic_flash, LiveTesting.icon(activity.findViewById(R.id.btnFlash)));

        activity.findViewById(R.id.btnFlash).performClick();
        assertEquals(R.drawable.ic_no_flash, LiveTesting.icon(activity.findViewById(R.id.btnFlash)));
        activity.findViewById(R.id.btnFlash).performClick();
        assertEquals(R.drawable.ic_flash, LiveTesting.icon(activity.findViewById(R.id.btnFlash)));
        activity.findViewById(R.id.btnSwitchCamera).performClick();
        // Switching opens the front camera by its facing id; flash is not checked again after
        // this.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.btnNoAudio).performClick();
        assertEquals(R.drawable.ic_no_audio, LiveTesting.icon(activity.findViewById(R.id.btnNoAudio)));
        activity.findViewById(R.id.btnNoAudio).performClick();
        assertEquals(R.drawable.ic_audio, LiveTesting.icon(activity.findViewById(R.id.btnNoAudio)));

        activity.findViewById(R.id.startRec).performClick();
        // With no effect applied, the record tap only shows this toast.
        assertEquals("Pick an effect first", ShadowToast.getTextOfLatestToast());

        // Applies the first gallery effect and answers the screen-capture consent with RESULT_OK,
        // so recording begins.
        LiveTesting.applyEffectAndRecord(app);
        final TextView recTime = (TextView) activity.findViewById(R.id.recTime);
        // Waiting for 00:04 lets four seconds of recording pass; while recording, the button shows
        // the red icon and flash is hidden.
        TestBackend.waitFor(() -> "00:04".equals(recTime.getText().toString()));
        assertEquals(R.drawable.ic_rec_70, LiveTesting.icon(activity.findViewById(R.id.startRec)));
        assertEquals(View.GONE, activity.findViewById(R.id.btnFlash).getVisibility());

        // The window bitmap is kept for the first-frame comparison; the two-second clip written
        // from it is the recording that the save crops.
        Bitmap window = LiveTesting.placeRecording(activity);
        File recording = PelvobexCore.getInstance(activity).getLiveLumyTempFile();
        int[] square = new int[2];
        camera.getLocationInWindow(square);
        // The crop square is the screen width on each side and starts at the camera view's top.
        // For example, 360dp at xhdpi is 720 pixels, so the square spans rows square[1] to
        // square[1] + 720.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // the controls stand below the square that is cropped
        for (int control : new int[]{R.id.opacityLevelControlView, R.id.startRecLayout}) {
            int[] at = new int[2];
            activity.findViewById(control).getLocationInWindow(at);
            // Each control's top must sit at or below the square's bottom edge, so no part of it
            // falls inside the cropped frame.
            assertTrue(at[1] >= square[1] + width);
        }
        // The second tap stops and saves; the wait ends when My Lumys shows with exactly one saved
        // lumy.
        activity.findViewById(R.id.startRec).performClick();
        TestBackend.waitFor(() -> app.shown() instanceof MyLumysFragment
                && PelvobexCore.getInstance(activity).getMyLumysDatabase().getAll().size() == 1);
        MyLumyLocalCache lumy = PelvobexCore.getInstance(activity).getMyLumysDatabase().getAll().get(0);
        assertTrue(lumy.isLiveLumy());
        assertTrue(new File(lumy.getThumbImageUrl()).exists());
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", lumy.getVideoUrl()).start();
        // ffprobe prints the video stream's width and height as "width,height"; both must equal
        // the screen width, for example "720,720", so the saved video is square.
        assertEquals(width + "," + width, new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
        // The temp recording has been removed once the save finishes.
        assertFalse(recording.exists());

        // its first frame is the preview square as shown: no bar, no timer
        File first = new File(recording.getParentFile(), "first.png");
        // ffmpeg must exit with 0 after writing the saved video's first frame as a PNG next to the
        // temp recording.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", lumy.getVideoUrl(), "-frames:v", "1", first.getAbsolutePath()).start().waitFor());
        Bitmap frame = BitmapFactory.decodeFile(first.getAbsolutePath());
        long difference = 0;
        // Samples every seventh pixel of the width-by-width square in row order: index i maps to
        // column i % width and row i / width, with the window row offset by square[1].
        for (int i = 0; i < width * width; i += 7) {
            int shown = window.getPixel(i % width, square[1] + i / width), saved = frame.getPixel(i % width, i / width);
            difference += Math.abs(Color.red(shown) - Color.red(saved)) + Math.abs(Color.green(shown) - Color.green(saved)) + Math.abs(Color.blue(shown) - Color.blue(saved));
        }
        // difference sums three channel gaps over about width*width/7 samples. Multiplying by 7
        // and dividing by 3*width*width gives the mean gap per channel, truncated, which must stay
        // under 8 out of 255.
        assertTrue(difference * 7 / (3L * width * width) < 8);
    }
}
