/*
 * Starts a background upload of the edited image to the server and records its outcome in a
 * FastPlayEditLumySync. startAsyncFastPlay replaces the held sync object. Only when a logged-in
 * user with a non-blank device token exists and a connection is available does it mark the sync
 * started, give it a process-local key and hand the file to LumyProbesAssetsManager. The listener
 * callbacks then mark that same sync object as succeeded, bad-response or failed, and both failure
 * paths also post an ON_FAST_PLAY_UPLOAD event to the remote logger. Other code reads or swaps the
 * sync through the getter and setter.
 */
package pelvobex.com.lumyseditor.frags.edit;

import android.app.Activity;

import com.ealib.net.utils.ConnectivityInfo;
import com.ealib.utils.strings.StringTemplate;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.logs.remote.core.ErrorWrapper;
import com.pelvobex.core.logs.remote.core.event.RLoggingEvent;
import com.pelvobex.core.logs.remote.logsevents.RLogEditLumyEvents;
import com.pelvobex.core.service.PelvobexResponse;

import java.io.File;

import pelvobex.com.lumyseditor.publish.LumyProbesAssetsManager;
import pelvobex.com.lumyseditor.publish.fastplay.FastPlayEditLumySync;
import pelvobex.com.lumyseditor.publish.pelvobex.config.LumyPublishConfigRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public final class EditUiFastPlayHelper {

    static Logger logger = LoggerFactory.getLogger(EditUiFastPlayHelper.class);

    private final PelvobexCore pelvobexCore;

    private final Activity activity;
    private final LumyProbesAssetsManager publishLumysManager;

    /**
     * Null until the first startAsyncFastPlay call, so getFastPlaySync can return null before
     * then.
     */
    private FastPlayEditLumySync fastPlaySync = null;

    public EditUiFastPlayHelper(final Activity activity,
                                final LumyProbesAssetsManager publishLumysManager) {
        this.activity = activity;
        this.pelvobexCore = PelvobexCore.getInstance(activity);
        this.publishLumysManager = publishLumysManager;
    }



    //onFastPlayUpload
    public void startAsyncFastPlay(final String imagePath) {
        // The field is replaced before any check, so when there is no user or no connection it
        // holds a new sync that is never marked started and never gets a key; the local copy is
        // the one the callbacks capture.
        final FastPlayEditLumySync sync = fastPlaySync = new FastPlayEditLumySync();
        final File lumyImage = new File(imagePath);
        final String deviceToken;
        // A user and a non-blank device token are both required, since the token feeds the unique
        // key and is passed to the upload call.
        if (pelvobexCore.getAuthenticationManager().getUserLogged() != null &&
                !StringUtils.isBlank(pelvobexCore.getAuthenticationManager().getUserLogged().getDevToken())) {
            deviceToken = pelvobexCore.getAuthenticationManager().getUserLogged().getDevToken();
            if (ConnectivityInfo.isConnectionAvailable(activity)) {
                // Marked started only on the path where the upload is actually handed off.
                fastPlaySync.setAsStarted();
                //Serve per generare una chiave in grado di riconoscere
                //la singola lumy tra tutte quelle aperte all'interno della stessa sessione utente
                final String processLocalKey = LumyPublishConfigRequest.ProcessLocalKey.generateUniqueKey(activity, deviceToken);
                fastPlaySync.setProcessLocalKey(processLocalKey);
                logger.debug(StringTemplate.template("startAsyncFastPlay upload => {processLocalKey: %s, imagePath: %s}").args(processLocalKey, imagePath).message());
                // The same processLocalKey stored on the sync is passed along with the upload.
                publishLumysManager.asyncPreloadImageOnServer(lumyImage, processLocalKey, deviceToken, "", new LumyProbesAssetsManager.OnPreloadImageOnServerListener(){
                    @Override
                    public void onPreloadSuccess(PelvobexResponse pelvobexResponse) {
                        // The outcome is recorded on the sync created above, even if a later call or
                        // setFastPlaySync has replaced it since.
                        sync.setAsCompletedSuccess();
                        logger.debug(StringTemplate.template("Received AsyncFastPlay Success Response => {processLocalKey: %s, imagePath: %s}").
                                args(processLocalKey, imagePath).message());
                    }

                    @Override
                    public void onBadResponseReceived(Response<PelvobexResponse> response) {
                        // The raw Retrofit response is kept on the sync and also wrapped into the
                        // error sent to the remote logger.
                        sync.setAsCompletedBadResponse(response);
                        logger.debug(StringTemplate.template("Received AsyncFastPlay Bad Response => {processLocalKey: %s, imagePath: %s}").
                                args(processLocalKey, imagePath).message());
                        final RLoggingEvent event = RLoggingEvent.create(RLogEditLumyEvents.ON_FAST_PLAY_UPLOAD);
                        final ErrorWrapper error = ErrorWrapper.Builder.badResponse(Response.class, response).build();
                        PelvobexCore.getRemoteLogger(activity).postTrack(event, error);
                    }

                    @Override
                    public void onExceptionOccurred(Throwable t) {
                        // The Throwable is stored on the sync and reported under the same event as
                        // the bad-response path.
                        sync.setAsCompletedWithErrors(t);
                        logger.debug(StringTemplate.template("Received AsyncFastPlay Error Response => {processLocalKey: %s, imagePath: %s}").
                                args(processLocalKey, imagePath).message());
                        final RLoggingEvent event = RLoggingEvent.create(RLogEditLumyEvents.ON_FAST_PLAY_UPLOAD);
                        final ErrorWrapper error = ErrorWrapper.Builder.exception(t).build();
                        PelvobexCore.getRemoteLogger(activity).postTrack(event, error);
                    }
                });
            }
        }
    }

    public FastPlayEditLumySync getFastPlaySync() {
        return fastPlaySync;
    }

    /**
     * Only changes what getFastPlaySync returns; it neither starts nor cancels any upload.
     */
    public void setFastPlaySync(final FastPlayEditLumySync fastPlaySync) {
        this.fastPlaySync = fastPlaySync;
    }
}
