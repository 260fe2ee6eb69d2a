/*
 * Keeps a JSON-backed device database listing installed effects and keeps it consistent with the
 * effects folder on disk. synchronizeLocalEffects must run first: it loads the database, writes an
 * empty list when nothing is stored, then compares the stored count with the folder entry count
 * and hands mismatches to the file-system synchronizer. The other methods work on the cache list
 * returned by the database; additions and removals change that list and then write it back.
 * getInstance hands out one shared instance.
 */
package pelvobex.com.effectssdk.installed;

import android.app.Activity;
import android.content.Context;

import com.ealib.db.DeviceDatabase;
import com.ealib.db.DeviceDatabases;
import com.ealib.io.InternalFilesManager;
import com.ealib.utils.strings.StringTemplate;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import pelvobex.com.effectssdk.installed.synch.FileSystemLocalEffectsSynchronizer;
import pelvobex.com.effectssdk.installed.synch.ILocalEffectsSynchronizer;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.views.fx.FxAnimationConfig;
import pelvobex.com.effectssdk.views.fx.FxTimerHandlerAnimationView;
import pelvobex.com.effectssdk.views.fx.IFxAnimationViewWrapper;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalEffectsManager    implements ILocalEffectsManager {

    /**
     * Logical name under which the JSON database of installed effects is stored.
     */
    private static final String DDB_INSTALLED_EFFECTS_CACHE_LOGICAL_NAME = "installed_fxs";

    /**
     * Built by the first getInstance call; later calls ignore their context and folder arguments
     * and return that same instance.
     */
    private static LocalEffectsManager instance;
    static Logger logger = LoggerFactory.getLogger(LocalEffectsManager.class);

    private final Context context;
    private InternalFilesManager internalFilesManager;
    private DeviceDatabase<List<PelvobexEffect>> localInstalledEffectsDeviceDb;
    private File fxsFolderFile;
    private ILocalEffectsSynchronizer localEffectsSynchronizer;

    public LocalEffectsManager(Context context, File fxsFolderFile) {
        this.context = context;
        this.internalFilesManager = new InternalFilesManager(context);
        // The TypeToken carries the generic List<PelvobexEffect> type so the JSON store can
        // deserialize a list of effects rather than untyped values.
        this.localInstalledEffectsDeviceDb = DeviceDatabases.createJsonInstance(
                context,
                DDB_INSTALLED_EFFECTS_CACHE_LOGICAL_NAME,
                new TypeToken<List<PelvobexEffect>>() {
                });
        this.fxsFolderFile = fxsFolderFile;
        // Invoked only when checkFilesystemAndCache reports a mismatch.
        this.localEffectsSynchronizer = new FileSystemLocalEffectsSynchronizer();
    }

    public static LocalEffectsManager getInstance(Context context, File fxsFolderFile) {
        if (instance == null) {
            instance = new LocalEffectsManager(context, fxsFolderFile);
        }
        return instance;
    }

    @Override
    public List<PelvobexEffect> getLocalInstalledFxsCache() {
        return this.localInstalledEffectsDeviceDb.getCache();
    }

    @Override
    public void synchronizeLocalEffects() throws Exception {
        try {
            // Loading has to come before the folder check, which calls size() on the cache; when
            // load leaves no cache, an empty Vector is written as the stored list.
            this.localInstalledEffectsDeviceDb.load();
            if (this.localInstalledEffectsDeviceDb.getCache() == null) {
                this.localInstalledEffectsDeviceDb.write(new Vector<PelvobexEffect>());
            }
        } catch (Exception e) {
            // Load failures are logged and rethrown, so the folder check below is skipped.
            logger.error("localInstalledEffectsDeviceDb load Error", e);
            throw e;
        }

        try {
            // A mismatch is not fatal: the exception is swallowed and the synchronizer prunes
            // cache entries with no matching folder entry; exceptions from the synchronizer itself
            // propagate.
            checkFilesystemAndCache();
        } catch (FileSystemAndCacheEffectsSynchronizationException e) {
            this.localEffectsSynchronizer.synchronizeLocalEffectsCache(this.fxsFolderFile, this.localInstalledEffectsDeviceDb);
        }

    }

    @Override
    public void addLocalEffect(PelvobexEffect effect) throws Exception {
        // Requires the database to have been loaded by synchronizeLocalEffects; a null cache makes
        // contains throw NullPointerException.
        List<PelvobexEffect> cache = this.localInstalledEffectsDeviceDb.getCache();
        // Duplicates are judged by PelvobexEffect.equals, so an equal effect is never stored twice.
        if (cache.contains(effect) == false) {
            cache.add(effect);
            // The whole list is written back after each addition.
            this.localInstalledEffectsDeviceDb.write(cache);
        }
    }

    /**
     * Check if in the local db must contained an effect equal at the param type
     * passed
     *
     * @param effect
     * @return
     */
    public boolean isLocalInstalled(PelvobexEffect effect) {
        // Unlike addLocalEffect, a missing database or cache yields false here instead of an
        // exception.
        boolean isContained = false;
        if (this.localInstalledEffectsDeviceDb != null
                && this.localInstalledEffectsDeviceDb.getCache() != null) {
            isContained = this.localInstalledEffectsDeviceDb.getCache().contains(effect);
        }
        return isContained;
    }

    @Override
    public PelvobexEffect getFxByName(String fxName) {
        // The scan returns the first effect whose name equals fxName exactly, case included, or
        // null when none matches or the cache is not loaded.
        if (StringUtils.isBlank(fxName)) {
            throw new IllegalArgumentException("String cannot be blank");
        }
        PelvobexEffect rs = null;
        List<PelvobexEffect> localInstalledFsx = getLocalInstalledFxsCache();
        if (localInstalledFsx != null) {
            for (PelvobexEffect pelvobexEffect : localInstalledFsx) {
                String name = pelvobexEffect.getName();
                if (fxName.equals(name)) {
                    rs = pelvobexEffect;
                    break;
                }
            }
        }
        return rs;
    }

    @Override
    public PelvobexEffect getFxById(long effectId) {
        // Ids must be positive because effects without an id are compared as 0 below; allowing 0
        // would match any id-less effect.
        if (effectId <= 0) {
            throw new IllegalArgumentException("effectId cannot be <= zero");
        }
        PelvobexEffect rs = null;
        List<PelvobexEffect> localInstalledFsx = getLocalInstalledFxsCache();
        if (localInstalledFsx != null) {
            for (PelvobexEffect pelvobexEffect : localInstalledFsx) {
                // Example: an effect whose id is null counts as 0L and so never equals a positive
                // effectId.
                long fxEffectId = pelvobexEffect.getEffectId() != null ? pelvobexEffect.getEffectId() : 0L;
                if (effectId == fxEffectId) {
                    rs = pelvobexEffect;
                    break;
                }
            }
        }
        return rs;
    }

    @Override
    public void removeLocalFx(PelvobexEffect fx, boolean detachRemote) throws Exception {
        if (fx == null) {
            throw new IllegalArgumentException("fx is null");
        }

        // Only local removal is supported; detachRemote set to true fails before anything is
        // touched.
        if (detachRemote) {
            throw new UnsupportedOperationException("detachRemote not implemented yet!");
        }

        List<PelvobexEffect> cache = this.localInstalledEffectsDeviceDb.getCache();
        // An effect absent from the cache is ignored, so its folder is not deleted even if one
        // exists.
        if (cache.contains(fx)) {
            File unpackagedLocalDestinationFile = fx.getUnpackagedLocalDestinationFile(context);
            if (unpackagedLocalDestinationFile.exists()) {
                try {
                    FileUtils.deleteDirectory(unpackagedLocalDestinationFile);
                    logger.debug(StringTemplate.template("Fx Package removed correctly => {fx: %s, unpackagedLocalDestinationFile: %s}")
                            .args(fx.getEffectId(), unpackagedLocalDestinationFile.getAbsolutePath())
                            .message());
                } catch (IOException e) {
                    // A failed directory delete is only logged; the effect is still removed from
                    // the cache and the list written back.
                    logger.error(StringTemplate.template("Error when try removing unpackaged fx dir => {fx: %s, unpackagedLocalDestinationFile: %s}")
                            .args(fx.getEffectId(), unpackagedLocalDestinationFile.getAbsolutePath())
                            .message());
                }
            }
            cache.remove(fx);
            this.localInstalledEffectsDeviceDb.write(cache);
        }
    }

    @Override
    public IFxAnimationViewWrapper getFxAnimationViewWrapper(FxAnimationConfig config, Activity activity, PelvobexEffect pelvobexEffect, boolean includeTimerHandlers) {
        // A new wrapper is built on each call; the manager's own state plays no part.
        return new FxTimerHandlerAnimationView(activity, config, pelvobexEffect, includeTimerHandlers);
    }

    /**
     * Only counts are compared, not names. Example: empty cache and folder entries ["12"] throws
     * in the first branch; cache of 2 and folder of 3 throws in the second; empty cache and empty
     * folder passes. A null result from File.list throws only when the cache is empty, and two
     * equal counts with different ids pass.
     */
    private void checkFilesystemAndCache() throws FileSystemAndCacheEffectsSynchronizationException {
        String[] filesInFxInstalledFolder = this.fxsFolderFile.list();
        if ((this.localInstalledEffectsDeviceDb.getCache().size() == 0) && (filesInFxInstalledFolder == null
                || filesInFxInstalledFolder.length != 0)) {
            throw new FileSystemAndCacheEffectsSynchronizationException();
        } else if (filesInFxInstalledFolder != null && filesInFxInstalledFolder.length != this.localInstalledEffectsDeviceDb.getCache().size()) {
            throw new FileSystemAndCacheEffectsSynchronizationException();
        }
    }

}
