/*
 * Serializable holder for one float alpha level, which is 0 until setAlphaLevel is called.
 */
package pelvobex.com.effectssdk.events;

import java.io.Serializable;

public class OpacitySetEvent implements Serializable {

    private float alphaLevel;

    public void setAlphaLevel(float alphaLevel) {
        this.alphaLevel = alphaLevel;
    }

    public float getAlphaLevel() {
        return alphaLevel;
    }
}
