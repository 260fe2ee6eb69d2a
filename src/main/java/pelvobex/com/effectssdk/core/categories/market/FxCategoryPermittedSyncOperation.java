/*
 * Pairs a category with the operation type chosen for it and the local status that led to that
 * choice. The detector builds instances, the operations manager stores them as values in its
 * persisted map, and isCompleted lets a caller check whether a download or update has finished
 * landing on the device.
 */
package pelvobex.com.effectssdk.core.categories.market;

import java.io.Serializable;
import java.util.List;

import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;

public final class FxCategoryPermittedSyncOperation implements Serializable {

    private FxCategory fxCategory;

    /**
     * Read through getFxCategoryPermittedSyncOperationType, which each operations-manager method
     * compares against the one type it accepts.
     */
    private IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType fxCategorySyncOperationType;

    private FxCategorySyncResult fxCategorySyncResult;

    public IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType getFxCategoryPermittedSyncOperationType() {
        return fxCategorySyncOperationType;
    }

    public FxCategorySyncResult getFxCategorySyncResult() {
        return fxCategorySyncResult;
    }

    public void setFxCategorySyncOperationType(IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType fxCategorySyncOperationType) {
        this.fxCategorySyncOperationType = fxCategorySyncOperationType;
    }

    public void setFxCategorySyncResult(FxCategorySyncResult fxCategorySyncResult) {
        this.fxCategorySyncResult = fxCategorySyncResult;
    }

    public void setFxCategory(FxCategory fxCategory) {
        this.fxCategory = fxCategory;
    }

    public FxCategory getFxCategory() {
        return fxCategory;
    }

    /**
     * For DOWNLOAD or UPDATE this returns true once the local installed cache holds every effect
     * on the not-installed list, compared by equals; an empty list gives true at once. Any other
     * non-null type, such as REMOVE or UPDATED, returns false, and a null type throws
     * IllegalStateException.
     */
    public boolean isCompleted(ILocalEffectsManager localEffectsManager) {

        if (fxCategorySyncOperationType == null) {
            throw new IllegalStateException("Cannot call isCompleted on the operation type " + fxCategorySyncOperationType);
        }

        //
        // For downloads the check if all ok is to see if all the download fxs are
        // contained in the localFxs cache.
        //
        if (IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.DOWNLOAD.equals(fxCategorySyncOperationType)
                || IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.UPDATE.equals(fxCategorySyncOperationType)) {

            List<PelvobexEffect> localNotInstalledFxs = this.fxCategorySyncResult.getLocalNotInstalledFxs();

            List<PelvobexEffect> localInstalledFxsCache = localEffectsManager.getLocalInstalledFxsCache();

            if (localInstalledFxsCache.containsAll(localNotInstalledFxs)) {
                return true;
            }
        }

        return false;
    }
}
