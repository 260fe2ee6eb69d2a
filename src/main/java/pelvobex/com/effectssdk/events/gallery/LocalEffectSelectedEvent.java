/*
 * Holds one selected PelvobexEffect, given to the constructor and replaceable through the setter;
 * unlike the other holders here, the class does not implement Serializable.
 */
package pelvobex.com.effectssdk.events.gallery;

import pelvobex.com.effectssdk.models.PelvobexEffect;

public class LocalEffectSelectedEvent {
    private PelvobexEffect selectedFx;

    public LocalEffectSelectedEvent(PelvobexEffect effect) {
        this.selectedFx = effect;
    }

    public PelvobexEffect getSelectedFx() {
        return selectedFx;
    }

    public void setSelectedFx(PelvobexEffect selectedFx) {
        this.selectedFx = selectedFx;
    }
}
