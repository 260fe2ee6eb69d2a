/*
 * Checks publish rules below the UI. One test starts the asynchronous probe twice for a stored
 * lumy and expects one running probe with one recorded attempt. It then runs a synchronous probe
 * for an id with no stored row and expects it to take at least 22 seconds, end incomplete and no
 * longer be running. Finally it waits for the first probe to end with its lumy still not
 * completed. The other test builds snips and checks that a rotation set before one add stays with
 * that snip only.
 */
package pelvobex.com.lumyseditor.publish;

import android.app.Activity;

import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelvobex.com.lumyseditor.publish.pelvobex.config.LumyPublishConfigRequest;
import pelvobex.com.lumyseditor.publish.probe.exec.LumyLocalProbesRunningRequestsManager;
import pelvobex.com.lumyseditor.publish.probe.exec.LumyProbeExecutorImpl;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessRequest;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The publish rules: the probe's attempts, deadline and running ids; each snip's own settings. */
@RunWith(RobolectricTestRunner.class)
public class PublishRulesTest {

    @Test
    public void aProbeRunsOnceAtATimeCountsItsAttemptsAndGivesUpAtItsDeadline() throws Exception {
        TestBackend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyLumyLocalCache lumy = new MyLumyLocalCache();
        lumy.setShareId(777L);
        // The row must exist so that the probe's attempt count can be read back from it.
        PelvobexCore.getInstance(activity).getMyLumysDatabase().insert(lumy);
        ProbeLumyCreationProcessRequest request = new ProbeLumyCreationProcessRequest(null);
        request.setShareId(777L);
        LumyProbesAssetsManager manager = LumyProbesAssetsManager.getInstance(activity);
        manager.startAsyncProbeLumyCreationStatusProcess(request);
        // The second start comes while the first is still running and must add neither a probe nor
        // an attempt, so the count stays at 1.
        manager.startAsyncProbeLumyCreationStatusProcess(request);
        assertTrue(LumyLocalProbesRunningRequestsManager.isRunning(777L));
        assertEquals(1, PelvobexCore.getInstance(activity).getMyLumysDatabase().getLumy(777L).getProbeAttemptsCount());

        ProbeLumyCreationProcessRequest never = new ProbeLumyCreationProcessRequest(null);
        never.setShareId(778L);
        long start = System.currentTimeMillis();
        ProbeLumyCreationProcessResponse last = new LumyProbeExecutorImpl(activity).execSyncLumyProbe(never).getResult();
        // 22000 ms is the least time the deadline is expected to take, and the test blocks for all
        // of it.
        assertTrue(System.currentTimeMillis() - start >= 22000);
        assertFalse(last.isCompleted());
        // The id must be released once the synchronous run returns.
        assertFalse(LumyLocalProbesRunningRequestsManager.isRunning(778L));

        TestBackend.waitFor(() -> !LumyLocalProbesRunningRequestsManager.isRunning(777L));
        // The asynchronous probe for 777 ends without its row being marked as completed.
        assertFalse(PelvobexCore.getInstance(activity).getMyLumysDatabase().getLumy(777L).isLumyProcessCompleted());
    }

    @Test
    public void aSnipTakesNoRotationFromTheOneBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LumyPublishConfigRequest.SnipsBuilder snips = LumyPublishConfigRequest.Builder.create(activity).snip();
        // rotationRadians applies to the snip that the first add completes. The second add starts
        // from 0 instead of inheriting 1.5.
        snips.rotationRadians(1.5f).add().add();
        assertEquals(1.5f, snips.getSnips().get(0).getRotation(), 0f);
        assertEquals(0f, snips.getSnips().get(1).getRotation(), 0f);
    }
}
