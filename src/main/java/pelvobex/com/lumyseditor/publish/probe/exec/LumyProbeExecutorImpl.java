/*
 * Polls the remote creation-process probe for one share id, synchronously on the calling thread,
 * until a response reports the process as both completed and ok or about 22 seconds have passed.
 * probeLogic drives the loop: each pass checks connectivity, builds a fresh call through an
 * anonymous ServiceRequestBuilder, runs it with loadSyncData and hands the wrapper to one of three
 * handlers by outcome, then sleeps one second. Only onResponseOkDataReceived can end the loop
 * early, by clearing a flag held in a one-element array. When the loop ends, the share id is
 * marked completed in LumyLocalProbesRunningRequestsManager.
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

@Deprecated
public class LumyProbeExecutorImpl implements ILumyProbeExecutor {

    static Logger logger = LoggerFactory.getLogger(LumyProbeExecutorImpl.class);
    private final Context context;

    public LumyProbeExecutorImpl(Context context) {
        this.context = context;
    }

    /**
     * Blocks the calling thread through one-second sleeps and synchronous calls for the whole
     * probe.
     */
    private ResponseWrapperResult<ProbeLumyCreationProcessResponse> probeLogic(final ProbeLumyCreationProcessRequest request) {

        ProbeLumyCreationProcessRestService service = new ProbeLumyCreationProcessRestService(context);

        Date startProbeDate = new Date();

        // Elapsed milliseconds since startProbeDate, kept in a one-element array so
        // onResponseOkDataReceived can read it for its log line.
        long[] datesDiff = new long[]{0L};

        logger.debug(template("LumyProbeStatusRunnable[shareId:%s] begin runs")
                .args(request.getShareId()).message());

        // Stays true until a response reports completed and processOk; the array lets
        // onResponseOkDataReceived clear it.
        boolean[] requestReceivedIsKO = {true};

        ProbeLumyCreationProcessResponse[] lastResult = {null};
        // Holds the wrapper from the most recent call, whatever its outcome; stays null if no pass
        // found a connection.
        ResponseWrapperResult[] lastResultWrapped = {null};

        // datesDiff is refreshed only inside the body, so this test sees the previous pass's
        // value. Example: a pass measuring 21,900 ms still allows one more pass, which measures
        // about 22,900 ms and makes one more call before the loop exits.
        while (requestReceivedIsKO[0] && datesDiff[0] < STANDARD_PROBE_SECONDS_TIMEOUT * 1000) {//secs to millisecs

            datesDiff[0] = new Date().getTime() - startProbeDate.getTime();

            // With no connectivity the pass only logs and sleeps, so that time still counts
            // against the timeout.
            if (isConnectionAvailable(context)) {

                ServiceRequestBuilder<LumysPublishService, ProbeLumyCreationProcessResponse>
                        serviceCall = new ServiceRequestBuilder<LumysPublishService, ProbeLumyCreationProcessResponse>() {
                    @Override
                    public Call<ProbeLumyCreationProcessResponse> buildRequest(LumysPublishService serviceImpl) {
                        return serviceImpl.probeLumyCreationProcess(request);
                    }
                };


                // The call's duration adds to the elapsed time measured on the next pass.
                ResponseWrapperResult<ProbeLumyCreationProcessResponse> responseWrapper = service.
                        loadSyncData(serviceCall);

                lastResultWrapped[0] = responseWrapper;

                Exception e = responseWrapper.getException();
                boolean isResponseSuccessful = responseWrapper.isResponseSuccessful();

                // An exception takes precedence over the success flag, and the loop retries after
                // the sleep.
                if (e != null) {

                    onThrowable(request.getShareId(), e);

                } else if (isResponseSuccessful) {

                    ProbeLumyCreationProcessResponse result = responseWrapper.getResult();

                    onResponseOkDataReceived(request.getShareId(), result, datesDiff,
                            lastResult, requestReceivedIsKO);

                } else {
                    // Unsuccessful responses are logged and retried; they never stop the loop.
                    onBadResponse(request.getShareId(), responseWrapper);
                }
            } else {
                logger.debug(template("LumyProbeStatusRunnable[shareId:%s] no connection ")
                        .args(request.getShareId()).message());
            }
            // Runs after every pass, including the one that clears the flag, so a successful probe
            // returns about one second after its response.
            sleepAWhile();
        }

        // A flag that is still set means the loop ended on time, not on a completed and ok
        // response.
        if (requestReceivedIsKO[0])
            logger.debug("timeout reached : " + "requestReceivedIsNotOk");

        logger.debug(template("LumyProbeStatusRunnable[shareId:%s] ends runnable code")
                .args(request.getShareId()).message());

        Long shareId = request.getShareId();
        // Takes the class monitor, the same one the manager's static synchronized methods use;
        // reached whether the loop ended by success or by timeout.
        synchronized (LumyLocalProbesRunningRequestsManager.class) {
            LumyLocalProbesRunningRequestsManager.setAsCompleted(shareId);
        }

        // The array is never null and has one element, so this returns the last wrapper, or null
        // when no call was made.
        return lastResultWrapped != null && lastResultWrapped.length == 1 ? lastResultWrapped[0] : null;

    }

    /**
     * Writes back through the array arguments: it stores the body in lastResult and clears the
     * loop flag only when isCompleted and isProcessOk are both true. A null body is ignored, so
     * polling goes on.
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
     * Falls back to -1, an empty message and "null" when the wrapper or its body is missing.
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
            // Thread.sleep clears the interrupted status when it throws; the exception is printed
            // and the loop goes on to its next pass.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ResponseWrapperResult<ProbeLumyCreationProcessResponse>
    execSyncLumyProbe(final ProbeLumyCreationProcessRequest request) {
        return probeLogic(request);
    }
}
