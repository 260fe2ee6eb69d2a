package pelvobex.com.effectssdk.bundled;

import java.util.List;

import pelvobex.com.effectssdk.models.PelvobexEffect;

/**
 * Bundled effects contract. Callers run installBundleFxs and then confirm with
 * areBundleEffectsInstalled. The download receiver runs that check after each bundled effect
 * arrives to decide whether to post BundleEffectsInstalledEvent.
 */
public interface IBundleEffectsManager {

    /**
     *
     * @return the bundle fx list that requires installing
     * @throws Exception
     */
    List<PelvobexEffect> getAssetsBundleFxsList() throws Exception;


    /**
     * It performs a check of all the Fxs list installed and ok.
     * This method returns true only if the whole bundle fxs library has been installed and ok.
     *
     * @return false if at least one of them is not installed well or not installed at all.
     * @throws Exception
     */
    boolean areBundleEffectsInstalled() throws Exception;


    /**
     * Install the bundles or the part of the remain fxs of the bundle.<br/>
     * After that the sdk user in order to check that
     * <p/>
     * 1. whole bundles have been installed well.<br/>
     * 2. All the bundles have been installed.
     * <p/>
     * it must invoke areBundleEffectsInstalled() method
     *
     * @throws Exception
     */
    void installBundleFxs() throws Exception;
}
