/*
 * Serializable holder for one FxCategory, fixed at construction because only a getter is exposed;
 * a null is stored as given.
 */
package pelvobex.com.effectssdk.events.gallery;

import java.io.Serializable;

import pelvobex.com.effectssdk.models.FxCategory;

public class FxCategoryTapEvent implements Serializable {
    private FxCategory fxCategory;

    public FxCategoryTapEvent(FxCategory fxCategory) {
        this.fxCategory = fxCategory;
    }

    public FxCategory getFxCategory() {
        return fxCategory;
    }
}
