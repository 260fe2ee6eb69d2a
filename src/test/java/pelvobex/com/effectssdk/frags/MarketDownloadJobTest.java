/*
 * Drives the market screen through MarketTesting. Tapping Snow starts a download and tapping Stars
 * starts an update. A third tap on Clips, while those two run, is refused with an alert. The test
 * then waits for both rows to reach REMOVE and checks which effects were installed and what the
 * backend was asked for.
 */
package pelvobex.com.effectssdk.frags;

import android.view.View;

import com.pelvobex.backend.BackendStandIn;
import com.pelvobex.testing.TestBackend;
import com.pelvobex.theme.PelvobexAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pelvobex.com.effectssdk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J8: download a category, update a partly installed one, a third at once refused. */
@RunWith(RobolectricTestRunner.class)
public class MarketDownloadJobTest {

    @Test
    public void downloadAndUpdateFollowTheirRowsToCompletion() throws Exception {
        BackendStandIn backend = TestBackend.start();
        final MarketTesting market = new MarketTesting();
        market.tap("Snow");
        // The label switches as soon as the row is tapped, and the row's in-progress view becomes
        // visible.
        assertEquals("DOWNLOADING", market.label("Snow"));
        assertEquals(View.VISIBLE, market.row("Snow").findViewById(R.id.fxCategoryOperationInProgressView).getVisibility());
        market.tap("Stars");
        assertEquals("UPDATING", market.label("Stars"));

        market.tap("Clips");
        // The refusal shows as the latest dialog, an alert telling the user to wait.
        PelvobexAlertDialog alert = (PelvobexAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Too many downloads at once: wait for one to finish.", alert.getTextMessage().toString());

        TestBackend.waitFor(() -> "REMOVE".equals(market.label("Snow")) && "REMOVE".equals(market.label("Stars")));
        assertTrue(market.local.getFxById(301) != null && market.local.getFxById(302) != null);
        assertTrue(market.local.getFxById(202) != null && market.local.getFxById(203) != null);
        // The update fetched effects 202 and 203, while the backend never received a request for
        // stars_fall.zip.
        assertEquals(0, backend.getReceived("stars_fall.zip").size());
        // The refused tap leaves Clips offering a download.
        assertEquals("DOWNLOAD", market.label("Clips"));
    }
}
