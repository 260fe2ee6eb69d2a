/*
 * Chooses which category-level operation is allowed, based on how the category's effects stand on
 * the device. A singleton is built from a context, a bundle manager and a local status detector.
 * detectPermittedFxCategorySyncOperation asks the status detector for a FxCategorySyncResult, maps
 * its status to an operation type, and returns type, result and category together for the
 * operations manager to check against the method being called.
 */
package pelvobex.com.effectssdk.core.categories.market;

import android.content.Context;

import java.util.List;

import pelvobex.com.effectssdk.bundled.IBundleEffectsManager;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;

public class FxCategorySyncOperationDetectorImpl implements IFxCategoriesManager.IFxCategorySyncOperationDetector {

    private static FxCategorySyncOperationDetectorImpl instance = null;

    private Context context;
    private IBundleEffectsManager bundleEffectsManager;
    private IFxCategoriesManager.IFxsCategoryLocalStatusDetector statusDetector;

    /**
     * Arguments are checked and used only on the first call; afterwards the stored instance is
     * returned and the arguments, even null ones, are ignored.
     */
    public static IFxCategoriesManager.IFxCategorySyncOperationDetector getInstance(Context context, IBundleEffectsManager bundleEffectsManager,
                                                               IFxCategoriesManager.IFxsCategoryLocalStatusDetector statusDetector) {

        if (instance == null) {

            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }

            if (bundleEffectsManager == null) {
                throw new IllegalArgumentException("bundleEffectsManager is null");
            }

            if (statusDetector == null) {
                throw new IllegalArgumentException("statusDetector is null");
            }

            instance = new FxCategorySyncOperationDetectorImpl(context, bundleEffectsManager, statusDetector);
        }
        return instance;
    }

    public FxCategorySyncOperationDetectorImpl(Context context, IBundleEffectsManager bundleEffectsManager,
                                               IFxCategoriesManager.IFxsCategoryLocalStatusDetector statusDetector) {

        this.context = context;
        this.bundleEffectsManager = bundleEffectsManager;
        this.statusDetector = statusDetector;
    }

    /**
     * Mapping: NO_FXS_INSTALLED gives DOWNLOAD, FXS_NOT_SYNC gives UPDATE, and FXS_SYNC gives
     * UPDATED when every installed effect is bundled, or REMOVE otherwise. A null status fails
     * every equals check and reaches the final IllegalStateException.
     */
    @Override
    public FxCategoryPermittedSyncOperation detectPermittedFxCategorySyncOperation(FxCategory fxCategory) throws Exception {

        FxCategoryPermittedSyncOperation fxCategorySyncOperation = new FxCategoryPermittedSyncOperation();

        //
        // Get the current status of the fxcategory
        //
        FxCategorySyncResult fxCategorySyncResult = statusDetector.detectStatusForFxCategory(fxCategory);
        if (FxCategorySyncResult.FxCategorySyncStatus.NO_FXS_INSTALLED.equals(fxCategorySyncResult.getStatus())) {

            //
            // Case of no fxs installed
            //
            fxCategorySyncOperation.setFxCategorySyncOperationType(IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.DOWNLOAD);

        } else if (FxCategorySyncResult.FxCategorySyncStatus.FXS_NOT_SYNC.equals(fxCategorySyncResult.getStatus())) {

            //
            // Case of some fx installed or some fxs required an update
            //
            fxCategorySyncOperation.setFxCategorySyncOperationType(IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.UPDATE);

        } else
            if (FxCategorySyncResult.FxCategorySyncStatus.FXS_SYNC.equals(fxCategorySyncResult.getStatus())) {

                //
                // Case installed fxs are equals to fxs in the remote
                //
                List<PelvobexEffect> locallyInstalledFxs = fxCategorySyncResult.getLocallyInstalledFxs();
                List<PelvobexEffect> assetsBundleFxsList = bundleEffectsManager.getAssetsBundleFxsList();

                // Example: installed [A, B] with bundled [A, B, C] gives UPDATED, while installed
                // [A, D] gives REMOVE, and that removal then deletes only D. An empty installed
                // list also passes containsAll and gives UPDATED.
                boolean localFxsAreAllBundle = assetsBundleFxsList.containsAll(locallyInstalledFxs);
                if (localFxsAreAllBundle) {

                    fxCategorySyncOperation.setFxCategorySyncOperationType(IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.UPDATED);

                } else {
                    fxCategorySyncOperation.setFxCategorySyncOperationType(IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.REMOVE);
                }

            } else {
                throw new IllegalStateException("The fxcategoryStatus '" + fxCategorySyncResult.getStatus() + "' is a not supported state");
            }

        // Every branch that does not throw attaches the result and the category. Update and remove
        // reject a null result, and findFxCategoryUnderSyncByFx reads the category stored here.
        fxCategorySyncOperation.setFxCategorySyncResult(fxCategorySyncResult);
        fxCategorySyncOperation.setFxCategory(fxCategory);
        return fxCategorySyncOperation;
    }

}
