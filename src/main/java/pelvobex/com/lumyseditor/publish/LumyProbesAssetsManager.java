/*
 * Runs the client side of publishing a lumy and following its server-side creation.
 * syncPublishLumy and asyncPreloadImageOnServer each build a multipart part map with the nested
 * PublishBodyRequestBuilder and send it through their own REST resource service.
 * startAsyncProbeLumyCreationStatusProcess marks a share id as running and raises its stored probe
 * count. It then polls creation status on a worker thread. When the worker sees a completed
 * result, it writes the outcome into the local lumys database and hands the lumy to
 * asyncStartDownloadLumyVideo and asyncCacheLumyThumbFile. One instance is kept per process and
 * holds the context and the three services for its whole life.
 */
package pelvobex.com.lumyseditor.publish;

import android.content.Context;
import android.graphics.Bitmap;

import com.ealib.graphics.BitmapUtils;
import com.ealib.rest.IRestCacheResource;
import com.ealib.rest.OnBadResponseListener;
import com.ealib.rest.OnExceptionListener;
import com.ealib.rest.OnRemoteDataReceivedListener;
import com.ealib.rest.ServiceRequestBuilder;
import com.ealib.utils.strings.StringTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.images.load.IImageLoader;
import com.pelvobex.core.lumys.download.ILumysDownloadManager;
import com.pelvobex.core.lumys.my.IMyLumysDatabase;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.core.service.PelvobexResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelvobex.com.lumyseditor.events.LumyThumbImageLoadedEvent;
import pelvobex.com.lumyseditor.publish.fastplay.FastplayUploadRestResourceService;
import pelvobex.com.lumyseditor.publish.pelvobex.PublishLumyResponse;
import pelvobex.com.lumyseditor.publish.pelvobex.PublishLumyRestResourceService;
import pelvobex.com.lumyseditor.publish.pelvobex.config.LumyPublishConfigRequest;
import pelvobex.com.lumyseditor.publish.pelvobex.config.LumyPublishSnip;
import pelvobex.com.lumyseditor.publish.probe.exec.ILumyProbeExecutor;
import pelvobex.com.lumyseditor.publish.probe.exec.LumyLocalProbesRunningRequestsManager;
import pelvobex.com.lumyseditor.publish.probe.exec.LumyProbeExecutorPostDelayImpl;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessRequest;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessResponse;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessRestService;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

@Deprecated
public class LumyProbesAssetsManager {

    private static LumyProbesAssetsManager instance;
    private final Context context;

    /**
     * Lazily creates the single instance; the context from the first call is kept, and contexts
     * passed on later calls are ignored.
     */
    public static LumyProbesAssetsManager getInstance(Context context) {
        if (instance == null)
            instance = new LumyProbesAssetsManager(context);
        return instance;
    }

    static Logger logger = LoggerFactory.getLogger(LumyProbesAssetsManager.class);

    private FastplayUploadRestResourceService fastplayService;
    private ProbeLumyCreationProcessRestService probeService;
    private PublishLumyRestResourceService publishService;

    /**
     * Each service is built once here and reused by every later call on this instance.
     */
    private LumyProbesAssetsManager(Context context) {
        this.context = context;
        publishService = new PublishLumyRestResourceService(context);
        fastplayService = new FastplayUploadRestResourceService(context);
        probeService = new ProbeLumyCreationProcessRestService(context);
    }


