/*
 * Handles system download results for effect content, keeping only downloads with the effects
 * family tag. A failed download is reported to the download-processes monitor as a failed process.
 * A completed one runs onEffectContentDownloadLogic: the downloaded archive is deleted, the
 * unpacked directory is checked, and the effect is added to the local effects store. Then, while
 * locking on the effect object, a bundle-installed event is posted if the bundle is complete, the
 * process is marked successful, and a category-sync result is broadcast once the effect's category
 * is fully present locally.
 */
package pelvobex.com.effectssdk.bcast;

import android.content.Context;
import android.content.Intent;

import com.ealib.download.DownloadUtils;
import com.ealib.download.content.ContentDownloadBroadCastReceiver;
import com.ealib.download.content.DownloadableContent;
import com.ealib.utils.strings.StringTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import pelvobex.com.effectssdk.bundled.IBundleEffectsManager;
import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.core.categories.market.FxCategoryPermittedSyncOperation;
import pelvobex.com.effectssdk.download.check.FxLocalAssetsInspector;
import pelvobex.com.effectssdk.download.process.FxDownloadProcessesMonitor;
import pelvobex.com.effectssdk.events.BundleEffectsInstalledEvent;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FxDownloadBroadcastReceiver extends ContentDownloadBroadCastReceiver {

    static Logger logger = LoggerFactory.getLogger(FxDownloadBroadcastReceiver.class);


    /**
     * Only downloads tagged with the effects family tag reach the callbacks below; calling equals
     * on the constant tolerates a null tag.
     */
    @Override
    protected boolean filterDownloadFamilyTag(String downloadFamilyTag) {
        return EffectsManager.FXS_DOWNLOAD_FAMILY_TAG.equals(downloadFamilyTag);
    }

    @Override
    protected void onContentDownloadNotCompleted(final Context context, String downloadFamilyTag, Long downloadID, DownloadableContent contentUnsuccessfullyDownloaded, DownloadUtils.DownloadResult.Status status) {
        logger.debug("onContentDownloadNotCompleted");


        PelvobexEffect fx = null;


        // Content of any other type, or null, leaves fx null, and the monitor is still told of the
        // failure with that null.
        if(contentUnsuccessfullyDownloaded != null && contentUnsuccessfullyDownloaded instanceof PelvobexEffect) {

            fx = (PelvobexEffect)contentUnsuccessfullyDownloaded;
        }


        FxDownloadProcessesMonitor monitor = FxDownloadProcessesMonitor.getInstance(context);
        logger.debug("onContentDownloadNotCompleted calling updateFxDownloadProcessFailedSysDownload => " + ((fx != null) ? fx.toString() : "null"));
        monitor.updateFxDownloadProcessFailedSysDownload(context,fx);

    }

    @Override
    protected void onContentDownloadCompleted(Context context, String downloadFamilyTag, DownloadableContent contentDownloaded) {

        logger.debug("onContentDownloadCompleted");

        // Non-effect content is ignored; exceptions from the install logic are logged and not
        // rethrown out of the receiver.
        if(contentDownloaded != null && contentDownloaded instanceof PelvobexEffect) {
            try {
                PelvobexEffect fx = (PelvobexEffect) contentDownloaded;
                logger.debug("Received onContentDownloadCompleted for FxDownloadBroadcastReceiver with fx => " + fx);
                onEffectContentDownloadLogic(context, fx);


            } catch (Exception e) {
                logger.error("Error on FxDownloadBroadcastReceiver ",e);
            }

        }

    }

    /**
     * Order matters: the archive is deleted first, so the check looks only at the unpacked
     * directory. If the directory check throws, the effect is not added locally and the process is
     * not marked successful.
     */
    public static void onEffectContentDownloadLogic(Context context, PelvobexEffect fx) throws Exception {

        //1. sdk delete the source
        File fxSdkLocalDestinationFile = fx.getLocalDestinationFile(context);
        // The result of delete is ignored, so a file that cannot be removed does not stop
        // installation.
        fxSdkLocalDestinationFile.delete();

        //2. SDK inspect raw sources asset- check the files is real and complete.
        File fxPackageDir = fx.getUnpackagedLocalDestinationFile(context);
        FxLocalAssetsInspector.getInstance(context).checkFxDirValidity(fx, fxPackageDir);


        //3. Update the SDK FxLocal database
        ILocalEffectsManager localEffectsManager = EffectsSDK.getInstance(context).getLocalEffectsManager();
        // Locking on the manager instance serializes additions from concurrent completions that
        // pass through this method.
        synchronized (localEffectsManager) {
            localEffectsManager.addLocalEffect(fx);
        }


        FxDownloadProcessesMonitor monitor = FxDownloadProcessesMonitor.getInstance(context);

        // The bundle check, success update and category check run under the effect object's
        // monitor, so for one effect object they are not interleaved with another thread locking
        // that same object.
        synchronized (fx) {
            // Runs before the process is marked successful; an exception here skips both later
            // steps and propagates to the caller.
            checkIfBroadcastBundleFxsInstalledEvent(context, fx);

            monitor.updateFxDownloadProcessSuccessSysDownload(context, fx);

            checkIfBroadcastFxCategoryOperationCompletedEvent(context, fx);
        }

    }

    /**
     * Finds the category under sync that contains this effect and, for a DOWNLOAD or UPDATE
     * operation whose effects are all present locally, removes the category from the under-sync
     * map and broadcasts the operation as JSON. Other operation types or an incomplete category
     * send nothing, and the check repeats on each later completion of an effect in that category.
     */
    private static void checkIfBroadcastFxCategoryOperationCompletedEvent(Context context, PelvobexEffect fx) {

        EffectsSDK effectSdk = EffectsSDK.getInstance(context);

        IFxCategoriesManager fxCategoriesManager = effectSdk.getFxCategoriesManager();

        IFxCategoriesManager.IFxCategoryOperationsManager categoryOperationsManager = fxCategoriesManager.getFxCategoryOperationsManager();

        FxCategory fxCategory = categoryOperationsManager.findFxCategoryUnderSyncByFx(fx);

        preciseDebugOnFindCategoryByEffect(fxCategory, fx);

        if(fxCategory != null) {

            String keyCategoryname = fxCategory.getCategoryName();

            ILocalEffectsManager localEffectsManager = effectSdk.getLocalEffectsManager();

            // The under-sync operations map is keyed by category name; a missing entry ends the
            // check without a broadcast.
            FxCategoryPermittedSyncOperation fxCategorySyncOperation = categoryOperationsManager.getUnderSyncOperations().get(keyCategoryname);

            if(fxCategorySyncOperation != null) {

                IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType opType = fxCategorySyncOperation.getFxCategoryPermittedSyncOperationType();
                if(IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.DOWNLOAD.equals(opType) || IFxCategoriesManager.IFxCategorySyncOperationDetector.FxCategoryPermittedSyncOperationType.UPDATE.equals(opType)) {

                    // Completion is judged against the local effects store, which already holds
                    // this effect because it was added before this call.
                    boolean categoryCompleted = fxCategorySyncOperation.isCompleted(localEffectsManager);

                    // broadcast the result once every fx of the category is installed
                    if (categoryCompleted) {

                        //we can send the broadcast event here
                        try {
                            // A failed removal is only logged and the broadcast still goes out, so
                            // the category may stay in the under-sync map.
                            categoryOperationsManager.removeFromUnderSyncMap(fxCategory);
                        } catch (Exception e) {
                            logger.error("Error on removeFromUnderSyncMap",e);
                        }

                        Intent notityActivityViewIntent = new Intent();
                        notityActivityViewIntent.setAction(FxCategorySyncOperationResultBroadcastReceiver.ON_FX_CAT_OPERATION_RESULT_ACTION);

                        Gson gson = new Gson();
                        // The TypeToken supplies Gson with the declared operation type for
                        // serialization.
                        Type type = new TypeToken<FxCategoryPermittedSyncOperation>() {
                        }.getType();

                        String json = gson.toJson(fxCategorySyncOperation, type);
                        notityActivityViewIntent.putExtra(FxCategorySyncOperationResultBroadcastReceiver.extras.JSON_SYNC_OPERATION_OBJ, json);
                        // Subclasses of FxCategorySyncOperationResultBroadcastReceiver registered
                        // for this action receive the JSON through the extra above.
                        context.sendBroadcast(notityActivityViewIntent);
                    }
                }
            }

        }
    }

    /**
     * Builds a debug line with effect id, name and category name, writing null when no category
     * was found; any exception while formatting is swallowed so logging cannot interrupt
     * installation.
     */
    private static void preciseDebugOnFindCategoryByEffect(FxCategory fxCategory, PelvobexEffect fx) {
        try {
            String ctName = (fxCategory != null) ?  fxCategory.getCategoryName() : "null";
            String msg = StringTemplate
                    .template("findFxCategoryUnderSyncByFx => {fxId: %s, fxName: %s, categoryName: %s}")
                    .args(fx.getEffectId(), fx.getName(), ctName)
                    .message();
            logger.debug(msg);

        } catch (Exception e) {

        }
    }

    /**
     * Posts BundleEffectsInstalledEvent on the default EventBus only when this effect is in the
     * bundle list and the whole bundle reports installed, so it fires on the completion that
     * finishes the bundle and again on any later bundle-effect completion while the bundle stays
     * installed.
     */
    private static void checkIfBroadcastBundleFxsInstalledEvent(Context context, PelvobexEffect fx) throws Exception {
        //1. check if it is a bundle fx otherwise return after sys download

        IBundleEffectsManager bundleFxManager = EffectsSDK.getInstance(context).getBundleEffectsManager();


        List<PelvobexEffect> assets = bundleFxManager.getAssetsBundleFxsList();
        // A null list or an effect outside the bundle skips the event. contains relies on
        // PelvobexEffect equality.
        if(assets != null && assets.contains(fx)) {

            //2. if it is then check if whole bundles has been downloaded and eventually send a broadcast event to have it aggregated
            if(bundleFxManager.areBundleEffectsInstalled()) {

                //we can send the broadcast event here
                logger.debug("Received onContentDownloadCompleted for FxDownloadBroadcastReceiver => areBundleEffectsInstalled, sending event BundleEffectsInstalledEvent");
                BundleEffectsInstalledEvent evt = new BundleEffectsInstalledEvent();
                EventBus.getDefault().post(evt);


            }

        }

    }




}
