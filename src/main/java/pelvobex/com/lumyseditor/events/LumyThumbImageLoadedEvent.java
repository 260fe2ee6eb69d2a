package pelvobex.com.lumyseditor.events;

import com.pelvobex.core.models.LumyLocalCache;

import java.io.Serializable;

/**
 * Notification of the user clicked event and after the process of the thumb image load was completed.
 * Provide the {@link LumyLocalCache} object where already has the local thumb image
 */
public class LumyThumbImageLoadedEvent implements Serializable {

    /**
     * The value is null until the setter is called. Serializing this event needs LumyLocalCache to
     * be serializable too.
     */
    private LumyLocalCache lumyLocalCache;

    public void setLumyLocalCache(LumyLocalCache lumyLocalCache) {
        this.lumyLocalCache = lumyLocalCache;
    }

    public LumyLocalCache getLumyLocalCache() {
        return lumyLocalCache;
    }
}