    /**
     * Blocks while it sends one multipart request. Every field of the config becomes its own part,
     * and the wrapped result is returned to the caller without being inspected. The image part is
     * optional, but the snips, text and JSON parts are always added.
     */
    public IRestCacheResource.ResponseWrapperResult<PublishLumyResponse> syncPublishLumy(LumyPublishConfigRequest publishConfig) {
        File lumyImage = publishConfig.getLumyImage();
        final Map<String, RequestBody> map = new HashMap<>();
        if (lumyImage != null) {
            PublishBodyRequestBuilder.addPelvobexImage(map, lumyImage);
        }
        PublishBodyRequestBuilder.addSnips(map, publishConfig);
        PublishBodyRequestBuilder.addTextParam(map, "description", publishConfig.getDescription());
        // The server receives the flag as the literal text "true" or "false", not as JSON.
        PublishBodyRequestBuilder.addTextParam(map, "privateLumy", publishConfig.isPrivateLumy() ? "true": "false");
        PublishBodyRequestBuilder.addTextParam(map, "dev_token", publishConfig.getDev_token());
        PublishBodyRequestBuilder.addTextParam(map, "timelineId", publishConfig.getTimelineId());
        PublishBodyRequestBuilder.addTextParam(map, "processLocalKey", publishConfig.getProcessLocalKey());

        // Coordinates are sent as Java's decimal text of the double, so a latitude of 45.5 becomes
        // the part value "45.5".
        double lat = publishConfig.getLat();
        double lon = publishConfig.getLon();
        PublishBodyRequestBuilder.addTextParam(map, "lat", "" + lat);
        PublishBodyRequestBuilder.addTextParam(map, "lon", "" + lon);

        // Tags and base links are serialized by Gson as JSON arrays under a List<Object> type, so
        // each element is written by its runtime class.
        PublishBodyRequestBuilder.addGsonParam(map, "tags", publishConfig.getTags(), new TypeToken<List<Object>>(){});
        PublishBodyRequestBuilder.addGsonParam(map, "baseLinks", publishConfig.getBaseLinks(), new TypeToken<List<Object>>(){});

        // The builder supplies the prepared part map to the publishLumy endpoint; loadSyncData
        // executes that call on the current thread.
        return publishService.loadSyncData(new ServiceRequestBuilder<LumysPublishService, PublishLumyResponse>() {
            @Override
            public Call<PublishLumyResponse> buildRequest(LumysPublishService serviceImpl) {
                return serviceImpl.publishLumy(map);
            }
        });
    }

    /**
     * Rejects a missing or nonexistent image with IllegalArgumentException before any part is
     * built or request sent. Otherwise it uploads the image plus three text parts. Each outcome of
     * the request (success, bad response, exception) is forwarded to one of the caller's listener
     * methods.
     */
    public void asyncPreloadImageOnServer(File lumyImage, final String processLocalKey, final String userDevToken, final String timelineId, final OnPreloadImageOnServerListener listener) {
        if (lumyImage == null || !lumyImage.exists())
            throw new IllegalArgumentException("lumyImage is null or not exists!");

        final Map<String, RequestBody> map = new HashMap<>();
        PublishBodyRequestBuilder.addPelvobexImageForFastPlay(map, processLocalKey, lumyImage);
        PublishBodyRequestBuilder.addTextParam(map, "dev_token", userDevToken);
        PublishBodyRequestBuilder.addTextParam(map, "timelineId", timelineId);
        PublishBodyRequestBuilder.addTextParam(map, "processLocalKey", processLocalKey);

        // The three listeners are installed on the service held by this manager before
        // loadRemoteData is called, so the responses of this request reach the caller's listener.
        fastplayService.setOnBadResponseListener(new OnBadResponseListener<PelvobexResponse>() {
            @Override
            public void onBadResponseReceived(Response<PelvobexResponse> response) {
                listener.onBadResponseReceived(response);
            }
        });
        fastplayService.setOnExceptionListener(new OnExceptionListener() {
            @Override
            public void onExceptionOccurred(Throwable throwable) {
                listener.onExceptionOccurred(throwable);
            }
        });
        fastplayService.setOnRemoteDataReceivedListener(new OnRemoteDataReceivedListener<PelvobexResponse>() {
            @Override
            public void onDataReceived(PelvobexResponse result) {
                listener.onPreloadSuccess(result);
            }
        });
        fastplayService.loadRemoteData(new ServiceRequestBuilder<LumysPublishService, PelvobexResponse>() {
            @Override
            public Call<PelvobexResponse> buildRequest(LumysPublishService serviceImpl) {
                return serviceImpl.fastPlayUpload(map);
            }
        });
    }

