/*
 * The app started on its market screen, for the market tests in this package. The constructor
 * launches the app and routes to the market. It returns only once the list has at least one
 * category. row, label and tap find a category's row by its display name.
 */
package pelvobex.com.effectssdk.frags;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvobex.app.PelvobexSocialActivity;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.testing.TestBackend;

import org.robolectric.shadows.ShadowLooper;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.FxCategory;

/** The started app on its market screen, and its rows. */
class MarketTesting {

    final PelvobexSocialActivity activity;
    final ILocalEffectsManager local;

    MarketTesting() throws Exception {
        activity = TestBackend.startApp();
        local = EffectsSDK.getInstance(activity).getLocalEffectsManager();
        PelvobexCore.getInstance(activity).getRouter().routeTo("FxCategoriesListMarketFragment", new Bundle());
        // Waits until the adapter exists and holds at least one category.
        TestBackend.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() > 0);
    }

    ListView list() {
        return (ListView) activity.findViewById(R.id.fxCategoriesListView);
    }

    /** The row the list shows for the category. */
    View row(String displayName) {
        // Runs pending main-thread work first, so the rows reflect the latest state.
        ShadowLooper.idleMainLooper();
        ListView list = list();
        // Only laid-out child rows are searched. Child i shows the item at the first visible
        // position plus i. A category not on screen ends in an AssertionError carrying its name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((FxCategory) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getDisplayName().equals(displayName)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(displayName);
    }

    String label(String displayName) {
        return ((TextView) row(displayName).findViewById(R.id.fxCategoryOperationTextView)).getText().toString();
    }

    /**
     * Clicks the same operation view that label reads.
     */
    void tap(String displayName) {
        row(displayName).findViewById(R.id.fxCategoryOperationTextView).performClick();
    }
}
