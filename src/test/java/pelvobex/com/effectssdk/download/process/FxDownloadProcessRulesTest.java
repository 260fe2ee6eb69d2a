/*
 * Tests of the download-process store behind FxDownloadProcessesMonitor. pushRequest records one
 * process per effect, and the test then sets its state and attempt counts and writes it back. The
 * tests check which processes the default strategy picks as startable, which count as
 * unrecoverable or completed, and that the monitor's removals prune only those.
 */
package pelvobex.com.effectssdk.download.process;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pelvobex.com.effectssdk.download.process.FxDownloadProcess.State;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Which download processes start, which are pruned, and the attempt limits. */
@RunWith(RobolectricTestRunner.class)
public class FxDownloadProcessRulesTest {

    private FxDownloadProcessesMonitor monitor;
    private FxDownloadProcessesMonitor.FxDownloadProcessesDao dao;

    @Before
    public void setUp() {
        monitor = new FxDownloadProcessesMonitor(RuntimeEnvironment.getApplication());
        dao = monitor.getFxDownloadProcessesDao();
    }

    /**
     * Creates a process through pushRequest, fetches it by id, sets the state and raises each
     * attempt counter the given number of times. updateProcess then writes the changes back to the
     * store.
     */
    private FxDownloadProcess process(long id, State state, int acquireAttempts, int downloadAttempts) throws Exception {
        dao.pushRequest(new Gson().fromJson("{\"effectId\":" + id + ",\"effectName\":\"fx" + id + "\"}", PelvobexEffect.class));
        FxDownloadProcess process = dao.get(id);
        process.setState(state);
        for (int i = 0; i < acquireAttempts; i++) process.incrementAcquireFxUrlProcessAttemptsCount();
        for (int i = 0; i < downloadAttempts; i++) process.incrementSysDownloadProcessAttemptsCount();
        dao.updateProcess(process);
        return process;
    }

    /**
     * Sorted so that comparisons ignore the order the store returns processes in.
     */
    private static List<Long> ids(List<FxDownloadProcess> processes) {
        List<Long> ids = new ArrayList<>();
        for (FxDownloadProcess p : processes) ids.add(p.getFx().getEffectId());
        java.util.Collections.sort(ids);
        return ids;
    }

    @Test
    public void startableAreNewOrFailedUnderBothLimitsAndTheRestIsPruned() throws Exception {
        // An empty store yields null from the pick, not an empty list.
        assertNull(dao.pickStartableProcesses(monitor.getDefaultStartableProcessesPickStrategy()));

        // Only NEW or SYS_DOWNLOAD_FAILED processes under both limits are startable: 1 with 0/0,
        // and 2 with 9 acquire and 24 download attempts. Process 6 (10 acquire attempts) and
        // process 7 (25 download attempts) are unrecoverable instead, so 9 and 24 are the highest
        // counts still allowed. Processes 3 and 4 are in flight and 5 has succeeded.
        process(1, State.NEW, 0, 0);
        process(2, State.SYS_DOWNLOAD_FAILED, 9, 24);
        process(3, State.ACQUIRE_FX_URL_DISPATCHED, 0, 0);
        process(4, State.SYS_DOWNLOAD_ENQUEUED, 0, 0);
        process(5, State.SYS_DOWNLOAD_SUCCESS, 0, 0);
        process(6, State.NEW, 10, 0);
        process(7, State.SYS_DOWNLOAD_FAILED, 0, 25);

        assertEquals(List.of(1L, 2L), ids(dao.pickStartableProcesses(monitor.getDefaultStartableProcessesPickStrategy())));
        assertEquals(List.of(6L, 7L), ids(dao.getUnrecoverableProcesses()));
        assertEquals(List.of(5L), ids(dao.getSuccessCompletedProcesses()));

        // Both removals delete 5, 6 and 7. The in-flight process 3 remains, with its state
        // unchanged.
        monitor.removeSuccessCompletedProcesses();
        monitor.removeUnrecoverableProcesses();
        assertNull(dao.get(5));
        assertNull(dao.get(6));
        assertNull(dao.get(7));
        assertEquals(State.ACQUIRE_FX_URL_DISPATCHED, dao.get(3).getState());
    }
}