    /**
     * A null request does nothing. The worker thread is built first but only started when the lumy
     * exists locally and no probe for the same share id is already marked running. Before the
     * thread starts, the stored probe attempt count is raised by one and saved.
     */
    public void startAsyncProbeLumyCreationStatusProcess(final ProbeLumyCreationProcessRequest request) {
        if (request != null) {
            final Long shareId = request.getShareId();

            // The worker is named after the share id, for example PROBE_WORKER_42 for share id 42,
            // which identifies it in thread dumps and logs.
            final Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker reads its own copy of the lumy from the database when it runs,
                    // separate from the copy loaded on the calling thread below.
                    IMyLumysDatabase myLumysDatabase = PelvobexCore.getInstance(context).getMyLumysDatabase();
                    MyLumyLocalCache lumy = myLumysDatabase.getLumy(request.getShareId());

                    // Blocks this worker thread until the probe executor returns; the executor's
                    // waiting and retry behaviour lives in that executor.
                    IRestCacheResource.ResponseWrapperResult<ProbeLumyCreationProcessResponse> probeWrappedResponse =
                            startSyncProbeLumyCreationStatusProcess(request);
                    // A null wrapper, an exception or an unsuccessful response is only logged, so
                    // the stored lumy is left unchanged in each of these cases.
                    if (probeWrappedResponse == null) {
                        logger.error("startAsyncProbeLumyCreationStatusProcess probeWrappedResponse is null");
                    } else if (probeWrappedResponse.getException() != null) {
                        logger.error("startAsyncProbeLumyCreationStatusProcess Exception received", probeWrappedResponse.getException());
                    } else if (!probeWrappedResponse.isResponseSuccessful()) {
                        logger.error("startAsyncProbeLumyCreationStatusProcess NOT responseSuccessful received");
                    } else {
                        ProbeLumyCreationProcessResponse result = probeWrappedResponse.getResult();
                        // The lumy changes only when the process is completed, ok or failed. A
                        // result still running leaves the stored lumy as it was.
                        if (result != null && result.isCompleted()) {
                            lumy.setLumyCreationSuccess(result.isProcessOk());
                            lumy.setLumyProcessCompleted(result.isCompleted());
                            lumy.setThumbImageUrl(result.getThurl());
                            lumy.setVideoUrl(result.getUrl());
                            lumy.setLastProbeDate(new Date());

                            // The lumy is written back only if it is still in the database, so one
                            // that was removed meanwhile is not re-created by this update.
                            if (myLumysDatabase.containsLumy(request.getShareId()))
                                myLumysDatabase.update(request.getShareId(), lumy);

                            // The download and the thumbnail caching both start from the updated
                            // lumy, so they use the video and thumbnail URLs just returned by the
                            // probe.
                            asyncStartDownloadLumyVideo(lumy);
                            asyncCacheLumyThumbFile(lumy);
                        }
                    }
                }
            }, "PROBE_WORKER_" + shareId);

            boolean shouldRunProbeLumy = true;
            IMyLumysDatabase myLumysDatabase = PelvobexCore.getInstance(context).getMyLumysDatabase();
            MyLumyLocalCache lumy = myLumysDatabase.getLumy(request.getShareId());

            // Without a stored lumy there is nothing to count attempts on, so the worker is never
            // started and the request is only logged.
            if (lumy == null)
                logger.error(StringTemplate.template("ProbeRequest[%s] myLumy IS NULL!!!!! cannot start probe request")
                        .args(request.getShareId())
                        .message());
            else {
                boolean areProbeUrlsExpired = lumy.areProbeUrlsExpired();
                long probeAttemptsCount = lumy.getProbeAttemptsCount();
                logger.debug(StringTemplate.template("ProbeRequest[%s] data => {shouldRun: %s, areProbeUrlsExpired: %s, probeAttemptsCount: %s}")
                        .args(request.getShareId(), shouldRunProbeLumy, areProbeUrlsExpired, probeAttemptsCount)
                        .message());

                if (shouldRunProbeLumy) {
                    // Holding the class lock makes the isRunning check and setAsRunning one step
                    // for every caller that also locks that class, so two concurrent requests for
                    // one share id cannot both start a worker.
                    synchronized (LumyLocalProbesRunningRequestsManager.class) {
                        boolean isRunning = LumyLocalProbesRunningRequestsManager.isRunning(request.getShareId());
                        if (!isRunning) {
                            logger.debug(StringTemplate.template("ProbeRequest[%s] not running")
                                    .args(request.getShareId())
                                    .message());
                            LumyLocalProbesRunningRequestsManager.setAsRunning(request.getShareId());

                            // The attempt count is raised and saved before the worker starts, so
                            // it counts started probes rather than finished ones.
                            lumy.incrementProbeAttempts();
                            if (myLumysDatabase.containsLumy(request.getShareId()))
                                myLumysDatabase.update(request.getShareId(), lumy);

                            worker.start();
                            logger.debug(StringTemplate.template("ProbeRequest[%s] started now")
                                    .args(request.getShareId())
                                    .message());
                        } else {
                            logger.debug(StringTemplate.template("ProbeRequest[%s] is already running")
                                    .args(request.getShareId())
                                    .message());
                        }
                    }
                }
            }
        }
    }


    /**
     * Passes the lumy straight to the core download manager, which handles the download itself.
     */
    public void asyncStartDownloadLumyVideo(MyLumyLocalCache lumy) {
        ILumysDownloadManager lumysManager = PelvobexCore.getInstance(context).getLumysManager();
        lumysManager.startLumyVideoDownload(lumy);
    }

    /**
     * Does nothing for a null lumy or a blank thumbnail URL. Otherwise it loads the bitmap
     * asynchronously and saves it as a PNG at quality 100 to the lumy's local thumbnail file. It
     * posts a LumyThumbImageLoadedEvent on the default EventBus after a successful save.
     */
    public void asyncCacheLumyThumbFile(final MyLumyLocalCache lumy) {
        IImageLoader imageLoader = PelvobexCore.getInstance(context).getImageLoader();
        if (lumy != null && !StringUtils.isBlank(lumy.getThumbImageUrl())) {
            imageLoader.asyncLoadBitmap(lumy.getThumbImageUrl(), new IImageLoader.AsyncBitmapLoadingListener() {
                @Override
                public void onLoadingComplete(Exception e, Bitmap loadedImage) {
                    if (e == null && loadedImage != null) {
                        logger.debug(StringTemplate.template("asyncCacheLumyThumbFile:onLoadingComplete debug received-bitmap => {width: %s, height: %s}")
                                .args(loadedImage.getWidth(), loadedImage.getHeight())
                                .message());

                        File localThumbImageFile = lumy.getLocalThumbImageFile(context);
                        // An existing local thumbnail is never overwritten, and in that case no
                        // event is posted either.
                        if (!localThumbImageFile.exists()) {

                            try {
                                BitmapUtils.saveBitmap(localThumbImageFile, loadedImage, Bitmap.CompressFormat.PNG, 100);
                                LumyThumbImageLoadedEvent event = new LumyThumbImageLoadedEvent();
                                event.setLumyLocalCache(lumy);
                                EventBus.getDefault().post(event);
                            } catch (IOException e1) {
                                logger.error("Error on save lumy-thumb bitmap ", e1);
                            }
                        }
                    } else if (e != null){
                        logger.error("Error on imageLoader onLoadingComplete for lumy " + lumy.getShareId(), e);
                    }
                }
            });
        }
    }

    /**
     * Builds a fresh post-delay executor on every call; being protected, a subclass can replace
     * how the blocking probe is run.
     */
    protected IRestCacheResource.ResponseWrapperResult<ProbeLumyCreationProcessResponse> startSyncProbeLumyCreationStatusProcess(ProbeLumyCreationProcessRequest request) {
        ILumyProbeExecutor probeExecutor = new LumyProbeExecutorPostDelayImpl(context);
        return probeExecutor.execSyncLumyProbe(request);
    }

    /**
     * Receives exactly one of the three callbacks for each preload request, matching the service's
     * success, bad-response and exception outcomes.
     */
    public interface OnPreloadImageOnServerListener {
        void onPreloadSuccess(PelvobexResponse result);
        void onBadResponseReceived(Response<PelvobexResponse> response);
        void onExceptionOccurred(Throwable throwable);
    }

    /**
     * Each helper adds one part to a map keyed by multipart part name, and Retrofit's PartMap
     * sends each entry as a separate part. Reusing a key replaces the earlier part.
     */
    static class PublishBodyRequestBuilder {
        /**
         * Fast-play uploads always get this suffix in their filename, whatever the image's real
         * extension is.
         */
        private static final String DUMMY_NECESSARY_PNG_FAKE_FORMAT = ".png";
        static Gson gson = new Gson();

        public static void addPelvobexImage(Map<String, RequestBody> map, File lumyImage) {
            String filename = lumyImage.getName();
            String extension = FilenameUtils.getExtension(filename);
            // The media type comes from the file extension, so a file named shot.jpeg is sent as
            // image/jpeg.
            String mediaTypeString = "image/" + extension;
            RequestBody fileBody = RequestBody.create(MediaType.parse(mediaTypeString), lumyImage);
            // the part name also carries the filename for the multipart Content-Disposition header
            map.put("pelvobex\"; filename=\"" + filename + "\"", fileBody);
        }

        public static void addSnips(Map<String, RequestBody> map, LumyPublishConfigRequest publishConfig) {
            List<LumyPublishSnip> snips = publishConfig.getSnips();

            // The explicit generic type makes Gson serialize the snips as a typed JSON list, sent
            // as an application/json part.
            String json = gson.toJson(snips, new TypeToken<List<LumyPublishSnip>>(){}.getType());
            RequestBody requestBodySnips = RequestBody.create(MediaType.parse("application/json"), json);
            map.put("snips", requestBodySnips);
        }

        /**
         * Builds the same text/plain body as addTextParam but returns it instead of putting it in
         * a map.
         */
        public static RequestBody toRequestBody(String value) {
            return RequestBody.create(MediaType.parse("text/plain"), value);
        }

        public static void addTextParam(Map<String, RequestBody> map, String key, String value) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), value);
            map.put(key, requestBody);
        }

        /**
         * The type taken from the token, not the runtime class of src, decides how Gson serializes
         * the value.
         */
        public static void addGsonParam(Map<String, RequestBody> map, String key, Object src, TypeToken typeToken) {
            String json = gson.toJson(src, typeToken.getType());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
            map.put(key, requestBody);
        }

        public static void addPelvobexImageForFastPlay(Map<String, RequestBody> map, String processLocalKey, File lumyImage) {
            String filename = lumyImage.getName();
            String extension = FilenameUtils.getExtension(filename);
            String mediaTypeString = "image/" + extension;
            RequestBody fileBody = RequestBody.create(MediaType.parse(mediaTypeString), lumyImage);
            // The filename sent is the process key plus ".png", while the media type still follows
            // the real extension. For example, key abc and image x.jpg produce filename abc.png
            // with type image/jpg.
            map.put("fastPlayBase\"; filename=\"" + processLocalKey + DUMMY_NECESSARY_PNG_FAKE_FORMAT + "\"", fileBody);
        }

        public static void addVoidPelvobexImage(Map<String, RequestBody> map, String processLocalKey) {
            String filename = "";
            map.put("pelvobex; filename=" + filename, null);
        }
    }
}
