package pelvobex.com.lumyseditor.publish.probe.exec;

import com.ealib.rest.IRestCacheResource;

import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessRequest;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessResponse;

/**
 * Execute Lumy Creation Process Probe (to check if data was made available for the requested post id)
 */
public interface ILumyProbeExecutor {

    /**
     * Probe window in seconds, counted from the start of the probe and turned into 22000 ms in the
     * loop check.
     */
    long STANDARD_PROBE_SECONDS_TIMEOUT = 22;
    /**
     * Pause before the first call. The post-delay executor counts it inside the 22 s window.
     */
    long DELAY_POST_CALLS_PROCESS_AFTER_SECONDS = 8;

    /**
     * starts a series of calls (1 per sec) to LumysPublish Probe Service
     *
     */
    IRestCacheResource.ResponseWrapperResult<ProbeLumyCreationProcessResponse>
    execSyncLumyProbe(ProbeLumyCreationProcessRequest request);

}
