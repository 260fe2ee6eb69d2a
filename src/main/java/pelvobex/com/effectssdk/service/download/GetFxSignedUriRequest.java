package pelvobex.com.effectssdk.service.download;

import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.core.service.AuthenticatedRequest;

/**
 * <b>
 * CLASS DESCRIPTION:<br>
 * Send request to server which will answer with signed uri that will provide
 * direct access to fx stream service. </br>
 * As params has effect id
 * </b>
 */
public class GetFxSignedUriRequest extends AuthenticatedRequest {

    /**
     * The effect whose signed uri is requested. The constructor leaves it null, so set it before
     * the request is sent.
     */
    private String effectId;

    public GetFxSignedUriRequest(PelvobexUser user) {
        super(user);
    }

    public String getEffectId() {
        return effectId;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }
}
