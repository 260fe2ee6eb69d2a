/*
 * Prunes the stored list of installed effects down to those whose effect id, as a decimal string,
 * appears as an entry name in the effects folder, then writes the list back. It only removes
 * entries; folder entries without a cached effect are left alone. LocalEffectsManager calls it
 * when the cached count and the folder entry count differ.
 */
package pelvobex.com.effectssdk.installed.synch;

import com.ealib.db.DeviceDatabase;
import com.ealib.utils.strings.StringTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSystemLocalEffectsSynchronizer implements ILocalEffectsSynchronizer {

    static Logger logger = LoggerFactory.getLogger(FileSystemLocalEffectsSynchronizer.class);

    @Override
    public void synchronizeLocalEffectsCache(File fxsFolderFile, DeviceDatabase<List<PelvobexEffect>> localInstalledEffectsDeviceDb)
            throws Exception {
        // The cache is read before the null check on the database; with a null folder the pruning
        // is skipped but the unchanged list is still written.
        List<PelvobexEffect> pelvobexEffectList = localInstalledEffectsDeviceDb.getCache();
        // Matches are collected first and removed after the loop, since removing from the list
        // while iterating over it would throw ConcurrentModificationException.
        Set<PelvobexEffect> fxsToRemove = new HashSet<>();
        if (fxsFolderFile != null && localInstalledEffectsDeviceDb != null) {
            String[] filesInFxInstalledFolder = fxsFolderFile.list();
            List<String> filesInFxInstalledFolderList;
            if (filesInFxInstalledFolder != null) {
                filesInFxInstalledFolderList = Arrays.asList(filesInFxInstalledFolder);
            } else {
                // A missing or unreadable folder yields an empty name list, so every cached effect
                // is marked for removal.
                filesInFxInstalledFolderList = new ArrayList<>();
            }
            for (PelvobexEffect pelvobexEffect : pelvobexEffectList) {
                Long id = pelvobexEffect.getEffectId();
                // Example: id 42 matches only a folder entry named "42"; an effect with a null id
                // makes toString throw NullPointerException.
                String effectIdString = id.toString();
                boolean isInFileSystem = filesInFxInstalledFolderList.contains(effectIdString);

                logger.debug(StringTemplate.template("debugging => {filesInFxInstalledFolderList: %s, effectIdString: %s, isInFileSystem: %s}")
                        .args(filesInFxInstalledFolderList, effectIdString, isInFileSystem)
                        .message());

                if (isInFileSystem == false) {
                    fxsToRemove.add(pelvobexEffect);
                }
            }

            for (PelvobexEffect fxToRemove : fxsToRemove) {
                logger.warn(StringTemplate.template("Found local fs not sync fx, will be removed from localDb => {id: %s, name: %s, checkDisplayName: %s}")
                        .args(fxToRemove.getEffectId(), fxToRemove.getName(), fxToRemove.getDisplayName())
                        .message());
                pelvobexEffectList.remove(fxToRemove);
            }
        }
        localInstalledEffectsDeviceDb.write(pelvobexEffectList);
    }

}
