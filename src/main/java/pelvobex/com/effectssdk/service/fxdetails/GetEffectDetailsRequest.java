/*
 * Authenticated request naming one effect by id for a details lookup; the id is a String here.
 */
package pelvobex.com.effectssdk.service.fxdetails;

import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.core.service.AuthenticatedRequest;

public class GetEffectDetailsRequest extends AuthenticatedRequest {

    /**
     * Null until setEffectId is called.
     */
    private String effectId;

    public GetEffectDetailsRequest(PelvobexUser user) {
        super(user);
    }

    public String getEffectId() {
        return effectId;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }
}
