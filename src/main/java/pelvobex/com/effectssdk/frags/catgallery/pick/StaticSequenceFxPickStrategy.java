/*
 * Cycles through a wrapper's local effects in list order, one effect per pickFx call. The first
 * call returns the first effect and clears the first-touch flag. Each later call advances a stored
 * index, wrapping after the last, and then reads it. A null or empty list makes pickFx throw
 * instead of returning.
 */
package pelvobex.com.effectssdk.frags.catgallery.pick;

import java.util.List;

import pelvobex.com.effectssdk.frags.catgallery.FxCategoryGalleryItemWrapper;
import pelvobex.com.effectssdk.models.PelvobexEffect;

public class StaticSequenceFxPickStrategy implements FxCategoryGalleryItemWrapper.FxPickStrategy {

    private static final int FIRST_TOUCH_ON_CATEGORY = -1;
    private final FxCategoryGalleryItemWrapper.LastTappedFxProvider lastTappedFxProvider;
    private int currentListIndex = 0;
    /**
     * Cleared by the first successful pick and never set back to true in this class.
     */
    private boolean firstTouchOnCategory = true;

    public StaticSequenceFxPickStrategy(final FxCategoryGalleryItemWrapper.LastTappedFxProvider lastTappedFxProvider) {
        this.lastTappedFxProvider = lastTappedFxProvider;
    }

    /**
     * True until pickFx has returned its first effect.
     */
    public boolean isFirstTouchOnCategory() {
        return firstTouchOnCategory;
    }

    @Override
    public PelvobexEffect pickFx(final FxCategoryGalleryItemWrapper fxCategoryGalleryItemWrapper) {
        final List<PelvobexEffect> localAvailableEffects = fxCategoryGalleryItemWrapper.getLocalAvailableEffects();
        if (localAvailableEffects != null
                && localAvailableEffects.size() > 0) {

            return onTap(localAvailableEffects);

        }
        // Reached on a null or empty list; the index and the first-touch flag are left as they
        // were.
        throw new IllegalStateException("localAvailableEffects cannot be null or empty");
    }

    private PelvobexEffect onFirstTap(final List<PelvobexEffect> effects) {
        final PelvobexEffect effect = effects.get(0);
        currentListIndex = 0;
        return effect;
    }

    /**
     * Trace with three effects: successive calls return indices 0, 1, 2, 0, 1. The first call
     * reads 0 without moving currentListIndex, and each later call advances before it reads.
     */
    private PelvobexEffect onTap(final List<PelvobexEffect> effects) {
        PelvobexEffect effect;
        if (firstTouchOnCategory) {
            effect = effects.get(0);
            firstTouchOnCategory = false;
        } else {
            currentListIndex = incrementIndex(effects, currentListIndex);
            effect = effects.get(currentListIndex);
        }
        return effect;
    }

    /**
     * Wraps only when the index equals the last position; with three effects, 2 goes back to 0.
     */
    private static int incrementIndex(List<PelvobexEffect> effects, int currentListIndex) {
        return currentListIndex == effects.size() - 1 ? // reset if it's the end of list (shuffle the list?)
                0 : currentListIndex + 1;
    }

    private PelvobexEffect onTapNewCategoryDifferentFromPreviuos(final List<PelvobexEffect> effects, final PelvobexEffect lastTappedFx) {
        final PelvobexEffect effect = effects.get(currentListIndex);
        return effect;
    }

}
