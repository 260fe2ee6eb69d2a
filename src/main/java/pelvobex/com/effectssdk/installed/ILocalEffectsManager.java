/*
 * Contract for tracking effects installed on the device: a cache kept in step with storage, looked
 * up by name or id, grown and trimmed, plus a factory for animation views that play an installed
 * effect.
 */
package pelvobex.com.effectssdk.installed;

import android.app.Activity;

import java.util.List;

import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.views.fx.FxAnimationConfig;
import pelvobex.com.effectssdk.views.fx.IFxAnimationViewWrapper;

public interface ILocalEffectsManager {

	void synchronizeLocalEffects() throws Exception;

	void addLocalEffect(PelvobexEffect effect) throws Exception;

	boolean isLocalInstalled(PelvobexEffect effect);

	PelvobexEffect getFxByName(String fxName);

	PelvobexEffect getFxById(long effectId);

	List<PelvobexEffect> getLocalInstalledFxsCache();

	void removeLocalFx(PelvobexEffect fx, boolean detachRemote) throws Exception;

	IFxAnimationViewWrapper getFxAnimationViewWrapper(FxAnimationConfig config, Activity activity, PelvobexEffect pelvobexEffect,
			boolean includeTimerHandlers);

}
