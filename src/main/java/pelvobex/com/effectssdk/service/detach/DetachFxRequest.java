package pelvobex.com.effectssdk.service.detach;

import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.core.service.AuthenticatedRequest;

/**
 * <b>
 * CLASS DESCRIPTION:<br>
 * Request to server to detach the specific effect.
 * </b>
 */
public class DetachFxRequest extends AuthenticatedRequest {

    /**
     * The effect to detach. It stays null until setEffectId is called, since the constructor sets
     * only the user.
     */
    private String effectId;

    public DetachFxRequest(PelvobexUser user) {
        super(user);
    }

    public String getEffectId() {
        return effectId;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }
}
