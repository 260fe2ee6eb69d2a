package pelvobex.com.lumyseditor.frags;

import com.pelvobex.app.frags.MyLumysFragment;
import com.pelvobex.app.R;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J14: with ffmpeg on the device the lumy is made there, its effect's audio muxed in, and listed at once. */
@RunWith(RobolectricTestRunner.class)
public class SaveOnDeviceJobTest {

    @Test
    public void theDeviceMakesTheLumyWithItsAudio() throws Exception {
        final EditorTesting app = new EditorTesting();
        SaveTesting.editWithOneEffect(app);
        app.activity.findViewById(R.id.saveTextView).performClick();
        TestBackend.waitFor(() -> app.shown() instanceof MyLumysFragment
                && PelvobexCore.getInstance(app.activity).getMyLumysDatabase().getAll().size() == 1);

        List<MyLumyLocalCache> lumys = PelvobexCore.getInstance(app.activity).getMyLumysDatabase().getAll();
        File video = lumys.get(0).getLocalDestinationFile(app.activity);
        assertTrue(video.exists());
        assertTrue(lumys.get(0).getLocalThumbImageFile(app.activity).exists());
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                video.getAbsolutePath()).start();
        String streams = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, probe.waitFor());
        assertTrue(streams, streams.contains("video") && streams.contains("audio"));
    }
}
