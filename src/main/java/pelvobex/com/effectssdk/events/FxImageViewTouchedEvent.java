/*
 * Serializable holder for one PelvobexEffect, given to the constructor and replaceable through the
 * setter; nothing is checked, so a null is stored as given.
 */
package pelvobex.com.effectssdk.events;

import java.io.Serializable;

import pelvobex.com.effectssdk.models.PelvobexEffect;

public class FxImageViewTouchedEvent implements Serializable {

    public FxImageViewTouchedEvent(PelvobexEffect pelvobexEffect) {
        this.pelvobexEffect = pelvobexEffect;
    }

    private PelvobexEffect pelvobexEffect;

    public PelvobexEffect getPelvobexEffect() {
        return pelvobexEffect;
    }

    public void setPelvobexEffect(PelvobexEffect pelvobexEffect) {
        this.pelvobexEffect = pelvobexEffect;
    }
}
