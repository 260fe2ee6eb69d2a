package pelvobex.com.lumyseditor.publish.pelvobex.config;

import java.io.Serializable;

import pelvobex.com.effectssdk.models.PelvobexEffect;

/**
 * One effect laid over the lumy's picture: which effect, its scale (to the display's width), its
 * rotation in radians, its top-left corner in the lumy's 640x640 space and its opacity.
 */
public class LumyPublishSnip implements Serializable {

    private PelvobexEffect fx;
    private float scaleFactor;
    private float rotation;
    private int x;
    private int y;
    private float alphaLevel;

    public static LumyPublishSnip createInstance(PelvobexEffect fx, float scaleFactor, float rotation, int x, int y, float alphaLevel) {
        LumyPublishSnip snip = new LumyPublishSnip();
        snip.fx = fx;
        snip.scaleFactor = scaleFactor;
        snip.rotation = rotation;
        snip.x = x;
        snip.y = y;
        snip.alphaLevel = alphaLevel;
        return snip;
    }

    public PelvobexEffect getFx() {
        return fx;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getRotation() {
        return rotation;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public float getAlphaLevel() {
        return alphaLevel;
    }
}
