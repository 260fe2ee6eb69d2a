/*
 * Polls the remote creation-process probe for one share id, but first blocks the calling thread
 * for DELAY_POST_CALLS_PROCESS_AFTER_SECONDS before any call. After the delay, probeLogic loops:
 * it checks connectivity, builds a fresh call through an anonymous ServiceRequestBuilder, runs it
 * with loadSyncData, routes the wrapper to an exception, success or bad-response handler, then
 * sleeps one second. The loop ends when onResponseOkDataReceived clears the shared flag on a
 * completed and ok response, or when the elapsed time reaches STANDARD_PROBE_SECONDS_TIMEOUT. The
 * share id is then marked completed in LumyLocalProbesRunningRequestsManager and the last wrapper
 * is returned.
 */
package pelvobex.com.lumyseditor.publish.probe.exec;

import android.content.Context;

import com.ealib.rest.IRestCacheResource.ResponseWrapperResult;
import com.ealib.rest.ServiceRequestBuilder;
import com.pelvobex.core.service.RemoteErrorType;

import java.util.Date;

import pelvobex.com.lumyseditor.publish.LumysPublishService;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessRequest;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessResponse;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessRestService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

import static com.ealib.net.utils.ConnectivityInfo.isConnectionAvailable;
import static com.ealib.utils.strings.StringTemplate.template;

public class LumyProbeExecutorPostDelayImpl implements ILumyProbeExecutor {

    static Logger logger = LoggerFactory.getLogger(LumyProbeExecutorPostDelayImpl.class);
    private final Context context;

    public LumyProbeExecutorPostDelayImpl(Context context) {
        this.context = context;
    }

    private ResponseWrapperResult<ProbeLumyCreationProcessResponse> probeLogic(final ProbeLumyCreationProcessRequest request) {

        ProbeLumyCreationProcessRestService service = new ProbeLumyCreationProcessRestService(context);

        // Taken before the initial delay, so the delay is counted inside the 22-second timeout.
        Date startProbeDate = new Date();

        // One-element array so onResponseOkDataReceived can read the elapsed milliseconds for its
        // log line.
        long[] datesDiff = new long[]{0L};

        logger.debug(template("LumyProbeStatusRunnable[shareId:%s] begin runs")
                             .args(request.getShareId()).
                                     message());

        // Cleared only by onResponseOkDataReceived; while true, the loop keeps polling.
        boolean[] requestReceivedIsKO = {true};

        ProbeLumyCreationProcessResponse[] lastResult = {null};
        // Last wrapper of any outcome; stays null when no pass had a connection.
        ResponseWrapperResult[] lastResultWrapped = {null};

        try {
            logger.debug(template("LumyProbeStatusRunnable[shareId:%s] will be posted with a delay of %s secs")
                    .args(request.getShareId(), DELAY_POST_CALLS_PROCESS_AFTER_SECONDS).
                        message());
            // 8 seconds times 1000 gives 8,000 ms of blocking before the first probe call.
            Thread.sleep(DELAY_POST_CALLS_PROCESS_AFTER_SECONDS*1000); //secs-millisecs
        } catch (InterruptedException e) {
            String s = e != null ? e.toString() : "-";
            // After an interrupt during the delay the method logs and starts polling at once; the
            // throw has already cleared the interrupted status.
            logger.error(template("LumyProbeStatusRunnable[shareId:%s] error on thread sleep")
                                 .args(request.getShareId(), s).
                                         message());
        }

        // The test reads the value measured on the previous pass. Example: start at 0, the delay
        // ends near 8,000 ms, and passes then measure about 8,000, 9,000 and so on up to 21,000;
        // since 21,000 is under 22,000, one more pass runs and measures about 22,000, giving
        // roughly 15 passes when each call returns at once.
        while (requestReceivedIsKO[0] && datesDiff[0] < STANDARD_PROBE_SECONDS_TIMEOUT * 1000) {//secs to millisecs

            datesDiff[0] = new Date().getTime() - startProbeDate.getTime();

            // Without connectivity the pass only logs and sleeps, and that time still counts
            // toward the timeout.
            if (isConnectionAvailable(context)) {

                ServiceRequestBuilder<LumysPublishService, ProbeLumyCreationProcessResponse>
                        serviceCall = new ServiceRequestBuilder<LumysPublishService, ProbeLumyCreationProcessResponse>() {
                    @Override
                    public Call<ProbeLumyCreationProcessResponse> buildRequest(LumysPublishService serviceImpl) {
                        return serviceImpl.probeLumyCreationProcess(request);
                    }
                };


                // Synchronous; slow calls shorten how many passes fit in the remaining time.
                ResponseWrapperResult<ProbeLumyCreationProcessResponse> responseWrapper = service.
                        loadSyncData(serviceCall);

                lastResultWrapped[0] = responseWrapper;

                Exception e = responseWrapper.getException();
                boolean isResponseSuccessful = responseWrapper.isResponseSuccessful();

                // An exception is handled before the success flag is looked at; the loop retries
                // after the sleep.
                if (e != null) {

                    onThrowable(request.getShareId(), e);

                } else if (isResponseSuccessful) {

                    ProbeLumyCreationProcessResponse result = responseWrapper.getResult();

                    onResponseOkDataReceived(request.getShareId(), result, datesDiff,
                            lastResult, requestReceivedIsKO);

                } else {
                    // Bad responses are logged and retried and never end the loop.
                    onBadResponse(request.getShareId(), responseWrapper);
                }
            } else {
                logger.debug(template("LumyProbeStatusRunnable[shareId:%s] no connection ")
                                     .args(request.getShareId()).
                                             message());
            }
            // Also runs after the successful pass, so a completed probe returns about one second
            // after its response.
            sleepAWhile();
        }

        if (requestReceivedIsKO[0])
            logger.debug("timeout reached : " + "requestReceivedIsNotOk");

        logger.debug(template("LumyProbeStatusRunnable[shareId:%s] ends runnable code")
                .args(request.getShareId()).
                        message());

        Long shareId = request.getShareId();
        // Same monitor as the manager's static synchronized methods; runs whether the loop ended
        // by success or timeout.
        synchronized (LumyLocalProbesRunningRequestsManager.class) {
            LumyLocalProbesRunningRequestsManager.setAsCompleted(shareId);
        }

        // Returns the last wrapper, or null if every pass lacked a connection.
        return lastResultWrapped != null && lastResultWrapped.length == 1 ? lastResultWrapped[0] : null;

    }

