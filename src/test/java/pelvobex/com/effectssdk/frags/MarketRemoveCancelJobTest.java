/*
 * Covers the market's removal and cancel flows. A finished Snow download is tapped again to remove
 * it, which empties the row back to DOWNLOAD and deletes effects 301 and 302. A Clips download
 * that never completes is then cancelled through the confirm dialog's OK button.
 */
package pelvobex.com.effectssdk.frags;

import android.view.View;

import com.pelvobex.testing.TestBackend;
import com.pelvobex.theme.PelvobexConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J9: remove a category's effects; cancel an operation in progress. */
@RunWith(RobolectricTestRunner.class)
public class MarketRemoveCancelJobTest {

    @Test
    public void removeDeletesTheDownloadedEffectsAndCancelClearsAStuckOperation() throws Exception {
        final MarketTesting market = new MarketTesting();
        market.tap("Snow");
        // REMOVE marks the finished download. The second tap removes the effects, which the toast
        // confirms.
        TestBackend.waitFor(() -> "REMOVE".equals(market.label("Snow")));
        market.tap("Snow");
        TestBackend.waitFor(() -> "Effects removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("DOWNLOAD", market.label("Snow"));
        assertNull(market.local.getFxById(301));
        assertNull(market.local.getFxById(302));

        // clip_smoke's package is broken, so the Clips download stays in progress until cancelled
        market.tap("Clips");
        // Effect 401 installs, but the operation stays in progress, so the label still reads
        // DOWNLOADING.
        TestBackend.waitFor(() -> market.local.getFxById(401) != null);
        assertEquals("DOWNLOADING", market.label("Clips"));
        market.tap("Clips");
        PelvobexConfirmDialog confirm = (PelvobexConfirmDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> ok = new ArrayList<>();
        // The OK button is found by its text in the dialog's window rather than by id. The test
        // clicks the first match.
        confirm.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertEquals("Operation cancelled", ShadowToast.getTextOfLatestToast());
        // After the cancel, one Clips effect is installed, so the row offers UPDATE.
        assertEquals("UPDATE", market.label("Clips"));
    }
}
