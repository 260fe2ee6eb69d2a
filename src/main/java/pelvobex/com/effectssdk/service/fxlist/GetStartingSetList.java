/*
 * Reply holding the starting set of effects: Gson fills its one list from the JSON key
 * starting_set and leaves it null when that key is missing.
 */
package pelvobex.com.effectssdk.service.fxlist;

import com.google.gson.annotations.SerializedName;
import com.pelvobex.core.service.PelvobexResponse;

import java.util.List;

import pelvobex.com.effectssdk.models.PelvobexEffect;

public class GetStartingSetList extends PelvobexResponse {

    @SerializedName("starting_set")
    private List<PelvobexEffect> pelvobexEffects;

    public List<PelvobexEffect> getPelvobexEffects() {
        return pelvobexEffects;
    }

    public void setPelvobexEffects(List<PelvobexEffect> pelvobexEffects) {
        this.pelvobexEffects = pelvobexEffects;
    }
}
