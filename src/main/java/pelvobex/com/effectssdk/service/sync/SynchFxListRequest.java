/*
 * An authenticated request built from a PelvobexUser that also carries one onDevice string, which
 * stays null until setOnDevice is called.
 */
package pelvobex.com.effectssdk.service.sync;

import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.core.service.AuthenticatedRequest;

public class SynchFxListRequest extends AuthenticatedRequest {

    private String onDevice;

    public SynchFxListRequest(PelvobexUser pelvobexUser) {
        super(pelvobexUser);
    }

    public void setOnDevice(String onDevice) {
        this.onDevice = onDevice;
    }

    public String getOnDevice() {
        return onDevice;
    }
}
