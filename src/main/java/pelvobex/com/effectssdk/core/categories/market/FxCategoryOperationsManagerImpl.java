/*
 * Keeps a persisted map from category name to the sync operation currently running for that
 * category, and performs category-level downloads, updates and removals of effects. getInstance
 * builds one instance and loads the JSON device database once. Each operation validates its
 * arguments, throws if the category already has an entry, records the operation (written through
 * to the file), then does its work. Install and update only start asynchronous effect downloads
 * and leave their entry in place until removeFromUnderSyncMap or removeAllDataFromUnderSyncMap
 * clears it; removal runs synchronously and clears its own entry. findFxCategoryUnderSyncByFx maps
 * an effect back to the under-sync category that contains it.
 */
package pelvobex.com.effectssdk.core.categories.market;

import android.content.Context;

import com.ealib.db.DeviceDatabase;
import com.ealib.db.DeviceDatabases;
import com.ealib.utils.strings.StringTemplate;
import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.PelvobexUser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pelvobex.com.effectssdk.bundled.IBundleEffectsManager;
import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FxCategoryOperationsManagerImpl implements IFxCategoriesManager.IFxCategoryOperationsManager {

    static Logger logger = LoggerFactory.getLogger(FxCategoryOperationsManagerImpl.class);

    /**
     * Name of the JSON file behind underSyncCategoriesDeviceDatabase, so recorded operations
     * survive a process restart and are read back by initialize.
     */
    private static final String FX_CATEGORIES_UNDER_SYNC_DB_FILE_NAME = "fxcat_und_sync_db.jdb";

    private Context context;

    /**
     * Passed as the second argument of removeLocalFx in the remove loop, keeping that false value
     * named at the call site.
     */
    private static final boolean DO_NOT_DETACH_REMOTE = false;

    /**
     * Category name to the operation running for it. The cache is the in-memory copy that every
     * method reads and changes, and write stores the whole map after each change. Keeping one
     * entry per name is what lets checkConcurrentOperationsCall refuse a second operation on the
     * same category.
     */
    private DeviceDatabase<Map<String, FxCategoryPermittedSyncOperation>> underSyncCategoriesDeviceDatabase;

    private static FxCategoryOperationsManagerImpl instance;

    /**
     * Synchronized so concurrent first calls build a single instance; the context of that first
     * call is kept and later context arguments are ignored. An initialize failure is only logged
     * and the instance is still returned, so the cache may be null; then nothing reads as under
     * sync and updateUnderSyncMap records nothing.
     */
    public static synchronized IFxCategoriesManager.IFxCategoryOperationsManager getInstance(Context context) {

        if (instance == null) {
            instance = new FxCategoryOperationsManagerImpl(context);
            try {
                instance.initialize();
            } catch (Exception e) {
                logger.error("Error on initialize", e);
            }
        }
        return instance;
    }

    /**
     * Only creates the database handle; nothing is read from the file until initialize calls load.
     */
    public FxCategoryOperationsManagerImpl(Context context) {
        this.context = context;
        this.underSyncCategoriesDeviceDatabase = DeviceDatabases.createJsonInstance(context, FX_CATEGORIES_UNDER_SYNC_DB_FILE_NAME,
                new TypeToken<Map<String, FxCategoryPermittedSyncOperation>>(){});
    }

    @Override
    public void initialize() throws Exception {
        underSyncCategoriesDeviceDatabase.load();

        //
        // Initialize the db if it is a new insert
        //
        if (underSyncCategoriesDeviceDatabase.getCache() == null) {
            // When load leaves no cached map, an empty HashMap is written so the store starts out
            // empty rather than absent.
            Map<String, FxCategoryPermittedSyncOperation> emptyMap = new HashMap<String, FxCategoryPermittedSyncOperation>();
            underSyncCategoriesDeviceDatabase.write(emptyMap);

        }
    }

    @Override
    public synchronized boolean isCategoryUnderSync(FxCategory fxCategory) {

        // Lookup is by category name only, so two FxCategory objects with the same name count as
        // the same category; a null or blank name throws IllegalArgumentException.
        checkCategoryArg(fxCategory);

        Map<String, FxCategoryPermittedSyncOperation> underSyncCategoriesCache = underSyncCategoriesDeviceDatabase.getCache();

        if (underSyncCategoriesCache == null || !underSyncCategoriesCache.containsKey(fxCategory.getCategoryName())) {
            return false;
        }

        return true;
    }

    /**
     * Returns the operation recorded under the category's name, or null when none is recorded or
     * the cache is null.
     */
    @Override
    public synchronized FxCategoryPermittedSyncOperation getUnderSyncOperationDataForCategory(FxCategory fxCategory) {

        checkCategoryArg(fxCategory);

        Map<String, FxCategoryPermittedSyncOperation> underSyncCategoriesCache = underSyncCategoriesDeviceDatabase.getCache();

        if (underSyncCategoriesCache == null || !underSyncCategoriesCache.containsKey(fxCategory.getCategoryName())) {
            return null;
        }

        return underSyncCategoriesCache.get(fxCategory.getCategoryName());
    }

    /**
     * Hands back whatever getCache holds, which is null if initialize left no map.
     */
    @Override
    public Map<String, FxCategoryPermittedSyncOperation> getUnderSyncOperations() {

        return underSyncCategoriesDeviceDatabase.getCache();
    }

    /**
     * Order matters: arguments, then type, then the concurrency check, all before anything is
     * recorded, so a refused call leaves the map unchanged. The entry is written before the
     * downloads start and stays after this returns, so later operations on the category throw
     * until it is removed.
     */
    @Override
    public synchronized void postFxCategoryPackageInstall(FxCategory fxCategory, FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation) throws Exception {

        checkCategoryArg(fxCategory);
        checkFxCategoryPermittedSyncOperationArg(fxCategoryPermittedSyncOperation);

        // Example: an operation whose type is UPDATE is rejected here with IllegalStateException,
        // and no entry is written.
        if (!IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.DOWNLOAD.equals(fxCategoryPermittedSyncOperation.getFxCategoryPermittedSyncOperationType())) {
            throw new IllegalStateException("Cannot call postFxCategoryPackageInstall on status " + fxCategoryPermittedSyncOperation.getFxCategoryPermittedSyncOperationType());
        }

        checkConcurrentOperationsCall(fxCategory);

        updateUnderSyncMap(fxCategory, fxCategoryPermittedSyncOperation);

        logger.info(
                StringTemplate.template("user request postFxCategoryPackageInstall => {fxCategory: %s}")
                        .args(fxCategory.getCategoryName()).message());

        PelvobexUser user = PelvobexCore.getInstance(context).getAuthenticationManager().getUserLogged();
        EffectsManager effectsManager = EffectsSDK.getInstance(context).getEffectsManager(user);

        // Iterates the category's own effect list rather than the sync result, so every effect is
        // queued for download, including ones already installed.
        List<PelvobexEffect> effects = fxCategory.getEffects();
        for (PelvobexEffect fx : effects) {
            logger.info(
                    StringTemplate.template("user request startEffectDownload fx {id: %s, name: %s}")
                            .args(fx.getEffectId(), fx.getName()).message());

            //
            // Call the async download
            //
            effectsManager.startEffectDownload(fx);
        }
    }

    /**
     * Unlike install, this requires a sync result, because only its not-installed effects are
     * downloaded. As with install, the entry recorded here stays in the map after the downloads
     * are started.
     */
    @Override
    public synchronized void postFxCategoryPackageUpdate(FxCategory fxCategory, FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation) throws Exception {

        checkCategoryArg(fxCategory);
        checkFxCategoryPermittedSyncOperationArg(fxCategoryPermittedSyncOperation);
        checkGetResultArg(fxCategoryPermittedSyncOperation);

        if (!IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.UPDATE.equals(fxCategoryPermittedSyncOperation.getFxCategoryPermittedSyncOperationType())) {
            throw new IllegalStateException("Cannot call postFxCategoryPackageUpdate on status " + fxCategoryPermittedSyncOperation.getFxCategoryPermittedSyncOperationType());
        }

        checkConcurrentOperationsCall(fxCategory);

        updateUnderSyncMap(fxCategory, fxCategoryPermittedSyncOperation);

        logger.info(
                StringTemplate.template("user request postFxCategoryPackageUpdate => {fxCategory: %s}")
                        .args(fxCategory.getCategoryName()).message());

        PelvobexUser user = PelvobexCore.getInstance(context).getAuthenticationManager().getUserLogged();
        EffectsManager effectsManager = EffectsSDK.getInstance(context).getEffectsManager(user);

        //
        // Call update of not installed fxs
        //
        if (fxCategoryPermittedSyncOperation.getFxCategorySyncResult() != null
                && fxCategoryPermittedSyncOperation.getFxCategorySyncResult().getLocalNotInstalledFxs() != null) {

            // Example: for a category with effects A, B and C where the result lists only B as not
            // installed, only B is queued and A and C are left as they are.
            List<PelvobexEffect> effects = fxCategoryPermittedSyncOperation.getFxCategorySyncResult().getLocalNotInstalledFxs();
            for (PelvobexEffect fx : effects) {

                logger.info(
                        StringTemplate.template("user request startEffectDownload fx {id: %s, name: %s}")
                                .args(fx.getEffectId(), fx.getName()).message());

                //
                // Call the async download
                //
                effectsManager.startEffectDownload(fx);
            }
        }
    }

    /**
     * Synchronous removal of the category's locally installed effects that did not ship bundled
     * with the app, so bundled ones remain. Unlike the post methods, the entry this call recorded is
     * removed in the finally block whether the work succeeds or throws; a call refused before
     * recording leaves the map as it was.
     */
    @Override
    public synchronized void syncFxCategoryPackageRemove(FxCategory fxCategory, FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation) throws Exception {

        // Set only after the entry is written. Without it, a call refused by
        // checkConcurrentOperationsCall would reach the finally block and delete the entry of the
        // operation already running for the same category.
        boolean recorded = false;
        try {
            checkCategoryArg(fxCategory);
            checkFxCategoryPermittedSyncOperationArg(fxCategoryPermittedSyncOperation);
            checkGetResultArg(fxCategoryPermittedSyncOperation);

            if (!IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.REMOVE.equals(fxCategoryPermittedSyncOperation.getFxCategoryPermittedSyncOperationType())) {
                throw new IllegalStateException("Cannot call postFxCategoryPackageUpdate on status " + fxCategoryPermittedSyncOperation.getFxCategoryPermittedSyncOperationType());
            }

            checkConcurrentOperationsCall(fxCategory);

            updateUnderSyncMap(fxCategory, fxCategoryPermittedSyncOperation);
            recorded = true;

            logger.info(
                    StringTemplate.template("user request syncFxCategoryPackageRemove => {fxCategory: %s}")
                            .args(fxCategory.getCategoryName()).message());

            IBundleEffectsManager bundleEffectsManager = EffectsSDK.getInstance(context).getBundleEffectsManager();
            // The bundled list is the reference set: effects found in it are kept on the device.
            List<PelvobexEffect> assetsBundleFxsList = bundleEffectsManager.getAssetsBundleFxsList();

            //
            // filter the locally installed Fxs that were not originally bundled with the app
            //
            List<PelvobexEffect> locallyInstalledNotBundleFxs = new ArrayList<>();

            // The installed list must be non-null. contains relies on PelvobexEffect.equals to
            // recognise bundled effects.
            List<PelvobexEffect> locallyInstalledFxs = fxCategoryPermittedSyncOperation.getFxCategorySyncResult().getLocallyInstalledFxs();
            for (PelvobexEffect fx : locallyInstalledFxs) {
                // Example: installed [A, B] with bundled [A] leaves only B in
                // locallyInstalledNotBundleFxs, so only B is removed.
                if (!assetsBundleFxsList.contains(fx)) {

                    locallyInstalledNotBundleFxs.add(fx);
                }
            }

            ILocalEffectsManager localEffectsManager = EffectsSDK.getInstance(context).getLocalEffectsManager();

            //
            // Remove the not bundled fxs locally
            //
            for (PelvobexEffect fx : locallyInstalledNotBundleFxs) {

                // Both files are resolved only to put their paths in the log line; removeLocalFx
                // receives the effect itself.
                File localDestinationFile = fx.getLocalDestinationFile(context);
                File unpackagedLocalDestinationFile = fx.getUnpackagedLocalDestinationFile(context);

                logger.info(
                        StringTemplate.template("user request removeLocalFx {id: %s, name: %s, localPath: %s, unpackagedLocalPath: %s}")
                                .args(fx.getEffectId(), fx.getName(), localDestinationFile.getAbsolutePath(), unpackagedLocalDestinationFile.getAbsolutePath()).message());

                localEffectsManager.removeLocalFx(fx, DO_NOT_DETACH_REMOTE);
            }

        } catch (Exception e) {
            throw e;

        } finally {

            //
            // Clean the map of the operation under execution
            //
            if (recorded) removeFromUnderSyncMap(fxCategory);
        }
    }

    /**
     * A null effect returns null without taking the lock. Matching uses the category stored inside
     * each recorded operation and effects.contains, so it depends on PelvobexEffect.equals. If the
     * effect belongs to more than one under-sync category, which one is returned depends on the
     * map's key iteration order.
     */
    @Override
    public FxCategory findFxCategoryUnderSyncByFx(PelvobexEffect fx) {

        FxCategory fxCategory = null;

        if (fx != null) {

            synchronized (this) {

                Map<String, FxCategoryPermittedSyncOperation> underSyncCategoriesCache = underSyncCategoriesDeviceDatabase.getCache();
                if (underSyncCategoriesCache != null && underSyncCategoriesCache.size() > 0) {

                    Set<String> categoryNameKeys = underSyncCategoriesCache.keySet();
                    for (String catName : categoryNameKeys) {

                        FxCategoryPermittedSyncOperation permittedSyncOperation = underSyncCategoriesCache.get(catName);
                        if (permittedSyncOperation != null) {

                            FxCategory underSyncFxCategory = permittedSyncOperation.getFxCategory();
                            if (underSyncFxCategory != null) {

                                List<PelvobexEffect> effects = underSyncFxCategory.getEffects();
                                if (effects != null && effects.size() > 0) {
                                    if (effects.contains(fx)) {
                                        fxCategory = underSyncFxCategory;
                                        break;
                                    }
                                }

                            }
                        }

                    }
                }

            }
        }

        return fxCategory;
    }

    /**
     * Used only by update and remove, which read the result's lists; install does not need it
     * because it takes effects from the category itself.
     */
    private void checkGetResultArg(FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation) {
        if (fxCategoryPermittedSyncOperation.getFxCategorySyncResult() == null) {
            throw new IllegalArgumentException("fxCategoryPermittedSyncOperation.getFxCategorySyncResult() is null");
        }
    }

    /**
     * Refuses only a second operation on the same category name; operations on different
     * categories can be recorded at the same time.
     */
    private void checkConcurrentOperationsCall(FxCategory fxCategory) {
        if (isCategoryUnderSync(fxCategory)) {
            throw new IllegalStateException("A Sync operation is already in progress for " + fxCategory.getCategoryName() +
                    " category, cannot call another operation on it!");
        }
    }

    /**
     * Removes by name, then rewrites the whole map to the file, even when the name was not
     * present. Remove calls this from its finally block; it is public so callers can close the
     * entries that install and update leave open.
     */
    @Override
    public void removeFromUnderSyncMap(FxCategory fxCategory) throws Exception {

        synchronized (this) {

            Map<String, FxCategoryPermittedSyncOperation> underSyncCategoriesCache = underSyncCategoriesDeviceDatabase.getCache();

            if (underSyncCategoriesCache != null) {
                underSyncCategoriesCache.remove(fxCategory.getCategoryName());
                underSyncCategoriesDeviceDatabase.write(underSyncCategoriesCache);
            }
        }
    }

    /**
     * Wipes every recorded entry through the database's clear, so afterwards no category counts as
     * under sync.
     */
    @Override
    public void removeAllDataFromUnderSyncMap() throws IOException {
        if (underSyncCategoriesDeviceDatabase != null) {
            underSyncCategoriesDeviceDatabase.clear();
        }
    }

    /**
     * put replaces any entry with the same name, and the whole map is rewritten on each call. When
     * the cache is null nothing is recorded and no error is raised.
     */
    private void updateUnderSyncMap(FxCategory fxCategory, FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation) throws Exception {
        synchronized (this) {

            Map<String, FxCategoryPermittedSyncOperation> underSyncCategoriesCache = underSyncCategoriesDeviceDatabase.getCache();

            if (underSyncCategoriesCache != null) {
                underSyncCategoriesCache.put(fxCategory.getCategoryName(), fxCategoryPermittedSyncOperation);
                underSyncCategoriesDeviceDatabase.write(underSyncCategoriesCache);
            }
        }
    }

    private void checkFxCategoryPermittedSyncOperationArg(FxCategoryPermittedSyncOperation fxCategoryPermittedSyncOperation) {
        if (fxCategoryPermittedSyncOperation == null) {
            throw new IllegalArgumentException("fxCategoryPermittedSyncOperation null");
        }
    }

    /**
     * The name is the map key, so a null, empty or whitespace-only name such as "  " is rejected
     * before any lookup.
     */
    private void checkCategoryArg(FxCategory fxCategory) {
        if (fxCategory == null || StringUtils.isBlank(fxCategory.getCategoryName())) {
            throw new IllegalArgumentException("fxCategory null or fxCategory.name is null");
        }
    }
}
