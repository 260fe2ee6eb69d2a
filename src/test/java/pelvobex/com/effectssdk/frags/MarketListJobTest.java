/*
 * Checks how the market lists the server's categories. The order is Clips, Snow, Stars, Hearts:
 * categories to download first, then to update, then up to date, sorted by name within each group.
 * Each row carries its operation label and an effect-count summary. The test then empties the
 * backend's catalogue to check an empty market.
 */
package pelvobex.com.effectssdk.frags;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.models.FxCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J7: the market lists the server's categories sorted and grouped, each with its operation. */
@RunWith(RobolectricTestRunner.class)
public class MarketListJobTest {

    @Test
    public void categoriesAreGroupedWithTheirOperationLabels() throws Exception {
        MarketTesting market = new MarketTesting();
        List<String> names = new ArrayList<>();
        // Reads adapter items rather than row views, so every category counts, visible or not.
        for (int i = 0; i < market.list().getAdapter().getCount(); i++) {
            names.add(((FxCategory) market.list().getAdapter().getItem(i)).getDisplayName());
        }
        assertEquals(List.of("Clips", "Snow", "Stars", "Hearts"), names);
        assertEquals("DOWNLOAD", market.label("Clips"));
        assertEquals("DOWNLOAD", market.label("Snow"));
        assertEquals("UPDATE", market.label("Stars"));
        assertEquals("UPDATED", market.label("Hearts"));
        // Clips' summary gives its effect count and its kind.
        assertEquals("2 effects, video",
                ((TextView) market.row("Clips").findViewById(R.id.numberOfFxsInCategoryView)).getText().toString());

        // a server with no categories: an empty market, its spinner gone
        JsonObject catalogue = TestBackend.start().getCatalogue();
        JsonArray categories = catalogue.getAsJsonArray("categories");
        catalogue.add("categories", new JsonArray());
        try {
            // Routing again reloads from the server. The wait ends on an adapter with zero rows,
            // and the spinner must be hidden even when there is nothing to show.
            PelvobexCore.getInstance(market.activity).getRouter().routeTo("FxCategoriesListMarketFragment", new Bundle());
            TestBackend.waitFor(() -> market.list().getAdapter() != null && market.list().getAdapter().getCount() == 0);
            assertFalse(PelvobexCore.getProgressDialog(market.activity).isShowing());
        } finally {
            catalogue.add("categories", categories);
        }
    }
}
