/*
 * Authenticated request body naming one effect by id; the constructor hands the user to
 * AuthenticatedRequest.
 */
package pelvobex.com.effectssdk.service.acquire;

import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.core.service.AuthenticatedRequest;

public class AcquireFxRequest extends AuthenticatedRequest {

    /**
     * Null until setEffectId is called.
     */
    private String effectId;

    public AcquireFxRequest(PelvobexUser user) {
        super(user);
    }

    public String getEffectId() {
        return effectId;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }
}
