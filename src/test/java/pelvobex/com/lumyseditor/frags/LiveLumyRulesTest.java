/*
 * Runs the live screen's record button through three recordings. In the first, recording is
 * stopped while no video file exists; the generic error must show and the live screen must stay.
 * In the second, the button stays disabled and grey during the first seconds. The same recording
 * is then left to reach the timer's limit, where it stops and saves on its own and lands on My
 * Lumys with the timer at 00:29. LiveTesting's projection shadows apply here as well.
 */
package pelvobex.com.lumyseditor.frags;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelvobex.app.R;
import com.pelvobex.app.frags.MyLumysFragment;
import com.pelvobex.testing.TestBackend;
import com.pelvobex.theme.PelvobexAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The live screen's rules: a save that fails; the record timer's states and limit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LiveTesting.DeviceProjectionManager.class, LiveTesting.DeviceProjection.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveLumyRulesTest {

    @Test
    public void aSaveWithNoVideoFailsThenTheRecordButtonWaitsThreeSecondsAndTheRecordingStopsAtTheLimit() throws Exception {
        final EditorTesting app = LiveTesting.openLiveLumy();
        LiveTesting.applyEffectAndRecord(app);
        final TextView recTime = (TextView) app.activity.findViewById(R.id.recTime);
        // A timer reading of 00:00 marks that recording has begun.
        TestBackend.waitFor(() -> "00:00".equals(recTime.getText().toString()));
        // stopped when the host's recorder has written nothing: no video to crop, the error shows, the progress goes
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        app.activity.findViewById(R.id.startRec).performClick();
        // SaveTesting's progress must be gone and an alert dialog must be showing.
        TestBackend.waitFor(() -> !SaveTesting.progressShowing() && ShadowDialog.getLatestDialog() instanceof PelvobexAlertDialog);
        assertEquals("Something went wrong. Please try again.", ((PelvobexAlertDialog) ShadowDialog.getLatestDialog()).getTextMessage().toString());
        assertTrue(app.shown() instanceof LiveLumyFragment);

        // recorded again
        app.activity.findViewById(R.id.startRec).performClick();
        // Each new recording asks for screen-capture consent again; answering it with RESULT_OK
        // makes DeviceProjectionManager return a projection.
        ShadowActivity.IntentForResult consent = Shadows.shadowOf(app.activity).getNextStartedActivityForResult();
        Shadows.shadowOf(app.activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        TestBackend.waitFor(() -> "00:00".equals(recTime.getText().toString()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:02", recTime.getText().toString());
        // At two seconds the button is disabled with the grey icon, and at three it is enabled, so
        // the lock ends between two and three seconds.
        assertFalse(app.activity.findViewById(R.id.startRec).isEnabled());
        assertEquals(R.drawable.ic_rec_70_grey, LiveTesting.icon(app.activity.findViewById(R.id.startRec)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(app.activity.findViewById(R.id.startRec).isEnabled());

        LiveTesting.placeRecording(app.activity);
        // 3 + 26 gives 29 seconds in; the timer shows 00:29 and the live screen is still there.
        ShadowLooper.idleMainLooper(26, TimeUnit.SECONDS);
        assertEquals("00:29", recTime.getText().toString());
        assertTrue(app.shown() instanceof LiveLumyFragment);
        // one more second: the limit stops the recording and saves it
        TestBackend.waitFor(() -> app.shown() instanceof MyLumysFragment);
        // The timer still shows 00:29 after the save, so it never displays 00:30.
        assertEquals("00:29", recTime.getText().toString());
    }
}
