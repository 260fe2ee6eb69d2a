package pelvobex.com.lumyseditor.publish;

import android.app.Activity;

import com.google.gson.Gson;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.lumyseditor.publish.pelvobex.config.LumyPublishConfigRequest;
import pelvobex.com.lumyseditor.publish.pelvobex.config.LumyPublishSnip;
import pelvobex.com.lumyseditor.publish.probe.exec.LumyLocalProbesRunningRequestsManager;
import pelvobex.com.lumyseditor.publish.probe.exec.LumyProbeExecutorImpl;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessRequest;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The publish rules: the probe's attempts, deadline and running ids; the publish request's builder. */
@RunWith(RobolectricTestRunner.class)
public class PublishRulesTest {

    @Test
    public void aProbeRunsOnceAtATimeCountsItsAttemptsAndGivesUpAtItsDeadline() throws Exception {
        TestBackend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyLumyLocalCache lumy = new MyLumyLocalCache();
        lumy.setShareId(777L);
        PelvobexCore.getInstance(activity).getMyLumysDatabase().insert(lumy);
        ProbeLumyCreationProcessRequest request = new ProbeLumyCreationProcessRequest(null);
        request.setShareId(777L);
        LumyProbesAssetsManager manager = LumyProbesAssetsManager.getInstance(activity);
        manager.startAsyncProbeLumyCreationStatusProcess(request);
        manager.startAsyncProbeLumyCreationStatusProcess(request);
        assertTrue(LumyLocalProbesRunningRequestsManager.isRunning(777L));
        assertEquals(1, PelvobexCore.getInstance(activity).getMyLumysDatabase().getLumy(777L).getProbeAttemptsCount());

        ProbeLumyCreationProcessRequest never = new ProbeLumyCreationProcessRequest(null);
        never.setShareId(778L);
        long start = System.currentTimeMillis();
        ProbeLumyCreationProcessResponse last = new LumyProbeExecutorImpl(activity).execSyncLumyProbe(never).getResult();
        assertTrue(System.currentTimeMillis() - start >= 22000);
        assertFalse(last.isCompleted());
        assertFalse(LumyLocalProbesRunningRequestsManager.isRunning(778L));

        TestBackend.waitFor(() -> !LumyLocalProbesRunningRequestsManager.isRunning(777L));
        assertFalse(PelvobexCore.getInstance(activity).getMyLumysDatabase().getLumy(777L).isLumyProcessCompleted());
    }

    @Test
    public void eachSnipKeepsItsOwnSettingsAndTheRequestTakesThemAll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PelvobexEffect fx = new Gson().fromJson("{\"effectId\":1,\"effectName\":\"fx1\"}", PelvobexEffect.class);
        LumyPublishConfigRequest.Builder builder = LumyPublishConfigRequest.Builder.create(activity);
        builder.snip().fx(fx).dimens(0.5f, 10, 20).opacity(0.4f).rotationRadians(1.5f).add();
        builder.snip().add();
        LumyPublishConfigRequest request = builder.getPublishConfig("token", "", "key", new File("/p.png"));
        List<LumyPublishSnip> snips = request.getSnips();
        assertEquals(2, snips.size());
        assertEquals("fx1", snips.get(0).getFx().getName());
        assertEquals(0.5f, snips.get(0).getScaleFactor(), 0f);
        assertEquals(10, snips.get(0).getX());
        assertEquals(20, snips.get(0).getY());
        assertEquals(0.4f, snips.get(0).getAlphaLevel(), 0f);
        assertNull(snips.get(1).getFx());
        assertEquals(80f, snips.get(1).getAlphaLevel(), 0f);
        assertEquals("key", request.getProcessLocalKey());
        assertTrue(request.isPrivateLumy());
    }
}
