/*
 * Shared steps for the live screen tests. Cameras are registered with Robolectric, the app is
 * started, the live button is tapped, and camera then microphone permission are granted in that
 * order, because grant checks the last requested permission. applyEffectAndRecord taps the first
 * gallery effect, waits for its view on the edit desk, then taps record and answers the consent
 * request. Two shadows replace the screen-capture service: consent with RESULT_OK yields a
 * projection whose virtual display is null, so nothing feeds the recorder. placeRecording fills
 * the recording file instead, turning a drawing of the window into a two-second video with ffmpeg.
 */
package pelvobex.com.lumyseditor.frags;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;

import com.pelvobex.app.PelvobexSocialActivity;
import com.pelvobex.app.R;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.testing.TestBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import pelvobex.com.effectssdk.views.fx.FxImageView;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/** The live screen opened from the home, its permissions granted, an effect applied, and a recording started. */
class LiveTesting {

    /** The device's screen-capture service, which the host lacks: consent given, a projection. */
    @Implements(MediaProjectionManager.class)
    public static class DeviceProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            // Any result other than RESULT_OK gives null, as a refused consent would;
            // Shadow.newInstanceOf builds the MediaProjection without its normal constructor.
            return resultCode == Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    /** The device's projection: its display mirrors into the recorder, which the host does not feed. */
    @Implements(MediaProjection.class)
    public static class DeviceProjection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                                                      VirtualDisplay.Callback callback, Handler handler) {
            // No display is created, so the recorder's surface never receives frames.
            return null;
        }

        @Implementation
        protected void stop() {
        }
    }

    static int icon(View view) {
        // Casts to ImageView, so any other view throws; it returns the resource id the drawable
        // was created from, which tests compare against drawable ids.
        return Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static void grant(PelvobexSocialActivity activity, String permission, int requestCode) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The activity's last permission request must be exactly this one, so callers must grant
        // in the order the app asks.
        assertEquals(permission, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow application makes later permission checks pass, and the result
        // call then informs the activity as the system would.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** A back camera with a torch, and a front one. */
    static void addCameras() {
        // Each camera is registered under the same id as its facing constant, 0 for back and 1 for
        // front, so opened ids can be compared with facing constants.
        for (int id : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // The back camera is opened only to set its supported flash modes, then released so the
        // app can open it.
        Camera back = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        Camera.Parameters parameters = back.getParameters();
        Shadows.shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        back.setParameters(parameters);
        back.release();
    }

    static EditorTesting openLiveLumy() throws Exception {
        addCameras();
        EditorTesting app = new EditorTesting();
        app.activity.findViewById(R.id.newLiveLumyButton).performClick();
        // Tapping the live button asks for camera permission and then microphone; grant asserts
        // each request in turn.
        grant(app.activity, Manifest.permission.CAMERA, PelvobexSocialActivity.CAMERA_REQUEST);
        grant(app.activity, Manifest.permission.RECORD_AUDIO, PelvobexSocialActivity.MICROPHONE_REQUEST);
        return app;
    }

    static void applyEffectAndRecord(final EditorTesting app) throws Exception {
        final PelvobexSocialActivity activity = app.activity;
        // The gallery appears only once the live screen has loaded its effects, so the test polls
        // for it.
        TestBackend.waitFor(() -> activity.findViewById(R.id.navigation_gallery_view) != null);
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigation_gallery_view)).getChildAt(0);
        // Clicks the preview of the first item in the gallery's first row.
        row.getChildAt(0).findViewById(R.id.fxPreviewImageView).performClick();
        // The effect counts as applied once an FxImageView is the last child of the edit desk.
        TestBackend.waitFor(() -> {
            ViewGroup desk = (ViewGroup) activity.findViewById(R.id.lumyEditDeskFrameLayout);
            return desk.getChildCount() > 0 && desk.getChildAt(desk.getChildCount() - 1) instanceof FxImageView;
        });
        activity.findViewById(R.id.startRec).performClick();
        // The record tap starts an activity for result to ask for screen-capture consent;
        // answering it with RESULT_OK reaches DeviceProjectionManager.
        ShadowActivity.IntentForResult consent = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Shadows.shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
    }

    /** The host's recorder writes nothing: the window as drawn stands where the device's screen capture would. */
    static Bitmap placeRecording(PelvobexSocialActivity activity) throws Exception {
        File recording = PelvobexCore.getInstance(activity).getLiveLumyTempFile();
        View root = activity.getWindow().getDecorView();
        // Draws the decor view at its laid-out size, so the bitmap holds what the screen showed,
        // bars included.
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        File screen = new File(recording.getParentFile(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            window.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // -loop 1 repeats the one image, -t 2 makes the video two seconds long, and -y overwrites
        // the temp recording file.
        Process record = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-loop", "1", "-i", screen.getAbsolutePath(), "-t", "2",
                "-pix_fmt", "yuv420p", recording.getAbsolutePath()).start();
        // A non-zero exit means ffmpeg failed, and the test stops here.
        assertEquals(0, record.waitFor());
        return window;
    }
}
