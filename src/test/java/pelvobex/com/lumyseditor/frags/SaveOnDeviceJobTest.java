/*
 * Drives a save with ffmpeg available on the device through the editor under Robolectric. A system
 * property makes the first save fail, and the test checks the error dialog, that the progress
 * dialog goes away and that the editor stays. A second save, with the property cleared, must route
 * to MyLumysFragment with exactly one stored lumy whose video and thumbnail files exist. The video
 * is then inspected with the host's ffprobe, so the machine running the test needs ffprobe on its
 * path.
 */
package pelvobex.com.lumyseditor.frags;

import com.pelvobex.app.frags.MyLumysFragment;
import com.pelvobex.app.R;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.testing.TestBackend;
import com.pelvobex.theme.PelvobexAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J14: with ffmpeg on the device the lumy is made there, its effect's audio muxed in, and listed at once; a failed run says so. */
@RunWith(RobolectricTestRunner.class)
public class SaveOnDeviceJobTest {

    @Test
    public void theDeviceMakesTheLumyWithItsAudio() throws Exception {
        final EditorTesting app = new EditorTesting();
        SaveTesting.editWithOneEffect(app);
        // the device's ffmpeg fails once: the error shows, the progress goes, the editor stays
        assertTrue(PelvobexCore.getInstance(app.activity).doesDeviceSupportFffmpeg());
        System.setProperty("ffmpeg4android.binary", "false");
        try {
            app.activity.findViewById(R.id.saveTextView).performClick();
            TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PelvobexAlertDialog);
        } finally {
            // Cleared in finally so that a failed wait cannot carry the property into the retry
            // below or into later tests.
            System.clearProperty("ffmpeg4android.binary");
        }
        assertEquals("Something went wrong. Please try again.", ((PelvobexAlertDialog) ShadowDialog.getLatestDialog()).getTextMessage().toString());
        TestBackend.waitFor(() -> !SaveTesting.progressShowing());
        assertTrue(app.shown() instanceof EditLumyFragment);

        app.activity.findViewById(R.id.saveTextView).performClick();
        // The count must be exactly 1, so a row left behind by the failed first save would keep
        // this condition false.
        TestBackend.waitFor(() -> app.shown() instanceof MyLumysFragment
                && PelvobexCore.getInstance(app.activity).getMyLumysDatabase().getAll().size() == 1);

        List<MyLumyLocalCache> lumys = PelvobexCore.getInstance(app.activity).getMyLumysDatabase().getAll();
        File video = lumys.get(0).getLocalDestinationFile(app.activity);
        assertTrue(video.exists());
        assertTrue(lumys.get(0).getLocalThumbImageFile(app.activity).exists());
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                video.getAbsolutePath()).start();
        // Output is read to the end before waitFor so that a full pipe cannot stall ffprobe. With
        // csv=p=0 each stream prints only its codec type on its own line, so a file with both
        // streams yields "video" and "audio".
        String streams = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, probe.waitFor());
        // The probe's output is the failure message, so a missing stream shows what was found
        // instead.
        assertTrue(streams, streams.contains("video") && streams.contains("audio"));
    }
}
