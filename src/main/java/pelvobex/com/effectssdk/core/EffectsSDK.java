/*
 * Sets up the effects SDK once per process. The first getInstance builds the single instance and
 * runs initialize, which creates the temporary SD folder, loads or seeds the JSON settings store,
 * creates the internal effects folder, scans locally installed effects and initializes categories,
 * in that order. A failure in any step is logged and recorded in initializationState instead of
 * thrown, so getInstance still returns an instance. The nested bundle manager reads the effect
 * list from assets, checks it against local installs, and installs the bundle in parallel by
 * copying, unpacking and running the download-complete logic for each effect.
 */
package pelvobex.com.effectssdk.core;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ealib.db.DeviceDatabase;
import com.ealib.db.DeviceDatabases;
import com.ealib.download.content.pack.IContentDownloadUnpackager;
import com.ealib.io.AssetsFileManager;
import com.ealib.io.InternalFilesManager;
import com.ealib.io.SDFileManager;
import com.ealib.utils.strings.StringTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.models.PelvobexUser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pelvobex.com.effectssdk.bcast.FxDownloadBroadcastReceiver;
import pelvobex.com.effectssdk.bundled.IBundleEffectsManager;
import pelvobex.com.effectssdk.core.categories.FxCategoriesManagerImpl;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.download.process.FxDownloadProcessesMonitor;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.installed.LocalEffectsManager;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EffectsSDK {

    //BEGIN static
    static Logger logger = LoggerFactory.getLogger(EffectsSDK.class);
    /**
     * Folder under external storage that initialize creates when it is absent.
     */
    public static final String SD_TMP_FX_ZIP_DESTINATION_DIR = "tmplfdir";
    public static final String FXS_INTERNAL_DIR_NAME = "fxs";
    /**
     * Asset file holding a JSON array of effects, parsed by getAssetsBundleFxsList.
     */
    private static final String ASSETS_BUNDLE_JSON_LIST_FXS_FILENAME = "bundle_json_fxs_list";
    /**
     * Logical name of the JSON device database holding the single EffectsSettings object.
     */
    private static final String DDB_SETTINGS_LOGICAL_NAME = "fxs_settings_jdb";
    //END static

    private static EffectsSDK instance;

    /**
     * Only the constructor can make this throw, since initialize catches its own exceptions. In
     * that case instance stays null, and the next call tries again.
     */
    public static EffectsSDK getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new EffectsSDK(context);
                instance.initialize();
            } catch (Exception x) {
                throw new RuntimeException(x);
            }
        }
        return instance;
    }

    private Context context;

    private IFxCategoriesManager fxCategoriesManager;
    private InternalFilesManager internalFilesManager;
    /**
     * Set by createFxsRootDir and then passed to LocalEffectsManager, which is why initialize runs
     * that step before synchronizeLocalEffects.
     */
    private File fxsFolderFile;
    /**
     * Stays null if an initialize step before synchronizeLocalEffects fails. The bundle manager
     * and getEffectsManager then work with that null.
     */
    private ILocalEffectsManager localEffectsManager;
    private AssetsBundleEffectsManager bundleEffectsManager;

    @SuppressWarnings("unchecked")
    private DeviceDatabase<EffectsSettings> settingsDeviceDb;

    /**
     * utilizzata per capire (attraverso il metodo
     * {@link EffectsSDK#getInitializationState()}) se effettivamente l'inizzializzazione è finita correttamente
     */
    private InitializationState initializationState = InitializationState.NOT_INITIALIZED;


    /**
     * Only builds objects; files and databases are touched later in initialize. The bundle manager
     * is an inner class, so it reads this instance's context field whenever it uses it.
     */
    protected EffectsSDK(Context context) throws Exception {
        this.context = context;
        this.internalFilesManager = new InternalFilesManager(context);
        this.bundleEffectsManager = new AssetsBundleEffectsManager();
        this.fxCategoriesManager = FxCategoriesManagerImpl.getInstance(context);
        settingsDeviceDb = DeviceDatabases.createJsonInstance(context, DDB_SETTINGS_LOGICAL_NAME,
                new TypeToken<EffectsSettings>() {
                });
    }

    /**
     * aggiorna il context usato dall'SDK
     */
    public void refreshContext(Context context) {
        // The context is swapped only when one is already held. The EffectsManager singleton keeps
        // the context it was created with.
        if (this.context != null) {
            this.context = context;
        }
    }

    /**
     * Each step depends on the one before it: settings must load before any settings read, and the
     * effects folder must exist before local effects are scanned. If a step throws, the steps
     * after it are skipped.
     */
    protected void initialize() throws Exception {
        try {
            createSdTmpFxsZipDestinationDir();
            initSettingsDeviceDb();
            createFxsRootDir();
            synchronizeLocalEffects();
            fxCategoriesManager.initialize();
            // Reached only when every step above has finished without throwing.
            initializationState = InitializationState.INITIALIZED_SUCCESS;
        } catch (Exception x) {
            initializationState = InitializationState.INITIALIZED_ERROR;
            x.printStackTrace();
            logger.error("EffectsSDK initialize Error", x);
        }
    }

    /**
     * A null cache after load means nothing is stored yet. A default EffectsSettings, with
     * first-open set to true, is then written and loaded again so that getCache returns it.
     */
    private void initSettingsDeviceDb() throws Exception {
        settingsDeviceDb.load();
        if (settingsDeviceDb.getCache() == null) {
            //	if first time, feed the settings Db
            settingsDeviceDb.write(new EffectsSettings());
            settingsDeviceDb.load();
        }
    }

    /**
     * segna come avvenuta la prima apertura della lista degli fxs
     */
    public void trackFirstFxsListDone() {
        // The store is written only while the flag is still true, so repeated calls write at most
        // once. Errors are logged, not thrown.
        try {
            if (settingsDeviceDb.getCache().isFirstFxsListOpen()) {
                EffectsSettings cache = settingsDeviceDb.getCache();
                cache.setFirstFxsListOpen(false);
                settingsDeviceDb.write(cache);
            }
        } catch (Exception x) {
            logger.error("Error on trackFirstFxsListDone", x);
        }
    }

    /**
     * @return the current effects settings
     */
    public EffectsSettings getEffectsSettings() {
        // Returns what the settings store last loaded.
        return settingsDeviceDb.getCache();
    }

    /**
     * resetta i dati
     * <ul>
     * <li>{@link EffectsSDK#settingsDeviceDb}</li>
     * <li>{@link FxDownloadProcessesMonitor}</li>
     * <li>i dati delle categorie in sincronizzazione</li>
     * </ul>
     */
    public void resetInstallationData() throws Exception {

        // Clearing and then reinitializing writes default settings again, so after a reset the
        // first-open flag is true. A failure here throws. The two blocks after it each catch and
        // log their own errors, so one failing does not stop the other.
        settingsDeviceDb.clear();
        initSettingsDeviceDb();

        try {
            FxDownloadProcessesMonitor.getInstance(context).clearAllFxProcessRequests();
            FxDownloadProcessesMonitor.getInstance(context).initDatabase();
        } catch (Exception x) {
            logger.error("Error on resetInstallationData:clearAllFxProcessRequests", x);
        }

        try {
            IFxCategoriesManager.IFxCategoryOperationsManager fxCategoryOperationsManager
                    = getFxCategoriesManager().getFxCategoryOperationsManager();
            fxCategoryOperationsManager.removeAllDataFromUnderSyncMap();
            fxCategoryOperationsManager.initialize();
        } catch (Exception x) {
            logger.error("Error on resetInstallationData:removeAllDataFromUnderSyncMap", x);
        }
    }

    private void createSdTmpFxsZipDestinationDir() throws Exception {
        // The folder is created only when it is missing, so repeated initializations leave an
        // existing folder alone.
        File file = SDFileManager.getFile(SD_TMP_FX_ZIP_DESTINATION_DIR);
        if (!file.exists()) {
            SDFileManager.createDir(file);
        }
    }


    public enum InitializationState {
        INITIALIZED_SUCCESS,
        INITIALIZED_ERROR,
        NOT_INITIALIZED
    }

    @Deprecated
    public InitializationState getInitializationState() {
        return initializationState;
    }

    /**
     * Each call sets the user on the one shared EffectsManager, so the latest caller's user
     * applies to every holder of it. The local and bundle managers are used only on the first
     * call, when the instance is created.
     */
    public EffectsManager getEffectsManager(PelvobexUser pelvobexUser) {
        EffectsManager instance = EffectsManager.getInstance(context, localEffectsManager, bundleEffectsManager);
        instance.setPelvobexUser(pelvobexUser);
        return instance;
    }

    public IFxCategoriesManager getFxCategoriesManager() {
        return fxCategoriesManager;
    }

    private void synchronizeLocalEffects() throws Exception {
        // Uses fxsFolderFile, so createFxsRootDir must have run first.
        localEffectsManager = LocalEffectsManager.getInstance(context, fxsFolderFile);
        localEffectsManager.synchronizeLocalEffects();
    }

    private void createFxsRootDir() {
        fxsFolderFile = internalFilesManager.getFile(FXS_INTERNAL_DIR_NAME);
        if (!fxsFolderFile.exists()) {
            // if the fxs folder doesn't exists, create it.
            internalFilesManager.createDir(FXS_INTERNAL_DIR_NAME);
        }
    }

    public IBundleEffectsManager getBundleEffectsManager() {
        return bundleEffectsManager;
    }

    public ILocalEffectsManager getLocalEffectsManager() {
        return localEffectsManager;
    }

    /**
     * manager per gli assets bundle effect
     */
    public class AssetsBundleEffectsManager implements IBundleEffectsManager {

        /**
         * Null until the first getAssetsBundleFxsList call, then kept for the life of this
         * manager.
         */
        private List<PelvobexEffect> bundledFxsList;
        private AssetsFileManager assetsFileManager;

        protected AssetsBundleEffectsManager() {
            assetsFileManager = AssetsFileManager.getInstance(context);
        }

        /**
         * Stops at the first bundle effect that is not installed locally. An empty bundle list
         * returns true.
         */
        @Override
        public synchronized boolean areBundleEffectsInstalled() throws IOException {
            boolean result = true;
            List<PelvobexEffect> effectsBundleList = getAssetsBundleFxsList();
            for (PelvobexEffect effect : effectsBundleList) {
                boolean localInstalled = localEffectsManager.isLocalInstalled(effect);
                if (!localInstalled) {
                    result = false;
                    break;
                }
            }
            return result;
        }

        /**
         * legge e parsa dagli assets il file 'bundle_json_fxs_list' con la lista degli effetti del bundle;
         * il risultato viene tenuto in memoria dopo la prima lettura
         *
         * @return la lista degli effetti del bundle
         */
        @Nullable
        @Override
        public List<PelvobexEffect> getAssetsBundleFxsList() throws IOException {
            // The asset is read and parsed only while the list is still null. Later calls return
            // the stored list without reading assets again.
            if (bundledFxsList == null) {
                String json = assetsFileManager.getFileContent(ASSETS_BUNDLE_JSON_LIST_FXS_FILENAME);
                Gson gson = new Gson();
                Type type = new TypeToken<List<PelvobexEffect>>() {
                }.getType();
                bundledFxsList = gson.fromJson(json, type);
            }
            return bundledFxsList;
        }

        /**
         * installa il bundle di fxs,
         * <ul>
         * legge dalla cartella dell'assets manager il contenuto del bundle
         * dal metodo {@link AssetsBundleEffectsManager#getAssetsBundleFxsList()},
         * poi lo installa
         * </ul>
         */
        @Override
        public void installBundleFxs() throws Exception {
            // Each install runs on its own worker, and this method blocks until all of them end.
            final List<PelvobexEffect> assetsBundleFxsList = getAssetsBundleFxsList();

            int numThreads = assetsBundleFxsList.size();
            // One thread per bundle effect, with at least one, because a fixed pool of size zero
            // is rejected. For example, 3 effects give 3 threads, and an empty list gives 1 thread
            // with no tasks.
            ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, numThreads));
            logger.debug(StringTemplate.template("installBundleFxsFromAssets ExecutorService init with size: %s")
                    .args(numThreads)
                    .message());
            for (final PelvobexEffect fxBundle : assetsBundleFxsList) {
                Runnable worker = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //	bundle file path
                            String bundleFilePath = fxBundle.getEffectId() + "";
                            //	get the bundle inputstream
                            InputStream inputStream = AssetsFileManager.getInstance(context).getInputStream(bundleFilePath);

                            //	get the destination bundle file and save there the contents
                            File destination = fxBundle.getLocalDestinationFile(context);
                            // The copy to the local destination file finishes before unpacking
                            // starts, inside the same worker for the same effect.
                            FileUtils.copyInputStreamToFile(inputStream, destination);

                            //	unpack the bundle
                            IContentDownloadUnpackager unpackager = fxBundle.getContentUnpackagerInstance(context);
                            if (unpackager == null) {
                                throw new RuntimeException("unpackager cannot be null");
                            }
                            unpackager.unpack(fxBundle);

                            //	simulates the broadcast for download fx, passing the fx
                            FxDownloadBroadcastReceiver.onEffectContentDownloadLogic(context, fxBundle);
                            logger.debug(StringTemplate.template("fx bundle installed successfully >> fxBundle {id: %s, name: %s}")
                                    .args(fxBundle.getEffectId(), fxBundle.getName())
                                    .message());
                        } catch (Exception e) {
                            logger.error(StringTemplate.template("Error on installBundleFxsFromAssets >> fxBundle {id: %s, name: %s}")
                                    .args(fxBundle.getEffectId(), fxBundle.getName())
                                    .message(), e);
                        }
                    }

                };
                executor.execute(worker);
            }

            // This will make the executor accept no new tasks
            // and finish all existing tasks in the queue
            executor.shutdown();
            // Wait until all tasks are finished
            while (!executor.isTerminated()) {
                Thread.sleep(15);
            }
        }
    }
}
