package pelvobex.com.effectssdk.models;

import java.io.Serializable;
import java.util.List;

/**
 * The details screen's text and its "also like" effects.
 */
public class EffectPreview implements Serializable {

    private String description;
    private List<PelvobexEffect> alsoLike;

    public String getDescription() {
        return description;
    }

    public List<PelvobexEffect> getAlsoLike() {
        return alsoLike;
    }
}
