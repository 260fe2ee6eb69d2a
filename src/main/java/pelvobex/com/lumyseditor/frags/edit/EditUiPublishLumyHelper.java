/*
 * Turns an edited image and one or two chosen effects into a published lumy, rendered either on
 * the device or on a server. publishLumy fills a LumyPublishConfigRequest builder from each active
 * effect's on-screen settings. It then calls onDeviceLumyElaboration when the core reports ffmpeg
 * support, and serverLumyElaboration otherwise. The device path runs a creation thread and a
 * saving thread that share the volatile lumyCreated and lumyFailed flags. The server path runs
 * PublishLumyOnServerAsyncTask, which may reuse a finished fast-play process key. Both paths call
 * onLumyPublishProcessSuccess, which records the lumy in the local database.
 */
package pelvobex.com.lumyseditor.frags.edit;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ealib.geoloc.GeoLocationUtils;
import com.ealib.net.utils.ConnectivityInfo;
import com.ealib.rest.IRestCacheResource.ResponseWrapperResult;
import com.ealib.utils.strings.StringTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.app.PelvobexFragment;
import com.pelvobex.core.ffmpeg.api.IFfmpegApi;
import com.pelvobex.core.ffmpeg.cmds.MuxAudioWithH264Command;
import com.pelvobex.core.logs.remote.core.ErrorWrapper;
import com.pelvobex.core.logs.remote.core.event.RLoggingEvent;
import com.pelvobex.core.logs.remote.logsevents.RLogEditLumyEvents;
import com.pelvobex.core.lumys.PhotoLumyHelper;
import com.pelvobex.core.lumys.my.IMyLumysDatabase;
import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.core.routing.PelvobexRouter;
import com.pelvobex.opencv.LumyFx;
import com.pelvobex.opencv.RecordLumy;
import com.pelvobex.theme.PelvobexDialogs;
import com.pelvobex.theme.MyCustomProgressDialog;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.views.fx.IFxAnimationViewWrapper;
import pelvobex.com.lumyseditor.R;
import pelvobex.com.lumyseditor.publish.LumyProbesAssetsManager;
import pelvobex.com.lumyseditor.publish.pelvobex.PublishLumyResponse;
import pelvobex.com.lumyseditor.publish.pelvobex.config.LumyPublishConfigRequest;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class EditUiPublishLumyHelper {

    private static final String TAG = EditUiPublishLumyHelper.class.getSimpleName();
    private final Activity activity;
    private final PelvobexCore pelvobexCore;
    private final PelvobexFragment editLumyFragment;
    private final LumyProbesAssetsManager publishLumysManager;
    private final EditUiFastPlayHelper editUiFastPlayHelper;
    static Logger logger = LoggerFactory.getLogger(EditUiPublishLumyHelper.class);
    /**
     * Set true by the creation thread once the final video exists: directly when no effect has
     * audio, or in the ffmpeg onSuccess callback. It is volatile because the saving thread polls
     * it from a different thread.
     */
    private volatile boolean lumyCreated = false;
    /** Set, as lumyCreated is, when making the lumy fails; the saving thread then stops. */
    private volatile boolean lumyFailed = false;

    /**
     * The activity is read from the fragment once, here, so the fragment must already be attached.
     * Every later resource lookup, dialog and core call uses this stored activity.
     */
    public EditUiPublishLumyHelper(PelvobexFragment editLumyFragment, LumyProbesAssetsManager publishLumysManager, EditUiFastPlayHelper editUiFastPlayHelper) {
        this.editLumyFragment = editLumyFragment;
        this.activity = this.editLumyFragment.getActivity();
        this.pelvobexCore = PelvobexCore.getInstance(this.activity);
        this.publishLumysManager = publishLumysManager;
        this.editUiFastPlayHelper = editUiFastPlayHelper;
    }

    /**
     * Handles a server call whose wrapper carries an exception. It logs locally and remotely under
     * ON_PUBLISH_LUMY and shows errorMsg. It then clears the fast-play sync, so the next server
     * publish sends the image with a freshly generated key.
     */
    private void onCreateLumyError (ResponseWrapperResult<PublishLumyResponse> responseWrapped, String errorMsg) {
        logger.error("onlyPublishAsyncTask exception", responseWrapped.getException());
        RLoggingEvent event = RLoggingEvent.create(RLogEditLumyEvents.ON_PUBLISH_LUMY);
        ErrorWrapper error = ErrorWrapper.Builder.exception(responseWrapped.getException()).build();
        PelvobexCore.getRemoteLogger(activity).postTrack(event, error);

        PelvobexCore.getAlertDialog(activity)
                .setTextMessage(errorMsg)
                .show();
        doNotConsiderFastPlayIfErrorsOccuredOnPublish();
    }

    /**
     * Builds the cache entry for a finished lumy. Server path: a new entry holding shareId and the
     * current time. Device path: an entry read back from the local file. responseWrapped is read
     * only when isOnDevice is false, which is why the device path passes null. It runs from
     * onPostExecute on the UI thread for the server path, and from the saving worker thread for
     * the device path.
     */
    public MyLumyLocalCache onLumyPublishProcessSuccess(boolean isOnDevice, ResponseWrapperResult<PublishLumyResponse> responseWrapped, Long shareId, Long userId) {

        PelvobexRouter router = PelvobexCore.getInstance(activity).getRouter();
        MyLumyLocalCache lumyLocalCache = null;

        if (!isOnDevice) {
            lumyLocalCache = new MyLumyLocalCache();
            lumyLocalCache.setShareId(shareId);
            lumyLocalCache.setShareDate(System.currentTimeMillis());
        } else {
            try {
                // The shareId is turned back into a Date to locate the file, the same getLocalFile
                // call the creation path made with creationDate.
                File localFile = PhotoLumyHelper.getInstance().getLocalFile(activity, new Date(shareId));
                lumyLocalCache = PhotoLumyHelper.getInstance().createInstanceFromLocalFile(activity,localFile);
            } catch (ParseException e) {
                logger.error("Error on onLumyPublishProcessSuccess for onDevice photo lumy", e);
                //Rimandiamo l'utente nella schermata principale
                router.routeTo("MY_LUMYS_ROUTE",new Bundle());
            }
        }

        IMyLumysDatabase myLumysDatabase = PelvobexCore.getInstance(activity).getMyLumysDatabase();

        // Inserts only when the share id is not already stored, so a repeated call for the same
        // lumy leaves one entry.
        if (!myLumysDatabase.containsLumy(lumyLocalCache.getShareId())) {
            myLumysDatabase.insert(lumyLocalCache);
            logger.debug("inserted the lumy in myLumysDB");
        }


        //Istruisce il progressivo update dello stato del processo di creazione del video del lumy via polling
        if (!isOnDevice) {
	        PublishLumyResponse publishLumyResponse = responseWrapped.getResult();
	        //Invia il lumy per creare le probes
	        PelvobexUser userLogged = PelvobexCore
	                .getInstance(activity)
	                .getAuthenticationManager()
	                .getUserLogged();

	        ProbeLumyCreationProcessRequest request = new ProbeLumyCreationProcessRequest(userLogged);
	        // The share id comes from the response body here, not from the shareId argument;
	        // onPostExecute passes the same value for both.
	        request.setShareId(publishLumyResponse.getShareId());
	        this.publishLumysManager.startAsyncProbeLumyCreationStatusProcess(request);
        }

        // Nothing is routed if the fragment has been removed, so a late response does not
        // navigate. Only the server path routes from here. The device path routes from the saving
        // thread with its own LIVE_LUMY bundle.
        if (editLumyFragment.isAdded()) {
            router.clearHistory();
            Bundle bundle = new Bundle();
            if (!isOnDevice) {
                bundle.putBoolean("AWAIT_FOR_LUMY_VIDEO_LOCALLY_AVAILABLE_BOOLEAN", true);
                // The serialized entry is the same object that was just inserted into the
                // database.
                bundle.putSerializable("JUST_PUBLISHED_AWAIT_FOR_LUMY_SERIALIZABLE", lumyLocalCache);
                router.routeTo("MY_LUMYS_ROUTE", bundle);
            }
        }
        return lumyLocalCache;
    }

    /**
     * Does nothing when both effects are null. Each non-null effect adds one snip with scale,
     * translation, opacity and rotation in radians parsed from its animation view. Translation is
     * cast to int, so 12.7 becomes 12. Only the server path uses the builder; the device path
     * parses the views again itself.
     */
    public void publishLumy (final File editImagefile,
                             PelvobexEffect firstActiveEffect,
                             IFxAnimationViewWrapper firstFxAnimationViewWrapper,
                             PelvobexEffect secondActiveEffect, IFxAnimationViewWrapper secondFxAnimationViewWrapper) {

        LumyPublishConfigRequest.Builder builder = LumyPublishConfigRequest.Builder.create(activity);

        if (firstActiveEffect!= null || secondActiveEffect!= null) {
            if (firstActiveEffect != null) {
                FfmpegFxConfig ffmpegFxConfigFirst = EffectUiConfigurationParser.parseFfmpegFxConfig(activity,firstFxAnimationViewWrapper);
                builder.snip().fx(firstActiveEffect)
                        .dimens(ffmpegFxConfigFirst.getScaleFactor(), (int) ffmpegFxConfigFirst.getTranslate_x(), (int) ffmpegFxConfigFirst.getTranslate_y())
                        .opacity(ffmpegFxConfigFirst.getAlphaLevel())
                        .rotationRadians(ffmpegFxConfigFirst.getRotateRadians())
                        .add();
            }
            if (secondActiveEffect != null) {
                FfmpegFxConfig ffmpegFxConfigSecond = EffectUiConfigurationParser.parseFfmpegFxConfig(activity,secondFxAnimationViewWrapper);
                builder.snip().fx(secondActiveEffect)
                        .dimens(ffmpegFxConfigSecond.getScaleFactor(), (int) ffmpegFxConfigSecond.getTranslate_x(), (int) ffmpegFxConfigSecond.getTranslate_y())
                        .opacity(ffmpegFxConfigSecond.getAlphaLevel())
                        .rotationRadians(ffmpegFxConfigSecond.getRotateRadians())
                        .add();
            }
            // Devices able to run ffmpeg render locally and the filled builder is left unused.
            if (pelvobexCore.doesDeviceSupportFffmpeg())
                onDeviceLumyElaboration(editImagefile, firstActiveEffect, firstFxAnimationViewWrapper, secondActiveEffect, secondFxAnimationViewWrapper);
            else
                serverLumyElaboration(editImagefile, builder);
        }
    }

    /**
     * Without a connection, only the fragment's no-connection dialog is shown and nothing is sent.
     * The argument order matters: doInBackground expects the builder at index 0 and the image file
     * at index 1. The shared progress dialog shown here is dismissed in onPostExecute.
     */
    private void serverLumyElaboration(File editImagefile, LumyPublishConfigRequest.Builder builder) {
        if (ConnectivityInfo.isConnectionAvailable(activity))
        {

            PublishLumyOnServerAsyncTask publishAsyncTask = new PublishLumyOnServerAsyncTask();
            PelvobexCore.getProgressDialog(activity).show();
            publishAsyncTask.execute(builder, editImagefile);
        }
        else
        {
            editLumyFragment.showNoConnectionDialog();
        }
    }

    /**
     * Renders the video on the device while a second thread animates a non-cancelable progress
     * dialog from 0 to 100, then saves the lumy and routes to the my-lumys screen.
     */
    private void onDeviceLumyElaboration(final File editImagefile, final PelvobexEffect firstActiveEffect, final IFxAnimationViewWrapper firstFxAnimationViewWrapper, final PelvobexEffect secondActiveEffect, final IFxAnimationViewWrapper secondFxAnimationViewWrapper) {

        final MyCustomProgressDialog myCustomProgressDialog = new MyCustomProgressDialog(activity, R.style.pelvobex_progress_dialog);

        myCustomProgressDialog.setCancelable(false);
        myCustomProgressDialog.setProgress(0);
        myCustomProgressDialog.setMax(100);
        // Both flags are reset before the threads start, so a flag left over from a previous run
        // cannot end the new wait at once.
        lumyCreated = false;
        lumyFailed = false;
        myCustomProgressDialog.show();
        final Date creationDate = new Date();
        // The output path is derived from creationDate, which the saving thread later turns into
        // the share id, so both threads refer to the same file.
        final File outputFilePhotoVideo = PhotoLumyHelper.getInstance().getLocalFile(activity, creationDate);

        final RecordLumy recordLumy = new RecordLumy();

        Runnable createLumy = new Runnable() {
            @Override
            public void run() {
                try {
                    // Audio tracks are gathered across both effects. If either effect has audio,
                    // the whole lumy takes the mux path.
                    boolean audioLumy = false;
                    final ArrayList<File> audioFile = new ArrayList<File>();
                    File thumbFile = PhotoLumyHelper.getInstance().getThumbFile(activity, outputFilePhotoVideo);
                    FfmpegFxConfig ffmpegFxConfigFirst = EffectUiConfigurationParser.parseFfmpegFxConfig(activity, firstFxAnimationViewWrapper);


                    recordLumy.setOutFile(outputFilePhotoVideo);
                    LumyFx lumyFx = new LumyFx();
                    // The frames package path is the effect's unpacked frames directory plus "/"
                    // plus its name, for example "/x/frames" and "spark" give "/x/frames/spark".
                    lumyFx.setPngPackage(firstActiveEffect.getUnpackagedLocalFramesDir(activity).getAbsolutePath() + "/" + firstActiveEffect.getName());
                    lumyFx.setScale(ffmpegFxConfigFirst.getScaleFactor());
                    // Rotation comes straight from the view's getRotation, which Android gives in
                    // degrees. The server path uses the parsed rotation in radians instead.
                    lumyFx.setRotate(firstFxAnimationViewWrapper.getView().getRotation());
                    lumyFx.setTranslate_x(ffmpegFxConfigFirst.getTranslate_x());
                    lumyFx.setTranslate_y(ffmpegFxConfigFirst.getTranslate_y());
                    if (firstActiveEffect.isAudioLumy(activity)){
                        lumyFx.setAudio(true);
                        lumyFx.setAudioPath(firstActiveEffect.getAudio(activity).getAbsolutePath());
                        // With audio, RecordLumy writes to the live temp file, and the ffmpeg mux
                        // later writes outputFilePhotoVideo. Without audio, the render goes
                        // straight to the final file.
                        recordLumy.setOutFile(pelvobexCore.getLiveLumyTempFile());
                        audioLumy = true;
                        audioFile.add(new File(firstActiveEffect.getAudio(activity).getAbsolutePath()));}
                    recordLumy.getLumysFx().add(lumyFx);
                    if (secondActiveEffect != null) {
                        FfmpegFxConfig ffmpegFxConfigSecond = EffectUiConfigurationParser.parseFfmpegFxConfig(activity, secondFxAnimationViewWrapper);
                        LumyFx lumyFx2 = new LumyFx();
                        lumyFx2.setPngPackage(secondActiveEffect.getUnpackagedLocalFramesDir(activity).getAbsolutePath() + "/" + secondActiveEffect.getName());
                        lumyFx2.setScale(ffmpegFxConfigSecond.getScaleFactor());
                        lumyFx2.setRotate(secondFxAnimationViewWrapper.getView().getRotation());
                        lumyFx2.setTranslate_y(ffmpegFxConfigSecond.getTranslate_y());
                        lumyFx2.setTranslate_x(ffmpegFxConfigSecond.getTranslate_x());
                        // Same audio handling as the first effect. If both effects have audio,
                        // both tracks are passed to the mux.
                        if (secondActiveEffect.isAudioLumy(activity)){
                            lumyFx2.setAudio(true);
                            lumyFx2.setAudioPath(secondActiveEffect.getAudio(activity).getAbsolutePath());
                            recordLumy.setOutFile(pelvobexCore.getLiveLumyTempFile());
                            audioLumy = true;
                            audioFile.add(new File(secondActiveEffect.getAudio(activity).getAbsolutePath()));}
                        recordLumy.getLumysFx().add(lumyFx2);
                    }
                    // A watermark is added unless the logged-in user is flagged as watermark-free.
                    recordLumy.setWatermark(!pelvobexCore.getAuthenticationManager().getUserLogged().isWatermarkFreeUser());

                    // Runs on this creation thread. When it returns, the video, or the temp video
                    // on the audio path, and the thumbnail have been written.
                    recordLumy.createLumy(pelvobexCore.getSdWatermarkFile(), editImagefile, thumbFile);

                    if (audioLumy){
                        // The temp video is the first input and each gathered audio file follows
                        // as a further input. The output is the final lumy file.
                        final MuxAudioWithH264Command muxAudioWithH264Command = new MuxAudioWithH264Command(
                                prepareMyxAudioCommand(pelvobexCore.getLiveLumyTempFile(),
                                        audioFile.toArray(new File[audioFile.size()]), outputFilePhotoVideo));

                        logger.debug(StringTemplate.template("begin live-lumy audioLumyGeneration (ffmpeg) >> %s").args(
                                muxAudioWithH264Command).message());

                        // Results arrive only through this handler. onSuccess sets lumyCreated and
                        // onError sets lumyFailed, which is what ends the saving thread's wait.
                        pelvobexCore.getFfmpegApi().runCommand(activity, muxAudioWithH264Command,
                                new IFfmpegApi.FfmpegCommandHandler() {

                                    @Override
                                    public void onProgress(String outputMessages) {
                                    }

                                    @Override
                                    public void onSuccess(final String successMessages) {
                                        // File.delete removes a directory only if it is empty; the
                                        // result is not checked.
                                        pelvobexCore.getFfmpegWorkDir().delete();
                                        lumyCreated = true;
                                    }

                                    @Override
                                    public void onStart(final String outputMessages) {
                                    }

                                    @Override
                                    public void onError(final String errorMessages, final Exception e) {
                                        logger.error(TAG,e.getMessage());
                                        lumyFailed = true;
                                        showGenericErrorMessage();
                                    }
                                });
                    } else //No Audio provided
                        lumyCreated = true;


                } catch (Exception e) {
                    // Any exception during setup or rendering sets lumyFailed, so the saving
                    // thread stops waiting and dismisses the dialog.
                    logger.error(TAG,e.getMessage());
                    lumyFailed = true;
                    showGenericErrorMessage();
                }
            }
        };

        Runnable saveLumy = new Runnable() {
            @Override
            public void run() {
                try {
                    // The bar gains one point per second until lumyCreated turns true. That
                    // happens only on the no-audio path or in the ffmpeg onSuccess callback. A
                    // failure, which shows its error, ends the wait and the progress.
                    while (!lumyCreated && !lumyFailed) {
                        Thread.sleep(1000);
                        PelvobexDialogs.runOnUiThread(activity, new Runnable() {
                            @Override
                            public void run() {
                                myCustomProgressDialog.incrementProgressBy(1);
                            }
                        });
                    }
                    if (lumyFailed) {
                        myCustomProgressDialog.dismiss();
                        return;
                    }
                    // Once the lumy exists, the rest of the bar is filled one point per step with
                    // growing pauses. See completeGraduallyProgressUpdate.
                    while (myCustomProgressDialog.getProgress() < myCustomProgressDialog.getMax()) {
                        completeGraduallyProgressUpdate();
                    }

                    logger.debug("onDeviceLumyElaboration onSuccess");
                    // The share id is derived from the same creationDate that named the output
                    // file. onLumyPublishProcessSuccess then finds that file again through this
                    // id.
                    Long shareId = PhotoLumyHelper.getInstance().giveNewShareId(creationDate);
                    Long userId = new Long(0);
                    MyLumyLocalCache localLumy = onLumyPublishProcessSuccess(true, null, shareId, userId);
                    // The effect names are set on the returned object after
                    // onLumyPublishProcessSuccess has passed it to the database.
                    localLumy.setFx1(firstActiveEffect.getDisplayName());
                    if (secondActiveEffect != null)
                        localLumy.setFx2(secondActiveEffect.getDisplayName());
                    myCustomProgressDialog.dismiss();

                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("LIVE_LUMY",true);
                    bundle.putSerializable("JUST_PUBLISHED_AWAIT_FOR_LUMY_SERIALIZABLE", localLumy);
                    // Navigation is posted to the UI thread, with a 1 ms delay, because this code
                    // runs on the saving worker thread.
                    PelvobexCore.postDelayedOnUiThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            PelvobexCore.getInstance(activity).getRouter().routeTo("MY_LUMYS_ROUTE",bundle);
                        }
                    },1);
                } catch (InterruptedException e) {
                    logger.error(TAG,e.getMessage());
                    showGenericErrorMessage();
                }
            }

            // Each call adds one point after sleeping 500 divided by the points still missing,
            // using integer division. From 40, the first sleep is 500/60 = 8 ms and the last is
            // 500/1 = 500 ms. The whole fill therefore takes about 2.3 s, not 500 ms.
            private void completeGraduallyProgressUpdate() throws InterruptedException {
                int remainsProgress = myCustomProgressDialog.getMax() - myCustomProgressDialog.getProgress();
                long completeInMilliSeconds = 500;

                // The check avoids a division by zero when the bar is already full.
                if (remainsProgress != 0) {
                    long intervalUpdate = completeInMilliSeconds / remainsProgress;
                    Thread.sleep(intervalUpdate);

                    PelvobexDialogs.runOnUiThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            myCustomProgressDialog.incrementProgressBy(1);
                        }
                    });
                }
            }

        };
        // Creation and progress/saving run on two separate threads. The creation thread only
        // signals completion through lumyCreated or lumyFailed, and the saving thread acts on it.
        new Thread(createLumy).start();
        new Thread(saveLumy).start();
    }

    /** Called from the worker threads: the dialog is made on the UI thread. */
    private void showGenericErrorMessage() {
        // The message is resolved on the calling thread; only showing the dialog is posted to the
        // UI thread.
        final String errorMsg = activity.getResources().getString(R.string.lumyercore_generic_error);
        PelvobexCore.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                PelvobexCore.getAlertDialog(activity).setTextMessage(errorMsg).show();
            }
        });
    }

    /**
     * With the sync cleared, the next server publish skips fast-play reuse and sends the image
     * with a new process key.
     */
    private void doNotConsiderFastPlayIfErrorsOccuredOnPublish() {
        this.editUiFastPlayHelper.setFastPlaySync(null);
    }

    /**
     * Takes [builder, image file] and returns the server's wrapped response, or null when any
     * exception is thrown inside the try.
     */
    class PublishLumyOnServerAsyncTask extends AsyncTask<Object, Void, ResponseWrapperResult<PublishLumyResponse>> {

        @Override
        protected ResponseWrapperResult<PublishLumyResponse> doInBackground(Object... params) {
            // Argument checks run before the try, so these exceptions escape doInBackground
            // instead of being reported and turned into null.
            if (params == null || params.length != 2) {
                throw new IllegalArgumentException("params count must be 2");
            }

            if (!(params[0] instanceof LumyPublishConfigRequest.Builder)) {
                throw new IllegalArgumentException("params[0] must be " + LumyPublishConfigRequest.Builder.class.getCanonicalName());
            }

            if (!(params[1] instanceof File)) {
                throw new IllegalArgumentException("params[0] must be " + File.class.getCanonicalName());
            }

            try {

                LumyPublishConfigRequest.Builder builder = (LumyPublishConfigRequest.Builder) params[0];
                File editImagefile = (File) params[1];
                String deviceToken = PelvobexCore.getInstance(activity).getAuthenticationManager().getUserLogged().getDevToken();

                String timelineId = "";
                String processLocalKey = null;
                File imageToSend = null;

                // Fast-play reuse: if a sync exists and has started, this thread polls every 50 ms
                // until it stops running. On success only its process key is sent, and imageToSend
                // stays null. On failure, or with no started sync, the image is sent with a
                // freshly generated key.
                if (editUiFastPlayHelper.getFastPlaySync() != null && editUiFastPlayHelper.getFastPlaySync().hasStarted()) {
                    logger.debug(StringTemplate.template("fastPlay hasStarted").args(processLocalKey).message());

                    while (editUiFastPlayHelper.getFastPlaySync().isRunning()) {
                        try {
                            Thread.sleep(50);
                            logger.debug(StringTemplate.template("waiting fastPlay to finish => {processLocalKey: %s }").args(processLocalKey).message());
                        } catch (InterruptedException e) {
                        }
                    }

                    if (editUiFastPlayHelper.getFastPlaySync().isSuccess()) {
                        logger.debug(StringTemplate.template("fastPlay isSuccess").args(processLocalKey).message());
                        processLocalKey = editUiFastPlayHelper.getFastPlaySync().getProcessLocalKey();
                    } else {

                        logger.debug(StringTemplate.template("fastPlay not Success").args(processLocalKey).message());
                        imageToSend = editImagefile;
                        processLocalKey = LumyPublishConfigRequest.ProcessLocalKey.generateUniqueKey(activity, deviceToken);
                    }

                } else {
                    imageToSend = editImagefile;
                    processLocalKey = LumyPublishConfigRequest.ProcessLocalKey.generateUniqueKey(activity, deviceToken);
                }

                //Invia la richiesta di creazione del lumy al server
                //Recupero le coordinate Geolocalizzate a cui postare il lumy
                double lon = 0;
                // Both coordinates stay 0 when no last known location exists or the lookup throws.
                double lat = 0;
                try {
                    Location lastKnownLocation = GeoLocationUtils.getLastKnownLocation(activity);
                    if(lastKnownLocation != null)
                    {
                        lat = lastKnownLocation.getLatitude();
                        lon = lastKnownLocation.getLongitude();
                    }
                } catch (Exception e) {
                    logger.debug("GPS non attivo lascio parametri a 0");
                }

                // Every lumy is published as private with an empty description. imageToSend is
                // null whenever a fast-play key is reused.
                LumyPublishConfigRequest publishConfig = builder
                        .isPrivate(true)
                        .geoLocalization(lat, lon)
                        .description("")
                        .getPublishConfig(deviceToken,timelineId,processLocalKey,imageToSend);


                // The JSON is built only for the debug log below. The request object itself goes
                // to syncPublishLumy.
                Gson gson = new Gson();
                String json = gson.toJson(publishConfig, new TypeToken<LumyPublishConfigRequest>() {}.getType());

                logger.debug(StringTemplate.template("onProceedNext LumyPublishConfigRequest => {publishConfig: %s}").args(json).message());

                // A blocking network call, which is why it runs in doInBackground.
                return publishLumysManager.syncPublishLumy(publishConfig);

            } catch (Exception e) {
                // The failure is reported remotely and null is returned, which makes onPostExecute
                // show the generic error.
                RLoggingEvent event = RLoggingEvent.create(RLogEditLumyEvents.ON_PUBLISH_LUMY);
                ErrorWrapper error = ErrorWrapper.Builder.exception(e).build();
                PelvobexCore.getRemoteLogger(activity).postTrack(event, error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ResponseWrapperResult<PublishLumyResponse> responseWrapped) {
            super.onPostExecute(responseWrapped);

            String errorMsg = activity.getResources().getString(R.string.lumyercore_generic_error);
            String badResponseError = activity.getResources().getString(R.string.editor_service_bad_response_error_custom_message);

            //Dismette la barra di progresso
            PelvobexCore.getProgressDialog(activity).dismiss();

            logger.debug("onlyPublishAsyncTask onPostExecute");
            //Verifica che la risposta non sia null
            if (responseWrapped == null) {
                logger.debug("onlyPublishAsyncTask null responseWrapped");
                //Visualizza un dialog di errore
                PelvobexCore.getAlertDialog(activity).setTextMessage(errorMsg).show();
            } else if (responseWrapped.getException() != null) {
                onCreateLumyError(responseWrapped, errorMsg);
            } else if (!responseWrapped.isResponseSuccessful()) {
                // A bad response shows a custom message rather than the generic one, and also
                // clears the fast-play sync.
                logger.debug("onlyPublishAsyncTask isBadResponse");

                RLoggingEvent event = RLoggingEvent.create(RLogEditLumyEvents.ON_PUBLISH_LUMY);
                ErrorWrapper error = ErrorWrapper.Builder.badResponse(Response.class, responseWrapped.getResponse()).build();
                PelvobexCore.getRemoteLogger(activity).postTrack(event, error);


                PelvobexCore.getAlertDialog(activity)
                        .setTextMessage(badResponseError)
                        .show();
                doNotConsiderFastPlayIfErrorsOccuredOnPublish();

            } else {

                logger.debug("onlyPublishAsyncTask isResponseSuccessful");
                // On success the share id comes from the response body.
                // onLumyPublishProcessSuccess then inserts the lumy and starts the probe polling.
                Long shareId = responseWrapped.getResult().getShareId();
                Long userId = new Long(0);
                onLumyPublishProcessSuccess(false, responseWrapped, shareId, userId);
            }
        }
    }

    /**
     * Builds an ffmpeg argument array: -y overwrites the output, the video is the first input, and
     * one -i is added per audio file. With one audio file: ... -c:v copy -c:a copy -bsf:a
     * aac_adtstoasc out. This copies both streams and rewraps ADTS AAC for the output container.
     */
    public String[] prepareMyxAudioCommand(File inputVideo, File[] audioFiles, File outputFile) {
        ArrayList<String> bufferCommand = new ArrayList<String>();
        bufferCommand.add("-y");
        bufferCommand.add("-i");
        bufferCommand.add(inputVideo.getAbsolutePath());

        for (File audio : audioFiles) {
            bufferCommand.add("-i");
            bufferCommand.add(audio.getAbsolutePath());
        }

        // -shortest ends the output when the shortest input ends, so the lumy is as long as the
        // shorter of video and audio.
        bufferCommand.add("-shortest");
        bufferCommand.add("-threads");
        bufferCommand.add("0");
        bufferCommand.add("-preset");
        bufferCommand.add("ultrafast");
        bufferCommand.add("-strict");
        bufferCommand.add("experimental");
        // Two or more audio files are merged with the amerge filter, and no stream copy options
        // are given. An empty audio array falls into the single-file branch.
        if (audioFiles.length > 1) {
            bufferCommand.add("-filter_complex");
            bufferCommand.add("amerge");
        } else {
            bufferCommand.add("-c:v");
            bufferCommand.add("copy");
            bufferCommand.add("-c:a");
            bufferCommand.add("copy");
            bufferCommand.add("-bsf:a");
            bufferCommand.add("aac_adtstoasc");
        }

        bufferCommand.add(outputFile.getAbsolutePath());

        return bufferCommand.toArray(new String[bufferCommand.size()]);
    }
}
