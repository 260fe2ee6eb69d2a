package pelvobex.com.lumyseditor.publish.probe.service;

import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.core.service.AuthenticatedRequest;

/**
 * Asks the backend how the creation of the lumy with this share id goes.
 */
public class ProbeLumyCreationProcessRequest extends AuthenticatedRequest {

    private Long shareId;

    public ProbeLumyCreationProcessRequest(PelvobexUser user) {
        super(user);
    }

    public Long getShareId() {
        return shareId;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }
}
