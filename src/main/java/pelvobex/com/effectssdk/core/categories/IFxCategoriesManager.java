/*
 * Declares the category manager contract and, as nested types, the helpers it hands out: gallery
 * adapters, local-status and sync-operation detectors, a remote-versus-local delta detector, a
 * category operations manager, and the listener for the remote fetch. Implementations must have
 * initialize() called before the cached data is used, because FxCategoriesManagerImpl reads its
 * database caches without null checks in the gallery path.
 */
package pelvobex.com.effectssdk.core.categories;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import pelvobex.com.effectssdk.bundled.IBundleEffectsManager;
import pelvobex.com.effectssdk.core.categories.market.FxCategoryPermittedSyncOperation;
import pelvobex.com.effectssdk.core.categories.market.FxCategorySyncResult;
import pelvobex.com.effectssdk.frags.catgallery.FxCategoryGalleryItemWrapper;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesRequest;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesResponse;

import retrofit2.Response;

public interface IFxCategoriesManager {

    @NonNull
    GalleryFxCategoriesAdapter getGalleryFxCategoriesAdapter(@NonNull ILocalEffectsManager localEffectsManager);

    @NonNull
    GalleryFxCategoriesAdapter getGalleryFxLiveVideoCategoriesAdapter(@NonNull ILocalEffectsManager localEffectsManager);
    
    /**
     * In FxCategoriesManagerImpl this loads the stored categories and settings, writing empty
     * defaults when none are found.
     */
    void initialize() throws Exception;
    
    /**
     * detectRemoteAndLocalDelta asks for a comparison with the stored categories before they are
     * replaced; every outcome arrives only through the listener.
     */
    void getAndSyncRemoteFxCategories(@NonNull GetFxCategoriesRequest request, final boolean detectRemoteAndLocalDelta, @NonNull OnGetRemoteFxCategoriesListener listener);
    
    @NonNull
    IFxCategoryOperationsManager getFxCategoryOperationsManager();

    @NonNull
    IRemoteAndLocalCategoriesDeltaDetector getRemoteAndLocalCategoriesDeltaDetector();

    /**
     * FxCategoriesManagerImpl raises this flag when a sync finds new remote effects and skips
     * further comparisons until this reset clears it.
     */
    void resetDetectedRemoteNewFxsFlag();

    boolean isDetectedRemoteNewFxs();

    @NonNull
    IFxsCategoryLocalStatusDetector getFxsCategoryStatusDetector(@NonNull ILocalEffectsManager localEffectsManager);

    @NonNull
    IFxCategorySyncOperationDetector getFxCategorySyncOperationDetector(@NonNull IFxsCategoryLocalStatusDetector fxsCategoryLocalStatusDetector, @NonNull IBundleEffectsManager bundleEffectsManager);

    /**
     * Removes installed effects that none of the given categories list, matching by effect id.
     */
    void cleanEffectsCategories(List<FxCategory> listCatogiries, @NonNull ILocalEffectsManager localEffectsManager);


    /**
     * FxCategoriesManagerImpl returns one item per cached category that has at least one installed
     * effect of the adapter's kind, and an empty list when none do.
     */
    interface GalleryFxCategoriesAdapter {
        @NonNull
        List<FxCategoryGalleryItemWrapper> getFxCategoryGalleryItemWrapperList();
    }

    interface IFxsCategoryLocalStatusDetector {
        @NonNull
        FxCategorySyncResult detectStatusForFxCategory(@NonNull FxCategory fxCategory);
    }

    interface IFxCategorySyncOperationDetector {
        FxCategoryPermittedSyncOperation detectPermittedFxCategorySyncOperation(@NonNull FxCategory fxCategory) throws Exception;

        enum FxCategoryPermittedSyncOperationType {
            REMOVE, UPDATE, DOWNLOAD, UPDATED
        }
    }

    /**
     * FxCategoriesManagerImpl passes the stored list first and the freshly filtered remote list
     * second.
     */
    interface IRemoteAndLocalCategoriesDeltaDetector {
        boolean isThereRemoteAndLocalDelta(List<FxCategory> categoriesLocalCache, List<FxCategory> remoteFxCategories);
    }

    /**
     * In FxCategoriesManagerImpl, onSuccess may receive null when the response or its list is
     * null, and onError receives both service exceptions and database write failures.
     */
    interface OnGetRemoteFxCategoriesListener {
        void onSuccess(GetFxCategoriesResponse response);

        void onBadResponse(Response<GetFxCategoriesResponse> response);

        void onError(Throwable t);
    }

    interface IFxCategoryOperationsManager {
        void initialize() throws Exception;

        Map<String, FxCategoryPermittedSyncOperation> getUnderSyncOperations();

        void removeAllDataFromUnderSyncMap() throws IOException;

        void postFxCategoryPackageUpdate(@NonNull FxCategory fxCategory, @NonNull FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation) throws Exception;

        void postFxCategoryPackageInstall(@NonNull FxCategory fxCategory, @NonNull FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation) throws Exception;

        void syncFxCategoryPackageRemove(@NonNull FxCategory fxCategory, @NonNull FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation) throws Exception;

        void removeFromUnderSyncMap(@NonNull FxCategory fxCategory) throws Exception;

        FxCategoryPermittedSyncOperation getUnderSyncOperationDataForCategory(@NonNull FxCategory fxCategory);

        boolean isCategoryUnderSync(FxCategory fxCategory);

        /**
         * May return null when no category under sync contains the effect.
         */
        @Nullable
        FxCategory findFxCategoryUnderSyncByFx(@NonNull PelvobexEffect effect);
    }
}
