/*
 * Downloads effects from the list. The test routes to EffectsListFragment and checks the toast for
 * an enqueue event posted before the list loads. It then taps DOWNLOAD on two rows. snow_flakes
 * installs as effect 301 with 175 frames. clip_smoke's package is fetched and unpacked but not
 * installed, leaving its unpacked folder without the archive. Finally the backend must have
 * received two requests for probes/effect.json.
 */
package pelvobex.com.effectssdk;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ealib.download.content.events.ContentEnqueueEvent;
import com.pelvobex.app.PelvobexSocialActivity;
import com.pelvobex.app.R;
import com.pelvobex.backend.BackendStandIn;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import de.greenrobot.event.EventBus;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.frags.EffectsListFragment;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import static org.junit.Assert.assertEquals;

/** J6: one effect downloaded from the list (one test, one application). */
@RunWith(RobolectricTestRunner.class)
public class DownloadEffectJobTest {

    private BackendStandIn backend;
    private PelvobexSocialActivity activity;

    @Before
    public void setUp() throws Exception {
        // start() builds the backend once per JVM, so this is the same instance startApp uses.
        backend = TestBackend.start();
        activity = TestBackend.startApp();
    }

    @Test
    public void downloadFromTheListInstallsTheEffectAndABrokenPackageIsNotInstalled() throws Exception {
        PelvobexCore.getInstance(activity).getRouter().routeTo(EffectsListFragment.TAG, new Bundle());
        // a download queued while the list still loads is told
        EventBus.getDefault().post(new ContentEnqueueEvent("301"));
        // The toast text is the event's class name.
        assertEquals("ContentEnqueueEvent", ShadowToast.getTextOfLatestToast());
        ListView list = EffectsSdkJobsTest.listOf(activity, pelvobex.com.effectssdk.R.id.effects_gridview);
        activity.findViewById(R.id.all_button).performClick();
        final ILocalEffectsManager local = EffectsSDK.getInstance(activity).getLocalEffectsManager();
        // The names are read once; their indexes pick both the rows to tap and, later, the adapter
        // item for the broken effect.
        List<String> names = EffectsSdkJobsTest.names(list);
        for (String name : new String[]{"snow_flakes", "clip_smoke"}) {
            // The adapter builds a fresh row each time, so its label reflects the effect's current
            // state.
            View row = list.getAdapter().getView(names.indexOf(name), null, list);
            TextView download = (TextView) row.findViewById(R.id.downloadTextView);
            assertEquals("DOWNLOAD", download.getText().toString());
            download.performClick();
        }
        // Polls for up to 30 seconds until effect 301 is installed.
        TestBackend.waitFor(() -> local.getFxById(301) != null);
        View row = list.getAdapter().getView(names.indexOf("snow_flakes"), null, list);
        assertEquals("DOWNLOADED", ((TextView) row.findViewById(R.id.downloadTextView)).getText().toString());
        assertEquals(175, local.getFxById(301).getUnpackagedLocalFramesDir(activity).list().length);

        // fetched, unpacked and checked in one pass: the archive gone, the partial folder left
        final PelvobexEffect broken = (PelvobexEffect) list.getAdapter().getItem(names.indexOf("clip_smoke"));
        // Waits until the unpacked folder exists and the downloaded archive has been removed.
        TestBackend.waitFor(() -> broken.getUnpackagedLocalDestinationFile(activity).exists() && !broken.getLocalDestinationFile(activity).exists());
        // No effect is installed under id 402.
        assertEquals(null, local.getFxById(402));
        // Exactly two requests for this path are recorded on the backend.
        assertEquals(2, backend.getReceived("probes/effect.json").size());
    }
}
