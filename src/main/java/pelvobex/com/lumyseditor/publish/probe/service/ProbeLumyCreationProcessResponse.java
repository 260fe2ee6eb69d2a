package pelvobex.com.lumyseditor.publish.probe.service;

import com.pelvobex.core.service.PelvobexResponse;

/**
 * How the creation of a lumy goes: completed or not, whether it went well, and then its video
 * and thumb URLs.
 */
public class ProbeLumyCreationProcessResponse extends PelvobexResponse {

    private boolean completed;
    private boolean processOk;
    private String url;
    private String thurl;

    public boolean isCompleted() {
        return completed;
    }

    public boolean isProcessOk() {
        return processOk;
    }

    public String getUrl() {
        return url;
    }

    public String getThurl() {
        return thurl;
    }
}
