/*
 * Unit tests of market category rules that need no screen. Categories are built from JSON with
 * Gson. The local and bundle managers are replaced by java.lang.reflect.Proxy instances with fixed
 * answers. The tests check that the sync operation detector rejects a category with no effects,
 * that the operations manager lets only one operation run per category, and how the market
 * comparator orders names.
 */
package pelvobex.com.effectssdk.core.categories.market;

import com.google.gson.Gson;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import pelvobex.com.effectssdk.bundled.IBundleEffectsManager;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.frags.market.FxCategoriesMarketComparator;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The market's rules: an empty category has no status; one operation at a time; the order of the names. */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest {

    /**
     * Builds a category whose categoryName and displayName are both name, with one effect per id
     * named "fx" plus the id. For example, category("c", 7001) gives fx
     * [{"effectId":7001,"effectName":"fx7001"}], and no ids gives an empty fx array.
     */
    private static FxCategory category(String name, long... ids) {
        StringBuilder fx = new StringBuilder();
        for (long id : ids) {
            fx.append(fx.length() > 0 ? "," : "").append("{\"effectId\":").append(id).append(",\"effectName\":\"fx").append(id).append("\"}");
        }
        return new Gson().fromJson("{\"categoryName\":\"" + name + "\",\"displayName\":\"" + name + "\",\"fx\":[" + fx + "]}", FxCategory.class);
    }

    /** A device with none of the effects installed. */
    private static ILocalEffectsManager installed() {
        // Every method of the proxy answers false, whatever it is asked, so each boolean
        // "installed" query reports not installed.
        return (ILocalEffectsManager) Proxy.newProxyInstance(MarketRulesTest.class.getClassLoader(), new Class[]{ILocalEffectsManager.class},
                (proxy, method, args) -> false);
    }

    /**
     * Every method of the proxy returns the same given list, whatever its name or arguments.
     */
    private static IBundleEffectsManager bundle(final List<PelvobexEffect> bundle) {
        return (IBundleEffectsManager) Proxy.newProxyInstance(MarketRulesTest.class.getClassLoader(), new Class[]{IBundleEffectsManager.class},
                (proxy, method, args) -> bundle);
    }

    @Test
    public void anEmptyCategoryHasNoStatus() throws Exception {
        FxsCategoryStatusDetectorImpl status = new FxsCategoryStatusDetectorImpl(RuntimeEnvironment.getApplication(), installed());
        try {
            // The bundle holds one effect, but the checked category has none, so the detector
            // throws IllegalArgumentException.
            new FxCategorySyncOperationDetectorImpl(RuntimeEnvironment.getApplication(), bundle(category("b", 1).getEffects()), status)
                    .detectPermittedFxCategorySyncOperation(category("empty"));
            fail("an empty category has no status");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aSecondOperationOnACategoryUnderSyncIsRefused() throws Exception {
        // The backend is started and the manager initialized before any operation is posted.
        TestBackend.start();
        FxCategoryOperationsManagerImpl manager = new FxCategoryOperationsManagerImpl(RuntimeEnvironment.getApplication());
        manager.initialize();
        FxCategory category = category("c", 7001);
        FxsCategoryStatusDetectorImpl status = new FxsCategoryStatusDetectorImpl(RuntimeEnvironment.getApplication(), installed());
        FxCategorySyncOperationDetectorImpl detector = new FxCategorySyncOperationDetectorImpl(RuntimeEnvironment.getApplication(),
                bundle(category("b").getEffects()), status);
        // With nothing installed and an empty bundle, the detector yields the operation used here
        // as the download.
        FxCategoryPermittedSyncOperation download = detector.detectPermittedFxCategorySyncOperation(category);
        try {
            // Posting an update with that operation throws IllegalStateException, as the failure
            // message expects.
            manager.postFxCategoryPackageUpdate(category, download);
            fail("an UPDATE needs an UPDATE operation");
        } catch (IllegalStateException expected) {
        }
        // The install is accepted and marks the category as under sync. A second install on the
        // same category is refused, with a message that contains "already in progress".
        manager.postFxCategoryPackageInstall(category, download);
        assertTrue(manager.isCategoryUnderSync(category));
        try {
            manager.postFxCategoryPackageInstall(category, download);
            fail("a second operation is refused");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("already in progress"));
        }
        // a removal refused while the download runs leaves the download in place
        FxCategoryPermittedSyncOperation remove = detector.detectPermittedFxCategorySyncOperation(category);
        // The type is forced to REMOVE, so the refusal below comes from the running download and
        // not from a mismatched operation type.
        remove.setFxCategorySyncOperationType(IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.REMOVE);
        try {
            manager.syncFxCategoryPackageRemove(category, remove);
            fail("a removal is refused too");
        } catch (IllegalStateException expected) {
        }
        // The refused removal leaves the download registered.
        assertTrue(manager.isCategoryUnderSync(category));
    }

    @Test
    public void categoriesSortByNameWithTheUnnamedLast() {
        // category("") has an empty name. The comparator puts a before b and the unnamed category
        // last, and the expected string relies on each category printing its name.
        List<FxCategory> categories = new ArrayList<>(List.of(category("b"), category(""), category("a")));
        categories.sort(new FxCategoriesMarketComparator());
        assertEquals("[a, b, ]", categories.toString());
    }
}
