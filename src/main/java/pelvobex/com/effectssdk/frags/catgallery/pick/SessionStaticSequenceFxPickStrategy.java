/*
 * Picks an effect from a wrapper's local list, steered by the effect the provider reports as last
 * tapped. One index lives in this instance and is shared by every list passed in, so the position
 * reached in one category carries into the next. With no last tap the pick starts at 0. A list
 * that contains the last tap moves one step forward. A different list reuses the current position.
 */
package pelvobex.com.effectssdk.frags.catgallery.pick;

import java.util.List;

import pelvobex.com.effectssdk.frags.catgallery.FxCategoryGalleryItemWrapper;
import pelvobex.com.effectssdk.models.PelvobexEffect;

/**
 * Deprecated
 */
@Deprecated
public class SessionStaticSequenceFxPickStrategy implements FxCategoryGalleryItemWrapper.FxPickStrategy {
    /**
     * Supplies the most recently tapped effect; when it is null, pickFx returns null.
     */
    private final FxCategoryGalleryItemWrapper.LastTappedFxProvider lastTappedFxProvider;
    /**
     * Starts at 0 by default and is only changed by the helpers below.
     */
    private int currentListIndex;

    public SessionStaticSequenceFxPickStrategy(final FxCategoryGalleryItemWrapper.LastTappedFxProvider lastTappedFxProvider) {
        this.lastTappedFxProvider = lastTappedFxProvider;
    }

    @Override
    public PelvobexEffect pickFx(final FxCategoryGalleryItemWrapper fxCategoryGalleryItemWrapper) {
        PelvobexEffect effect = null;
        if (lastTappedFxProvider != null) {
            final PelvobexEffect lastTappedFx = lastTappedFxProvider.getLastTappedFx();

            List<PelvobexEffect> localAvailableEffects = null;
            if (fxCategoryGalleryItemWrapper != null &&
                    (localAvailableEffects = fxCategoryGalleryItemWrapper.getLocalAvailableEffects()) != null
                    && localAvailableEffects.size() > 0) {

                // With no previous tap, picking starts at index 0. If the last tapped effect is in
                // this list, the index advances. Otherwise the index reached so far is reused, or
                // 0 when this list is shorter.
                effect = null == lastTappedFx ?
                        onFirstTap(localAvailableEffects) :
                        (localAvailableEffects.contains(lastTappedFx) ? onTapSameCategoryAsPreviuos(localAvailableEffects, lastTappedFx) :
                                onTapNewCategoryDifferentFromPreviuos(localAvailableEffects, lastTappedFx));
            }
        }
        // Null when the provider, the wrapper or its list is null, or when the list is empty.
        return effect;
    }

    private PelvobexEffect onFirstTap(final List<PelvobexEffect> effects) {
        final PelvobexEffect effect = effects.get(0);
        currentListIndex = 0;
        return effect;
    }

    /**
     * Advances before reading, so tapping again in the same category moves on: index 1 becomes 2
     * and the third effect is returned.
     */
    private PelvobexEffect onTapSameCategoryAsPreviuos(final List<PelvobexEffect> effects, final PelvobexEffect lastTappedFx) {
        currentListIndex = incrementIndex(effects, currentListIndex);
        final PelvobexEffect effect = effects.get(currentListIndex);
        return effect;
    }

    /**
     * Wraps only when the index sits exactly on the last position; for a list of 4, index 3 goes
     * back to 0.
     */
    private static int incrementIndex(List<PelvobexEffect> effects, int currentListIndex) {
        return currentListIndex == effects.size() - 1 ? // reset if it's the end of list (shuffle the list?)
                0 : currentListIndex + 1;
    }

    private PelvobexEffect onTapNewCategoryDifferentFromPreviuos(final List<PelvobexEffect> effects, final PelvobexEffect lastTappedFx) {
        // Example: index 5 was reached in a list of 6, and the new category has 3 effects, so the
        // index resets to 0 and the first effect is returned. The index is not advanced here.
        if (currentListIndex >= effects.size()) currentListIndex = 0;
        final PelvobexEffect effect = effects.get(currentListIndex);
        return effect;
    }
}
