package pelvobex.com.lumyseditor.frags;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import pelvobex.com.effectssdk.views.fx.FxImageView;
import pelvobex.com.lumyseditor.view.CameraView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J15: the live screen's camera, its controls, recording with an effect, and its save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LiveLumyJobTest.DeviceProjectionManager.class, LiveLumyJobTest.DeviceProjection.class})
public class LiveLumyJobTest {

    /** The device's screen-capture service, which the host lacks: consent given, a projection. */
    @Implements(MediaProjectionManager.class)
    public static class DeviceProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            return resultCode == Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    /** The device's projection: its display mirrors into the recorder, which the host does not feed. */
    @Implements(MediaProjection.class)
    public static class DeviceProjection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                                                      VirtualDisplay.Callback callback, Handler handler) {
            return null;
        }

        @Implementation
        protected void stop() {
        }
    }

    private static int icon(View view) {
        return Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static void grant(PelvobexSocialActivity activity, String permission, int requestCode) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(permission, shadow.getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void theCameraShowsItsControlsWorkAndRecordingStartsWithAnEffect() throws Exception {
        for (int id : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        final EditorTesting app = new EditorTesting();
        final PelvobexSocialActivity activity = app.activity;
        activity.findViewById(R.id.newLiveLumyButton).performClick();
        grant(activity, Manifest.permission.CAMERA, PelvobexSocialActivity.CAMERA_REQUEST);
        assertTrue(app.shown() instanceof LiveLumyFragment);
        grant(activity, Manifest.permission.RECORD_AUDIO, PelvobexSocialActivity.MICROPHONE_REQUEST);

        CameraView camera = (CameraView) activity.findViewById(R.id.streamCamera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
        }
        camera.measure(0, 0);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, camera.getMeasuredHeight());

        activity.findViewById(R.id.btnFlash).performClick();
        assertEquals(R.drawable.ic_no_flash, icon(activity.findViewById(R.id.btnFlash)));
        activity.findViewById(R.id.btnFlash).performClick();
        assertEquals(R.drawable.ic_flash, icon(activity.findViewById(R.id.btnFlash)));
        activity.findViewById(R.id.btnSwitchCamera).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.btnNoAudio).performClick();
        assertEquals(R.drawable.ic_no_audio, icon(activity.findViewById(R.id.btnNoAudio)));
        activity.findViewById(R.id.btnNoAudio).performClick();
        assertEquals(R.drawable.ic_audio, icon(activity.findViewById(R.id.btnNoAudio)));

        activity.findViewById(R.id.startRec).performClick();
        assertEquals("Pick an effect first", ShadowToast.getTextOfLatestToast());

        TestBackend.waitFor(() -> activity.findViewById(R.id.navigation_gallery_view) != null);
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigation_gallery_view)).getChildAt(0);
        row.getChildAt(0).findViewById(R.id.fxPreviewImageView).performClick();
        TestBackend.waitFor(() -> {
            ViewGroup desk = (ViewGroup) activity.findViewById(R.id.lumyEditDeskFrameLayout);
            return desk.getChildCount() > 0 && desk.getChildAt(desk.getChildCount() - 1) instanceof FxImageView;
        });

        activity.findViewById(R.id.startRec).performClick();
        ShadowActivity.IntentForResult consent = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Shadows.shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        final TextView recTime = (TextView) activity.findViewById(R.id.recTime);
        TestBackend.waitFor(() -> "00:04".equals(recTime.getText().toString()));
        assertEquals(R.drawable.ic_rec_70, icon(activity.findViewById(R.id.startRec)));
        assertEquals(View.GONE, activity.findViewById(R.id.btnFlash).getVisibility());

        // the host's recorder writes nothing: a recording stands where the device's would
        File recording = PelvobexCore.getInstance(activity).getLiveLumyTempFile();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Process record = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=green:s=" + width + "x" + height + ":d=2",
                "-pix_fmt", "yuv420p", recording.getAbsolutePath()).start();
        assertEquals(0, record.waitFor());
        activity.findViewById(R.id.startRec).performClick();
        TestBackend.waitFor(() -> app.shown() instanceof MyLumysFragment
                && PelvobexCore.getInstance(activity).getMyLumysDatabase().getAll().size() == 1);
        MyLumyLocalCache lumy = PelvobexCore.getInstance(activity).getMyLumysDatabase().getAll().get(0);
        assertTrue(lumy.isLiveLumy());
        assertTrue(new File(lumy.getThumbImageUrl()).exists());
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", lumy.getVideoUrl()).start();
        assertEquals(width + "," + width, new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
        assertFalse(recording.exists());
    }
}
