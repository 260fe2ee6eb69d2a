package pelvobex.com.lumyseditor.frags;

import android.widget.TextView;

import com.pelvobex.app.R;
import com.pelvobex.app.frags.MyLumysFragment;
import com.pelvobex.core.ffmpeg.cmds.CropVideoH264Command;
import com.pelvobex.core.ffmpeg.cmds.VideoThumbCommand;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The live screen's rules: the record timer's states and limit; the crop and thumb commands. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LiveTesting.DeviceProjectionManager.class, LiveTesting.DeviceProjection.class})
public class LiveLumyRulesTest {

    @Test
    public void theRecordButtonWaitsThreeSecondsAndTheRecordingStopsAtTheLimit() throws Exception {
        EditorTesting app = LiveTesting.openLiveLumy();
        LiveTesting.applyEffectAndRecord(app);
        final TextView recTime = (TextView) app.activity.findViewById(R.id.recTime);
        TestBackend.waitFor(() -> "00:00".equals(recTime.getText().toString()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:02", recTime.getText().toString());
        assertFalse(app.activity.findViewById(R.id.startRec).isEnabled());
        assertEquals(R.drawable.ic_rec_70_grey, LiveTesting.icon(app.activity.findViewById(R.id.startRec)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(app.activity.findViewById(R.id.startRec).isEnabled());

        LiveTesting.placeRecording(app.activity);
        ShadowLooper.idleMainLooper(26, TimeUnit.SECONDS);
        assertEquals("00:29", recTime.getText().toString());
        assertTrue(app.shown() instanceof LiveLumyFragment);
        // one more second: the limit stops the recording and saves it
        TestBackend.waitFor(() -> app.shown() instanceof MyLumysFragment);
        assertEquals("00:29", recTime.getText().toString());
    }

    @Test
    public void theCropKeepsTheSquareUnderTheHeaderAndTheThumbIsOneScaledFrame() {
        File in = new File("/r/in.mp4");
        File out = new File("/r/out.mp4");
        assertEquals("ffmpeg -y -i /r/in.mp4 -vf crop=720:720:0:96 -c:v libx264 -preset ultrafast -pix_fmt yuv420p -c:a copy /r/out.mp4",
                new CropVideoH264Command(in, out, 720, 720, 0, 96).toString());
        assertEquals("ffmpeg -y -i /r/out.mp4 -frames:v 1 -vf scale=250:250 -f image2 /r/t.png",
                new VideoThumbCommand(out, new File("/r/t.png"), 250, 250).toString());
    }
}
