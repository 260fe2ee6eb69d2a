/*
 * Drives a server-side save end to end against the test backend, with the ffmpeg property pointing
 * at a binary that does not exist. Editing alone sends one fast_play request, and its
 * processLocalKey must reappear in the later publish. A save with no active network stops at once
 * with the no-connection dialog. A save with the network restored publishes, lands on
 * MyLumysFragment and lists the lumy before its files are fetched. The second half publishes a
 * lumy the server cannot make straight over HTTP and stores it as just shared. It then checks that
 * the list probes it until it completes, shows the broken thumbnail and stops probing.
 */
package pelvobex.com.lumyseditor.frags;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvobex.app.R;
import com.pelvobex.app.frags.MyLumysFragment;
import com.pelvobex.backend.BackendStandIn;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.testing.TestBackend;
import com.pelvobex.theme.PelvobexAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J13 and J16: with no ffmpeg on the device the lumy is made by the server, then listed, fetched and shown; a failed one shows as broken. */
@RunWith(RobolectricTestRunner.class)
public class SaveOnServerJobTest {

    @Test
    public void theServerMakesTheLumyAndMyLumysFetchesItsVideoAndThumb() throws Exception {
        System.setProperty("ffmpeg4android.binary", "/nonexistent/ffmpeg");
        // The backend is started before the editor opens, so every request the editor sends
        // reaches it and can be read back with getReceived.
        BackendStandIn backend = TestBackend.start();
        final EditorTesting app = new EditorTesting();
        SaveTesting.editWithOneEffect(app);
        TestBackend.waitFor(() -> backend.getReceived("pelvobex/core/fast_play.json").size() == 1);
        // The key is kept to prove the publish below reuses the fast_play process rather than
        // starting another.
        String fastPlayKey = backend.getReceived("pelvobex/core/fast_play.json").get(0).get("processLocalKey").getAsString();

        ConnectivityManager connectivity = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        app.activity.findViewById(R.id.saveTextView).performClick();
        // The dialog is checked right after the click with no wait, so the save has to refuse
        // synchronously when no network is active.
        assertEquals("No connection. Check your network and try again.",
                ((PelvobexAlertDialog) ShadowDialog.getLatestDialog()).getTextMessage().toString());
        // The original network info is restored so the next click can publish.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);

        app.activity.findViewById(R.id.saveTextView).performClick();
        TestBackend.waitFor(() -> app.shown() instanceof MyLumysFragment);
        JsonObject published = backend.getReceived("pelvobex/core/pelvobex.json").get(0);
        assertEquals(fastPlayKey, published.get("processLocalKey").getAsString());
        // snips arrives as a JSON string, not an array, so the effect name is looked for inside
        // that text.
        assertTrue(published.get("snips").getAsString().contains("hearts_rain"));

        List<MyLumyLocalCache> lumys = PelvobexCore.getInstance(app.activity).getMyLumysDatabase().getAll();
        assertEquals(1, lumys.size());
        final MyLumyLocalCache lumy = lumys.get(0);
        // Right after routing, the video is not on the device yet, but the list already has its
        // row: listing comes before fetching.
        assertFalse(lumy.getLocalDestinationFile(app.activity).exists());
        final ListView list = (ListView) app.activity.findViewById(R.id.myLumysList);
        assertEquals(1, list.getAdapter().getCount());

        TestBackend.waitFor(() -> lumy.getLocalDestinationFile(app.activity).exists() && lumy.getLocalThumbImageFile(app.activity).exists());
        assertTrue(PelvobexCore.getInstance(app.activity).getMyLumysDatabase().getLumy(lumy.getShareId()).isLumyCreationSuccess());
        ImageView thumb = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.lumyThumbImageView);
        TestBackend.waitFor(() -> thumb.getDrawable() != null);
        // The finished lumy's thumbnail must be at full opacity.
        assertEquals(1f, thumb.getAlpha(), 0f);
        assertNotNull(lumy.getShareId());

        // a lumy the server fails to make (a snip with no scale), stored as just published: probed until it fails, then broken
        HttpURLConnection publish = (HttpURLConnection) new URL(backend.getUrl() + "pelvobex/core/pelvobex.json").openConnection();
        publish.setDoOutput(true);
        // The snips value is escaped JSON text holding one snip whose fx carries only effectName.
        // The fast_play key from above is reused.
        publish.getOutputStream().write(("{\"processLocalKey\":\"" + fastPlayKey + "\",\"snips\":\"[{\\\"fx\\\":{\\\"effectName\\\":\\\"hearts_rain\\\"}}]\"}").getBytes(StandardCharsets.UTF_8));
        final long shareId = JsonParser.parseReader(new InputStreamReader(publish.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject().get("shareId").getAsLong();
        MyLumyLocalCache failed = new MyLumyLocalCache();
        failed.setShareId(shareId);
        // Only a share id and the current time as share date are set. That date makes it the
        // newest lumy, which is why row 0 is read below.
        failed.setShareDate(System.currentTimeMillis());
        PelvobexCore.getInstance(app.activity).getMyLumysDatabase().insert(failed);
        // Routing to the list starts the probing that the next wait depends on.
        PelvobexCore.getInstance(app.activity).getRouter().routeTo(MyLumysFragment.ROUTE, new Bundle());
        TestBackend.waitFor(() -> PelvobexCore.getInstance(app.activity).getMyLumysDatabase().getLumy(shareId).isLumyProcessCompleted());
        // Probe requests are counted once the lumy is complete. The count must not grow after the
        // list is opened again, so a completed lumy is not probed anew.
        int probes = backend.getReceived("streams/pelvobex_url.json").size();
        PelvobexCore.getInstance(app.activity).getRouter().routeTo(MyLumysFragment.ROUTE, new Bundle());
        ListView newestFirst = (ListView) app.activity.findViewById(R.id.myLumysList);
        final View row = newestFirst.getAdapter().getView(0, null, newestFirst);
        final ImageView broken = (ImageView) row.findViewById(R.id.lumyThumbImageView);
        TestBackend.waitFor(() -> broken.getDrawable() instanceof BitmapDrawable);
        // The broken icon is recognised by the resource id that Robolectric records for a bitmap
        // decoded from a resource.
        assertEquals(R.drawable.ic_lumy_rotto_piccolo, Shadows.shadowOf(((BitmapDrawable) broken.getDrawable()).getBitmap()).getCreatedFromResId());
        assertEquals(probes, backend.getReceived("streams/pelvobex_url.json").size());
        newestFirst.performItemClick(row, 0, 0);
        // idleMainLooper runs the work the click posted before checking that a broken row opens
        // nothing and the list stays.
        ShadowLooper.idleMainLooper();
        assertTrue(app.shown() instanceof MyLumysFragment);
    }
}
