/*
 * Starts the backend, edits a picture with one effect, and waits for one fast-play upload. The
 * backend is then stopped, and a new one is started on the same port from the catalogue stub, so
 * the uploaded picture is forgotten. Saving then fails. The test checks that a RealTimeErrors
 * object records a bad response on publish from android, and that the user sees the server error
 * dialog.
 */
package pelvobex.com.lumyseditor.frags;

import com.google.gson.JsonObject;
import com.pelvobex.app.R;
import com.pelvobex.backend.BackendStandIn;
import com.pelvobex.testing.TestBackend;
import com.pelvobex.theme.PelvobexAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;

import static org.junit.Assert.assertEquals;

/** J18's error log: a publish that the server refuses leaves a RealTimeErrors object. */
@RunWith(RobolectricTestRunner.class)
public class RemoteErrorLogJobTest {

    @Test
    public void aRefusedPublishIsLoggedRemotely() throws Exception {
        // The ffmpeg binary path points nowhere; it is set before the app starts.
        System.setProperty("ffmpeg4android.binary", "/nonexistent/ffmpeg");
        BackendStandIn backend = TestBackend.start();
        EditorTesting app = new EditorTesting();
        SaveTesting.editWithOneEffect(app);
        TestBackend.waitFor(() -> backend.getReceived("pelvobex/core/fast_play.json").size() == 1);

        // the server restarts and forgets the picture uploaded for fast play
        backend.stop();
        // Using the first backend's port means the app's stored URL still reaches the restarted
        // server.
        final BackendStandIn restarted = new BackendStandIn(URI.create(backend.getUrl()).getPort(), new File("stubs/backend/catalogue.json"));
        app.activity.findViewById(R.id.saveTextView).performClick();
        TestBackend.waitFor(() -> restarted.getParseObjects("RealTimeErrors").size() == 1);
        JsonObject error = restarted.getParseObjects("RealTimeErrors").get(0);
        assertEquals("BAD_RESPONSE", error.get("error_type").getAsString());
        assertEquals("ON_PUBLISH_LUMY", error.get("event_type").getAsString());
        assertEquals("android", error.get("platform_type").getAsString());
        assertEquals("The server could not make your lumy. Please try again.",
                ((PelvobexAlertDialog) ShadowDialog.getLatestDialog()).getTextMessage().toString());
        restarted.stop();
    }
}
