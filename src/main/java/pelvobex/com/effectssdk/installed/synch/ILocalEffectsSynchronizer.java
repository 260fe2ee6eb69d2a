/*
 * Reconciles the stored installed-effects list with the effects folder; the shown implementation
 * prunes the given database and rewrites it.
 */
package pelvobex.com.effectssdk.installed.synch;

import com.ealib.db.DeviceDatabase;

import java.io.File;
import java.util.List;

import pelvobex.com.effectssdk.models.PelvobexEffect;

public interface ILocalEffectsSynchronizer {

	void synchronizeLocalEffectsCache(File fxsFolderFile, DeviceDatabase<List<PelvobexEffect>> localInstalledEffectsDeviceDb)
			throws Exception;

}
