package pelvobex.com.effectssdk.service.download;

import com.pelvobex.core.service.PelvobexResponse;

/**
 * Answer with the signed uri that gives direct access to the effect on the stream server.
 */
public class GetFxSignedUriResponse extends PelvobexResponse {

    private String signedUri;
}
