/*
 * Hands out effects from one shuffled copy of the given list, one per call, and goes back to the
 * start after the last. The shuffle happens once, in the constructor, so every pass repeats the
 * same order. The wrapper passed to pickFx is not consulted.
 */
package pelvobex.com.effectssdk.frags.catgallery.pick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pelvobex.com.effectssdk.frags.catgallery.FxCategoryGalleryItemWrapper;
import pelvobex.com.effectssdk.models.PelvobexEffect;

/**
 * Deprecated
 */
@Deprecated
public class RandomSequenceFxPickStrategy implements FxCategoryGalleryItemWrapper.FxPickStrategy {

    private final List<PelvobexEffect> fxShuffledSequence;
    private int currentListIndex;

    public RandomSequenceFxPickStrategy(final List<PelvobexEffect> localAvailableEffects) {
        // Copying before the shuffle leaves the caller's list in its own order.
        fxShuffledSequence = new ArrayList<PelvobexEffect>(localAvailableEffects);
        Collections.shuffle(fxShuffledSequence);
        currentListIndex = 0;
    }


    @Override
    public PelvobexEffect pickFx(final FxCategoryGalleryItemWrapper fxCategoryGalleryItemWrapper) {
        final PelvobexEffect effect;
        if (fxShuffledSequence != null && fxShuffledSequence.size() > 0) {
            effect = fxShuffledSequence.get(currentListIndex);
            currentListIndex = setCurrentIndex();
        } else {
            effect = null;
        }
        return effect;
    }

    /**
     * Gives the index after the current one and wraps to 0 after the last; with three effects the
     * index runs 0, 1, 2, 0.
     */
    private int setCurrentIndex() {
        return currentListIndex == fxShuffledSequence.size() - 1 ? // reset if it's the end of list (shuffle the list?)
                0 : currentListIndex + 1;
    }
}
