/*
 * Serializable settings kept in the SDK's JSON store; its single flag marks the effects list as
 * not yet opened, starting true.
 */
package pelvobex.com.effectssdk.core;

import java.io.Serializable;

public class EffectsSettings implements Serializable {
    
    private boolean firstFxsListOpen = true;

    public boolean isFirstFxsListOpen() {
        return firstFxsListOpen;
    }

    public void setFirstFxsListOpen(boolean firstFxsListOpen) {
        this.firstFxsListOpen = firstFxsListOpen;
    }
}
