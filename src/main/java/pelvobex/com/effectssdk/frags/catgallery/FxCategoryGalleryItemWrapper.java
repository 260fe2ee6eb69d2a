/*
 * Pairs a category with the list of effects available locally for it, forming one gallery cell. It
 * also declares two callbacks for the gallery: a strategy that decides which effect a tap on a
 * category yields, and a provider of the last tapped effect. Two wrappers are equal when their
 * categories have the same non-null name, whatever their effect lists.
 */
package pelvobex.com.effectssdk.frags.catgallery;

import com.ealib.utils.strings.StringTemplate;

import java.util.List;

import pelvobex.com.effectssdk.models.FxCategory;
import pelvobex.com.effectssdk.models.PelvobexEffect;

/**
 * Represents each item in the gallery
 */
public class FxCategoryGalleryItemWrapper {


    /**
     * The adapter uses this list for counts and tap indices, but uses the category's own effect
     * list to decide highlighting.
     */
    protected List<PelvobexEffect> localAvailableEffects;
    protected FxCategory fxCategory;


    public List<PelvobexEffect> getLocalAvailableEffects() {
        return localAvailableEffects;
    }

    public void setLocalAvailableEffects(List<PelvobexEffect> localAvailableEffects) {
        this.localAvailableEffects = localAvailableEffects;
    }

    public FxCategory getFxCategory() {
        return fxCategory;
    }

    public void setFxCategory(FxCategory fxCategory) {
        this.fxCategory = fxCategory;
    }


    /**
     * Strategy to pick the effect to show for a given category.
     */
    public static interface FxPickStrategy {

        /**
         * Takes the whole wrapper so an implementation can choose from its local effect list.
         */
        public PelvobexEffect pickFx(FxCategoryGalleryItemWrapper categoryWrapper);
    }


    /**
     * Provides the last tapped effect.
     */
    public static interface LastTappedFxProvider {

        /**
         * Lets a pick strategy see the previous choice; the adapter passes itself as this provider
         * to each strategy it builds.
         */
        public PelvobexEffect getLastTappedFx();
    }

    @Override
    public boolean equals(Object o) {

        // Stays false when o is null or not a wrapper, or when either category or either category
        // name is null.
        boolean isEqual = false;


        if (o != null && o instanceof FxCategoryGalleryItemWrapper) {

            FxCategoryGalleryItemWrapper other = (FxCategoryGalleryItemWrapper) o;


            if (getFxCategory() != null && other.getFxCategory() != null) {
                if (getFxCategory().getCategoryName() != null && other.getFxCategory().getCategoryName() != null) {

                    if (getFxCategory().getCategoryName().equals(other.getFxCategory().getCategoryName())) {
                        isEqual = true;
                    }


                }
            }
        }

        return isEqual;
    }

    @Override
    public String toString() {
        // "-" is returned when either field is null or when formatting throws.
        String res = "-";

        if(fxCategory != null && localAvailableEffects != null) {
            try {
                res = StringTemplate.template("{fxCategory: %s, localAvailableEffects: %s}")
                        .args(fxCategory.getCategoryName(), localAvailableEffects).message();
            } catch (Exception e) {
            }
        }
        return  res;
    }
}