    /**
     * Stores a non-null body in lastResult and ends polling only when both isCompleted and
     * isProcessOk are true; a null body leaves the flag set.
     */
    private void onResponseOkDataReceived(long shareId,
                                          ProbeLumyCreationProcessResponse result,
                                          long[] datesDiff,
                                          ProbeLumyCreationProcessResponse[] lastResult,
                                          boolean[] requestReceivedIsKO) {
        if (result != null) {
            boolean isCompleted = result.isCompleted();
            boolean isProcessOk = result.isProcessOk();
            String videoUrl = result.getUrl();
            String thumbUrl = result.getThurl();

                logger.debug(template("LumyProbeStatusRunnable[shareId:%s || secondsDiff:%s] onDataReceived => " +
                                             "{isCompleted: %s, isProcessOk: %s, videoUrl: %s, thumbUrl: %s} ")
                        .args(
                                shareId,
                                datesDiff[0],
                                isCompleted,
                                isProcessOk,
                                videoUrl,
                                thumbUrl

                             ).message());

                //store last data
                lastResult[0] = result;

                //probe will stop rerunning calls
                if (isCompleted && isProcessOk) {
                    requestReceivedIsKO[0] = false;
                    logger.debug(
                                "timeout not reached : " +
                                        "requestReceived completed && processOk"
                                );

                }
        }
    }

    private void onThrowable(long shareId, Throwable throwable) {
        logger.error(template("LumyProbeStatusRunnable[shareId:%s] OnExceptionListener ")
                             .args(shareId).
                                     message(), throwable);
    }

    /**
     * Logs status code and error details, using -1, an empty message and "null" when the wrapper
     * or body is missing.
     */
    private void onBadResponse(long shareId,
                               ResponseWrapperResult<ProbeLumyCreationProcessResponse> response) {

        int code = -1;
        String error = "";
        RemoteErrorType remoteErrorType = null;
        if (response != null) {
            code = response.getResponseCode();

            ProbeLumyCreationProcessResponse result = response.getResult();

            if (result != null) {
                error = result.getError();
                remoteErrorType = result.getRemoteErrorType();
            }
        }

        logger.warn(
                template("LumyProbeStatusRunnable[shareId:%s] onBadResponseReceived => " +
                                 "{httpCode: %s, errorMsg: %s, remoteErrorType: %s}").args(
                        shareId,
                        code,
                        error,
                        remoteErrorType != null ? remoteErrorType.toString() : "null"
                                                                                         ).message()
                   );


    }

    private void sleepAWhile() {
        try {
            // An interrupt is printed and swallowed, and polling continues with the next pass.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the initial delay and the whole loop on the calling thread.
     */
    @Override
    public ResponseWrapperResult<ProbeLumyCreationProcessResponse>
    execSyncLumyProbe(final ProbeLumyCreationProcessRequest request) {
        return probeLogic(request);
    }
}
