package pelvobex.com.effectssdk.models;

import java.io.Serializable;

/**
 * Where an effect can be used: on photo lumys, on video (live) lumys, or both.
 */
public class PelvobexEffectUsability implements Serializable {

    private boolean photo;
    private boolean video;

    public boolean isPhoto() {
        return photo;
    }

    public boolean isVideo() {
        return video;
    }
}
