/*
 * Keeps the effect categories fetched from the server and a small settings record in two
 * JSON-backed device databases, and builds per-gallery views of the categories that have installed
 * effects. initialize() must run first: it loads both databases and writes defaults when nothing
 * is stored, so that getCache() returns a value later. getAndSyncRemoteFxCategories sends the
 * cached categories and installed effects to the server and filters the answer. It can compare
 * that answer with the old cache to raise a new-effects flag and post an event, and then stores
 * the settings and the categories. The other getters hand out helper objects built on the same
 * context.
 */
package pelvobex.com.effectssdk.core.categories;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ealib.db.DeviceDatabase;
import com.ealib.db.DeviceDatabases;
import com.ealib.rest.OnBadResponseListener;
import com.ealib.rest.OnExceptionListener;
import com.ealib.rest.OnRemoteDataReceivedListener;
import com.ealib.rest.ServiceRequestBuilder;
import com.ealib.utils.strings.StringTemplate;
import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.PelvobexCore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pelvobex.com.effectssdk.bundled.IBundleEffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.core.categories.market.FxCategoryOperationsManagerImpl;
import pelvobex.com.effectssdk.core.categories.market.FxCategorySyncOperationDetectorImpl;
import pelvobex.com.effectssdk.core.categories.market.FxsCategoryStatusDetectorImpl;
import pelvobex.com.effectssdk.core.categories.market.RemoteAndLocalCategoriesDeltaDetectorImpl;
import pelvobex.com.effectssdk.events.market.DetectedNewRemoteFxsEvent;
import pelvobex.com.effectssdk.frags.catgallery.FxCategoryGalleryItemWrapper;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.service.EffectsService;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesRequest;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesResponse;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesRestResService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public final class FxCategoriesManagerImpl implements IFxCategoriesManager {

    /**
     * Logical names passed to DeviceDatabases.createJsonInstance, one for the category list and
     * one for the settings record.
     */
    private static final String DDB_CATEGORIES_LOGICAL_NAME = "fx_categories_jdb";
    
    private static final String DDB_CATEGORIES_SETTINGS_LOGICAL_NAME = "fx_cats_settings_jdb";
    
    /**
     * Created lazily by getInstance on its first call, with no locking; later calls return this
     * object and ignore their context argument.
     */
    private static FxCategoriesManagerImpl instance;

    @NonNull
    private final Context context;

    @NonNull
    private final GetFxCategoriesRestResService getFxCategoriesRestResService;
    
    /**
     * Settings record holding the last sync date and the new-effects flag; the sync and flag
     * methods change its cache object in place and then write it back.
     */
    private DeviceDatabase<FxCategoriesSettings> categoriesSettingsDeviceDatabase;

    /**
     * Last stored server category list, already filtered; the gallery adapter, the sync request
     * and the delta check all read its cache.
     */
    private DeviceDatabase<List<FxCategory>> categoriesDeviceDatabase;


    static Logger logger = LoggerFactory.getLogger(FxCategoriesManagerImpl.class);

    @NonNull
    public static IFxCategoriesManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FxCategoriesManagerImpl(context);
        }
        return instance;
    }

    /**
     * Builds the REST service and both databases but loads nothing. The anonymous TypeToken
     * subclasses capture the generic types, so Gson can deserialize List<FxCategory> and the
     * settings record.
     */
    public FxCategoriesManagerImpl(@NonNull Context context) {
        this.context = context;
        this.getFxCategoriesRestResService = new GetFxCategoriesRestResService(context);
        this.categoriesSettingsDeviceDatabase = DeviceDatabases.createJsonInstance(context, DDB_CATEGORIES_SETTINGS_LOGICAL_NAME, new TypeToken<FxCategoriesSettings>() {
        });
        this.categoriesDeviceDatabase = DeviceDatabases.createJsonInstance(context, DDB_CATEGORIES_LOGICAL_NAME, new TypeToken<List<FxCategory>>() {
        });
    }

    /**
     * Both gallery getters return a fresh adapter bound to the given local manager; false selects
     * photo-usable effects and true selects video-usable ones.
     */
    @NonNull
    @Override
    public GalleryFxCategoriesAdapter getGalleryFxCategoriesAdapter(@NonNull ILocalEffectsManager localEffectsManager) {
        return new GalleryFxCategoriesAdapterImpl(context, localEffectsManager, false);
    }

    @NonNull
    @Override
    public GalleryFxCategoriesAdapter getGalleryFxLiveVideoCategoriesAdapter(@NonNull ILocalEffectsManager localEffectsManager) {
        return new GalleryFxCategoriesAdapterImpl(context, localEffectsManager, true);
    }

    @NonNull
    @Override
    public IFxCategoryOperationsManager getFxCategoryOperationsManager() {
        return FxCategoryOperationsManagerImpl.getInstance(context);
    }

    @NonNull
    @Override
    public IRemoteAndLocalCategoriesDeltaDetector getRemoteAndLocalCategoriesDeltaDetector() {
        return RemoteAndLocalCategoriesDeltaDetectorImpl.getInstance(context);
    }

    /**
     * Settings are loaded before categories; if the settings step throws, initFxCategoriesDb is
     * never reached and the category cache is not prepared.
     */
    @Override
    public void initialize() throws Exception {
        initSettingsDb();
        initFxCategoriesDb();
    }

    private void initFxCategoriesDb() throws Exception {
        categoriesDeviceDatabase.load();

        // A null cache after load is treated as nothing stored: an empty list is written and
        // loaded again, so getCache() yields a list that the gallery adapter can iterate without a
        // null check.
        if (categoriesDeviceDatabase.getCache() == null) {
        	categoriesDeviceDatabase.write(new ArrayList<FxCategory>());
        	categoriesDeviceDatabase.load();
        }
    }

    private void initSettingsDb() throws Exception {
    	categoriesSettingsDeviceDatabase.load();

        // Same default pattern as the category list: a fresh record with no sync date and the flag
        // false is stored, so the sync code can call setters on getCache() directly.
        if (categoriesSettingsDeviceDatabase.getCache() == null) {
        	categoriesSettingsDeviceDatabase.write(new FxCategoriesSettings());
        	categoriesSettingsDeviceDatabase.load();
        }
    }
    
    /**
     * Inner, non-static class, so it reads the enclosing manager's category cache each time a list
     * is requested rather than when it is constructed.
     */
    class GalleryFxCategoriesAdapterImpl implements GalleryFxCategoriesAdapter {

        @NonNull
        private final Context context;

        @NonNull
        private final ILocalEffectsManager localEffectsManager;

        /**
         * When true, only effects whose usability reports video are kept; when false, only photo.
         * Effects with a null usability are dropped either way.
         */
        private boolean liveLumy = false;

        protected GalleryFxCategoriesAdapterImpl(@NonNull Context context, @NonNull ILocalEffectsManager localEffectsManager, boolean liveLumy) {
            this.context = context;
            this.localEffectsManager = localEffectsManager;
            this.liveLumy = liveLumy;
        }

        @NonNull
        @Override
        public List<FxCategoryGalleryItemWrapper> getFxCategoryGalleryItemWrapperList() {
            List<FxCategoryGalleryItemWrapper> resultList = new ArrayList<>();

            List<FxCategory> fxCategories = categoriesDeviceDatabase.getCache();

            for (FxCategory fxCategory : fxCategories) {
                List<PelvobexEffect> installedFxsForCategory;
                
                List<PelvobexEffect> effectsRefsTemp = fxCategory.getEffects();


                List<PelvobexEffect> effectsRefs = new ArrayList<>();

                if (liveLumy) {
                    for (PelvobexEffect pelvobexEffect : effectsRefsTemp) {
                        if (pelvobexEffect.getUsability() != null && pelvobexEffect.getUsability().isVideo()) {
                            effectsRefs.add(pelvobexEffect);
                        }
                    }
                } else {
                    for (PelvobexEffect pelvobexEffect : effectsRefsTemp) {
                        if (pelvobexEffect.getUsability() != null && pelvobexEffect.getUsability().isPhoto()) {
                            effectsRefs.add(pelvobexEffect);
                        }
                    }
                }

                installedFxsForCategory = getLocalInstalledFxs(effectsRefs);

                if (installedFxsForCategory != null && !installedFxsForCategory.isEmpty()) {
                    logger.debug(StringTemplate.template("Found fxs installed for category => {fxCategoryName: %s, installedFxs: %s}").args(fxCategory.getCategoryName(), installedFxsForCategory).message());

                    FxCategoryGalleryItemWrapper wrapper = new FxCategoryGalleryItemWrapper();
                    wrapper.setFxCategory(fxCategory);
                    wrapper.setLocalAvailableEffects(installedFxsForCategory);
                    resultList.add(wrapper);
                }
            }
            return resultList;
        }

        @NonNull
        private List<PelvobexEffect> getLocalInstalledFxs(List<PelvobexEffect> effectsRefs) {
            List<PelvobexEffect> fxs = new ArrayList<>();

            if (effectsRefs == null || effectsRefs.isEmpty()) {
                return fxs;
            }

            for (PelvobexEffect ref : effectsRefs) {
                if (ref != null && ref.getEffectId().longValue() != 0L) {
                    PelvobexEffect effect = new PelvobexEffect();
                    effect.setEffectId(ref.getEffectId());
                    boolean localInstalled = localEffectsManager.isLocalInstalled(effect);

                    if (localInstalled) {
                        PelvobexEffect effectById = localEffectsManager.getFxById(ref.getEffectId());
                        fxs.add(effectById);
                    }
                }
            }
            return fxs;
        }
    }

    @NonNull
    private static List<FxCategory> filterServerFxCategoriesBasedOnAndroidOSversion(@NonNull List<FxCategory> fromServerFxCategories) {
        if (!PelvobexCore.isLiveLumyEnabled()) {// no live lumy, so do not use the videos
            List<FxCategory> toBeRemovedFxCategories = new ArrayList<>();

            for (FxCategory fxCategory : fromServerFxCategories) {
                if (fxCategory != null) {
                    // Removals are collected first and applied after the loop, because removing
                    // from a list inside a for-each loop over it would break that iteration.
                    List<PelvobexEffect> effectsToBeRemoved = new ArrayList<>();
                    List<PelvobexEffect> effects = fxCategory.getEffects();

                    for (PelvobexEffect pelvobexEffect : effects) {
                        if (pelvobexEffect.getUsability() != null && !pelvobexEffect.getUsability().isPhoto()) {
                            effectsToBeRemoved.add(pelvobexEffect);
                        }
                    }

                    for (PelvobexEffect pelvobexEffect : effectsToBeRemoved) {
                        fxCategory.getEffects().remove(pelvobexEffect);
                    }
                }
            }

            // A second pass finds the categories emptied above; they too are collected first and
            // removed afterwards.
            for (FxCategory fxCategory : fromServerFxCategories) {
                if (fxCategory.getEffects().isEmpty()) {
                    toBeRemovedFxCategories.add(fxCategory);
                }
            }

            for (FxCategory fxCategory : toBeRemovedFxCategories) {
                fromServerFxCategories.remove(fxCategory);
            }
        }
        return fromServerFxCategories;
    }


    @Override
    public void getAndSyncRemoteFxCategories(@NonNull final GetFxCategoriesRequest request, final boolean detectRemoteAndLocalDelta, @NonNull final OnGetRemoteFxCategoriesListener listener) {
        // Each field is left unset on the request when its source is missing.
        if (categoriesDeviceDatabase != null) {
            List<FxCategory> fxCategories = categoriesDeviceDatabase.getCache();
            request.setMyCategories(fxCategories);
        }

        ILocalEffectsManager localEffectsManager = EffectsSDK.getInstance(context).getLocalEffectsManager();
        if (localEffectsManager != null) {
            List<PelvobexEffect> localInstalledFxsCache = localEffectsManager.getLocalInstalledFxsCache();
            request.setMyLocalEffects(localInstalledFxsCache);
        }

        getFxCategoriesRestResService.setOnRemoteDataReceivedListener(new OnRemoteDataReceivedListener<GetFxCategoriesResponse>() {
            @Override
            public void onDataReceived(GetFxCategoriesResponse result) {
                // Only a non-empty list is filtered, compared and persisted. Otherwise the caller
                // gets the empty answer, or none when there is no list.
                if (result != null && result.getList() != null && result.getList().size() > 0) {
                    List<FxCategory> fxCategories = result.getList();

                    // Filtering comes before the comparison and the write, so both see the
                    // filtered list. This can leave an empty list, which is then stored as is.
                    fxCategories = filterServerFxCategoriesBasedOnAndroidOSversion(fxCategories);

                    try {
                        FxCategoriesSettings categoriesSettings = categoriesSettingsDeviceDatabase.getCache();
                        // The sync date is set on the cached settings object, so the single write
                        // below persists it together with any flag change.
                        categoriesSettings.setLastSyncDate(new Date());

                        // The comparison is skipped while the flag is already set, so the event is
                        // posted at most once until resetDetectedRemoteNewFxsFlag clears it. It
                        // runs before the new list is written, so it compares against the
                        // previously stored categories.
                        if (detectRemoteAndLocalDelta && !categoriesSettings.isDetectedNewRemoteFxs()) {
                            List<FxCategory> categoriesLocalCache = categoriesDeviceDatabase.getCache();
                            List<FxCategory> remoteFxCategories = fxCategories;

                            boolean remoteFxsContainsNewFxsComparedToLocalCache =
                                    remoteFxsContainsNewFxsComparedToLocalCache(categoriesLocalCache, remoteFxCategories);

                            if (remoteFxsContainsNewFxsComparedToLocalCache) {
                                categoriesSettings.setDetectedNewRemoteFxs(true);
                                DetectedNewRemoteFxsEvent event = new DetectedNewRemoteFxsEvent();
                                EventBus.getDefault().post(event);
                            }
                        }

                        // Settings are written first. If either write throws, onError is called
                        // instead of onSuccess, and a failed settings write means the category
                        // list is not written.
                        categoriesSettingsDeviceDatabase.write(categoriesSettings);

                        categoriesDeviceDatabase.write(fxCategories);
                        listener.onSuccess(result);
                    } catch (Exception e) {
                        logger.error("Error on categoriesDeviceDatabase.write() or categoriesSettingsDeviceDatabase.write()", e);
                        listener.onError(e);
                    }
                } else {
                    listener.onSuccess(result != null && result.getList() != null ? result : null);
                }
            }
        });
        // Bad responses and exceptions reported by the service go straight to the caller's
        // listener, with nothing stored.
        getFxCategoriesRestResService.setOnBadResponseListener(new OnBadResponseListener<GetFxCategoriesResponse>() {
            @Override
            public void onBadResponseReceived(Response<GetFxCategoriesResponse> response) {
                listener.onBadResponse(response);
            }
        });
        getFxCategoriesRestResService.setOnExceptionListener(new OnExceptionListener() {
            @Override
            public void onExceptionOccurred(Throwable throwable) {
                listener.onError(throwable);
            }
        });
        // The builder defers creating the Retrofit Call until the service supplies its
        // EffectsService implementation, using the request filled above.
        getFxCategoriesRestResService.loadRemoteData(new ServiceRequestBuilder<EffectsService, GetFxCategoriesResponse>() {
            @Override
            public Call<GetFxCategoriesResponse> buildRequest(EffectsService serviceImpl) {
                return serviceImpl.getFxCategories(request);
            }
        });
    }

    @Override
    public synchronized void resetDetectedRemoteNewFxsFlag() {
        if (categoriesSettingsDeviceDatabase != null && categoriesSettingsDeviceDatabase.getCache() != null) {
            FxCategoriesSettings cache = categoriesSettingsDeviceDatabase.getCache();
            cache.setDetectedNewRemoteFxs(false);
            try {
                categoriesSettingsDeviceDatabase.write(cache);
            } catch (Exception e) {
                logger.error("Error on resetDetectedRemoteNewFxsFlag", e);
            }
        }
    }

    @Override
    public synchronized boolean isDetectedRemoteNewFxs() {
        return categoriesSettingsDeviceDatabase != null && categoriesSettingsDeviceDatabase.getCache() != null && categoriesSettingsDeviceDatabase.getCache().isDetectedNewRemoteFxs();
    }

    /**
     * Delegates to the detector from getRemoteAndLocalCategoriesDeltaDetector, passing the old
     * cache first and the remote list second.
     */
    private synchronized boolean remoteFxsContainsNewFxsComparedToLocalCache(List<FxCategory> categoriesLocalCache,
                                                                             List<FxCategory> remoteFxCategories) {
        IRemoteAndLocalCategoriesDeltaDetector remoteAndLocalDeltaDetector =
                getRemoteAndLocalCategoriesDeltaDetector();
        return remoteAndLocalDeltaDetector.isThereRemoteAndLocalDelta(categoriesLocalCache, remoteFxCategories);
    }

    /**
     * A new status detector is built on each call, while the sync-operation detector comes from
     * FxCategorySyncOperationDetectorImpl.getInstance.
     */
    @NonNull
    @Override
    public IFxsCategoryLocalStatusDetector getFxsCategoryStatusDetector(@NonNull ILocalEffectsManager localEffectsManager) {
        return new FxsCategoryStatusDetectorImpl(context, localEffectsManager);
    }

    @NonNull
    @Override
    public IFxCategorySyncOperationDetector getFxCategorySyncOperationDetector(@NonNull IFxsCategoryLocalStatusDetector detector, @NonNull IBundleEffectsManager bundleEffectsManager) {
        return FxCategorySyncOperationDetectorImpl.getInstance(context, bundleEffectsManager, detector);
    }

    @Override
    public void cleanEffectsCategories(List<FxCategory> listCatogiries, @NonNull ILocalEffectsManager localEffectsManager) {

        ArrayList<PelvobexEffect> allPelvobexServerEffects = new ArrayList<>();

        for (FxCategory fxCategory : listCatogiries) {
            allPelvobexServerEffects.addAll(fxCategory.getEffects());
        }


        List<PelvobexEffect> allLocalEffects = localEffectsManager.getLocalInstalledFxsCache();

        ArrayList<PelvobexEffect> removeLocalEffects = new ArrayList<>();


        for (PelvobexEffect pelvobexLocalEffect : allLocalEffects) {

            boolean expiredEffect = true;
            for (PelvobexEffect pelvobexServerEffect : allPelvobexServerEffects) {
                if (pelvobexLocalEffect.getEffectId().longValue() == pelvobexServerEffect.getEffectId().longValue()) {
                    expiredEffect = false;
                }
            }

            if (expiredEffect) {
                removeLocalEffects.add(pelvobexLocalEffect);
            }
        }

        // Removal waits until the scan is done, and a failed removal is logged without stopping
        // the others.
        for (PelvobexEffect pelvobexEffect : removeLocalEffects) {
            try {
                localEffectsManager.removeLocalFx(pelvobexEffect, false);
            } catch (Exception e) {
                logger.error("Error on removeEffects", e);
            }
        }
    }
}
