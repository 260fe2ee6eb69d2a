/*
 * Sorts a category's effects into locally installed and not installed, asking the local effects
 * manager about each effect, and reports an overall sync status. detectStatusForFxCategory checks
 * its input, builds the two lists in two separate passes, then hands both lists and the full
 * effect list to detectStatus. Each pass queries the manager on its own, so every effect is
 * checked twice per call. The result object carries both lists along with the status.
 */
package pelvobex.com.effectssdk.core.categories.market;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;

public class FxsCategoryStatusDetectorImpl implements IFxCategoriesManager.IFxsCategoryLocalStatusDetector
{
    private Context             context;
    private ILocalEffectsManager localEffectsManager;

    public FxsCategoryStatusDetectorImpl(Context context, ILocalEffectsManager localEffectsManager)
    {
        this.context = context;
        this.localEffectsManager = localEffectsManager;
    }

    @Override
    public FxCategorySyncResult detectStatusForFxCategory(FxCategory fxCategory)
    {
        if(fxCategory == null)
            throw new IllegalArgumentException("fxCategory cannot be null");

        if(fxCategory.getEffects() == null || fxCategory.getEffects().size() == 0)
            throw new IllegalArgumentException("fxCategory effects list is null or empty");

        FxCategorySyncResult result = new FxCategorySyncResult();

        List<PelvobexEffect> effects = fxCategory.getEffects();
        // Both lists keep the category's order, and an effect lands in one or the other depending
        // on isLocalInstalled at the moment of its pass.
        List<PelvobexEffect> locallyNotInstalled = findLocallyNotInstalled(effects);
        List<PelvobexEffect> locallyInstalled = findLocallyInstalled(effects);

        result.setLocallyInstalledFxs(locallyInstalled);
        result.setLocallyNotInstalledFxs(locallyNotInstalled);

        FxCategorySyncResult.FxCategorySyncStatus syncStatus = this.detectStatus(fxCategory.getEffects(),
                                                                                 locallyInstalled,
                                                                                 locallyNotInstalled);
        result.setStatus(syncStatus);

        return result;

    }

    /**
     * The installed check runs first, so a category whose effects are all installed is never
     * reported as NO_FXS_INSTALLED.
     */
    private FxCategorySyncResult.FxCategorySyncStatus detectStatus(List<PelvobexEffect> categoryFxs,
                                                                   List<PelvobexEffect> locallyInstalled,
                                                                   List<PelvobexEffect> locallyNotInstalled)
    {

        // Both checks use PelvobexEffect.equals. Example: 3 effects with all 3 installed gives
        // FXS_SYNC, none installed gives NO_FXS_INSTALLED, and 2 installed gives FXS_NOT_SYNC.
        if(locallyInstalled.containsAll(categoryFxs)){
            return FxCategorySyncResult.FxCategorySyncStatus.FXS_SYNC;
        }
        else{
            if(locallyNotInstalled.containsAll(categoryFxs))
                return FxCategorySyncResult.FxCategorySyncStatus.NO_FXS_INSTALLED;
            else
                return FxCategorySyncResult.FxCategorySyncStatus.FXS_NOT_SYNC;
        }
    }

    /**
     * Returns a new list of the effects the manager reports as installed, in category order; it is
     * empty when none are installed.
     */
    private List<PelvobexEffect> findLocallyInstalled(List<PelvobexEffect> categoryEffects)
    {
        List<PelvobexEffect> locallyInstalled = new ArrayList<>();
        for(PelvobexEffect fx : categoryEffects)
        {
            boolean localInstalled = localEffectsManager.isLocalInstalled(fx);
            if(localInstalled){
                locallyInstalled.add(fx);
            }
        }
        return locallyInstalled;
    }

    /**
     * Mirror of findLocallyInstalled that keeps the effects the manager reports as not installed.
     */
    private List<PelvobexEffect> findLocallyNotInstalled(List<PelvobexEffect> categoryEffects)
    {
        List<PelvobexEffect> locallyNotInstalled = new ArrayList<>();
        for(PelvobexEffect fx : categoryEffects)
        {
            boolean localInstalled = localEffectsManager.isLocalInstalled(fx);
            if( ! localInstalled){
                locallyNotInstalled.add(fx);
            }
        }
        return locallyNotInstalled;
    }
}
