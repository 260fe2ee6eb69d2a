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
@Config(shadows = {LiveTesting.DeviceProjectionManager.class, LiveTesting.DeviceProjection.class})
public class LiveLumyJobTest {

    @Test
    public void theCameraShowsItsControlsWorkAndRecordingStartsWithAnEffect() throws Exception {
        final EditorTesting app = LiveTesting.openLiveLumy();
        final PelvobexSocialActivity activity = app.activity;
        assertTrue(app.shown() instanceof LiveLumyFragment);

        CameraView camera = (CameraView) activity.findViewById(R.id.streamCamera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
        }
        camera.measure(0, 0);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, camera.getMeasuredHeight());

        activity.findViewById(R.id.btnFlash).performClick();
        assertEquals(R.drawable.ic_no_flash, LiveTesting.icon(activity.findViewById(R.id.btnFlash)));
        activity.findViewById(R.id.btnFlash).performClick();
        assertEquals(R.drawable.ic_flash, LiveTesting.icon(activity.findViewById(R.id.btnFlash)));
        activity.findViewById(R.id.btnSwitchCamera).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.btnNoAudio).performClick();
        assertEquals(R.drawable.ic_no_audio, LiveTesting.icon(activity.findViewById(R.id.btnNoAudio)));
        activity.findViewById(R.id.btnNoAudio).performClick();
        assertEquals(R.drawable.ic_audio, LiveTesting.icon(activity.findViewById(R.id.btnNoAudio)));

        activity.findViewById(R.id.startRec).performClick();
        assertEquals("Pick an effect first", ShadowToast.getTextOfLatestToast());

        LiveTesting.applyEffectAndRecord(app);
        final TextView recTime = (TextView) activity.findViewById(R.id.recTime);
        TestBackend.waitFor(() -> "00:04".equals(recTime.getText().toString()));
        assertEquals(R.drawable.ic_rec_70, LiveTesting.icon(activity.findViewById(R.id.startRec)));
        assertEquals(View.GONE, activity.findViewById(R.id.btnFlash).getVisibility());

        File recording = LiveTesting.placeRecording(activity);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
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
