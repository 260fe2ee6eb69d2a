/*
 * Runs the effects calls and starts effect downloads through one shared instance per process. The
 * instance holds one REST resource object per operation, the current user, and two error listeners
 * that callers set before loading. Each load method first installs listeners on its resource. It
 * then starts a cache read or a remote call whose request is built from the user held at that
 * moment, and shows the shared progress dialog. Success and failure handlers dismiss the dialog
 * before forwarding. startEffectDownload records a request and sends a usage probe, while
 * enqueueSysFxDownload posts a download-manager enqueue to the main thread.
 */
package pelvobex.com.effectssdk.core;

import android.content.Context;
import android.os.Handler;

import com.ealib.download.content.ContentDownloadManager;
import com.ealib.download.content.ContentDownloadRequest;
import com.ealib.rest.OnBadResponseListener;
import com.ealib.rest.OnChaceDataLoadedListener;
import com.ealib.rest.OnExceptionListener;
import com.ealib.rest.OnRemoteDataReceivedListener;
import com.ealib.rest.ServiceRequestBuilder;
import com.google.gson.Gson;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.core.models.ProbeEffect;
import com.pelvobex.core.probes.ProbesManager;
import com.pelvobex.core.service.AuthenticatedRequest;
import com.pelvobex.core.service.PelvobexResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pelvobex.com.effectssdk.download.process.FxDownloadProcessesMonitor;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.service.EffectsService;
import pelvobex.com.effectssdk.service.acquire.AcquireFxRestResourceService;
import pelvobex.com.effectssdk.service.detach.DetachFxRestResourceService;
import pelvobex.com.effectssdk.service.download.GetFxSignedUriRestResourceService;
import pelvobex.com.effectssdk.service.fxdetails.GetEffectDetailsRequest;
import pelvobex.com.effectssdk.service.fxdetails.GetEffectDetailsResponse;
import pelvobex.com.effectssdk.service.fxdetails.GetEffectDetailsRestResourceService;
import pelvobex.com.effectssdk.service.fxlist.GetFxListResponse;
import pelvobex.com.effectssdk.service.fxlist.GetFxListRestResourceService;
import pelvobex.com.effectssdk.service.fxlist.GetStartingSetList;
import pelvobex.com.effectssdk.service.fxlist.GetStartingSetService;
import pelvobex.com.effectssdk.service.sync.SynchFxListRequest;
import pelvobex.com.effectssdk.service.sync.SynchFxListRestResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The class is final and its constructor is protected, so new instances can only be made from this
 * package; EffectsSDK obtains the shared one through getInstance.
 */
public final class EffectsManager implements Cloneable {

    //BEGIN static
    static Logger logger = LoggerFactory.getLogger(EffectsManager.class);
    /**
     * Tag passed with every download request that enqueueSysFxDownload builds.
     */
    public static final String FXS_DOWNLOAD_FAMILY_TAG = "lumyerfxs_tag";
    //END static


    //BEGIN  public interface

    public interface OnEffectsLoadedListener {
        /**
         * Receives the list from the cache or from the remote call in loadEffectsList, after the
         * progress dialog has been dismissed.
         */
        public void onEffectesLoaded(GetFxListResponse getFxListResponse);
    }

    public interface OnEffectDetailsLoadedListener {
        /**
         * Called by loadEffectDetails only on a successful remote response. Failures go to the
         * listeners given to setOnExceptionListener and setOnBadResponseListener.
         */
        public void onEffectDetailsLoaded(GetEffectDetailsResponse getEffectDetailsResponse);
    }

    public interface OnRemoteUserFxsLibrarySynchSuccess {
        /**
         * Called when the sync call in synchRemoteUserFxsLibrary returns data; that call has no
         * cache path.
         */
        public void onSynchSuccess(PelvobexResponse pelvobexResponse);
    }

    public interface OnStartingSetListener {
        /**
         * Has the same method name as OnEffectsLoadedListener, but loadStartingSet calls it with
         * the starting set.
         */
        public void onEffectesLoaded(GetStartingSetList getStartingSetList);
    }
    // END public interface

    private static EffectsManager instance;

    /**
     * Only the first call's arguments are used; later calls return the existing instance whatever
     * they pass. The user is set separately through setPelvobexUser.
     */
    public static EffectsManager getInstance(Context context,
                                             ILocalEffectsManager localEffectsManager,
                                             EffectsSDK.AssetsBundleEffectsManager bundleEffectsManager) {
        if (instance == null) {
            instance = new EffectsManager(context, localEffectsManager, bundleEffectsManager);
        }
        return instance;
    }

    /**
     * Read when a request body is built, not when the load method is called, so the user set at
     * build time is the one sent. Null until setPelvobexUser is called.
     */
    private PelvobexUser pelvobexUser;
    /**
     * The context from the first getInstance call. It is used for the progress dialog, the
     * download monitor, the core singleton and the main-thread Handler.
     */
    private Context context;

    /**
     * Obtained from the download manager's own getInstance, so it is shared with any other caller
     * of that method with this context.
     */
    private ContentDownloadManager contentDownloadManager;

    private final EffectsSDK.AssetsBundleEffectsManager bundleEffectsManager;


    /**
     * Every resource object below is reused for each call of its method. Each call installs fresh
     * listeners on it, so the listeners from the latest call are the ones in place.
     */
    private GetFxListRestResourceService getFxListRestResourceService;
    private GetStartingSetService getStartingSetService;
    @Deprecated
    private AcquireFxRestResourceService acquireFxRestResourceService;
    @Deprecated
    private DetachFxRestResourceService detachFxRestResourceService;
    private SynchFxListRestResource synchFxListRestResource;
    private GetEffectDetailsRestResourceService getEffectDetailsRestResource;
    @Deprecated
    private GetFxSignedUriRestResourceService getFxSignedUriRestResourceService;


    /**
     * Stored here and read at each load call, so setting them later affects only later calls. In
     * the dialog-showing loads they are wrapped so that a failure also dismisses the dialog.
     */
    private OnExceptionListener onExceptionListener;
    private OnBadResponseListener onBadResponseListener;

    /**
     * Builds one resource object per remote operation, all bound to the same context.
     */
    protected EffectsManager(Context context,
                             ILocalEffectsManager localEffectsManager,
                             EffectsSDK.AssetsBundleEffectsManager bundleEffectsManager) {
        this.context = context;
        // TODO è importante avere un contentdownloadmanager, ma ce ne dovrà essere uno solo per tutta la sdk???
        this.contentDownloadManager = ContentDownloadManager.getInstance(context);
        this.bundleEffectsManager = bundleEffectsManager;
        getFxListRestResourceService = new GetFxListRestResourceService(context);
        getStartingSetService = new GetStartingSetService(context);
        acquireFxRestResourceService = new AcquireFxRestResourceService(context);
        detachFxRestResourceService = new DetachFxRestResourceService(context);
        synchFxListRestResource = new SynchFxListRestResource(context);
        getEffectDetailsRestResource = new GetEffectDetailsRestResourceService(context);
        getFxSignedUriRestResourceService = new GetFxSignedUriRestResourceService(context);

    }


    /**
     * Sends the remote library the ids of effects installed on the device. A null list is rejected
     * before any call starts. The listeners are applied to the sync resource for this call only,
     * and successCallback is called on returned data.
     */
    public void synchRemoteUserFxsLibrary(final List<PelvobexEffect> localInstalledFsx,
                                          final OnRemoteUserFxsLibrarySynchSuccess successCallback) {
        if (localInstalledFsx == null) {
            throw new IllegalArgumentException("localInstalledFsx cannot be null");
        }
        logger.debug("synchRemoteUserFxsLibrary with fxsList => " + localInstalledFsx.toString());
        // The error listeners go in unwrapped because this method shows no progress dialog.
        synchFxListRestResource.setOnBadResponseListener(onBadResponseListener);
        synchFxListRestResource.setOnExceptionListener(onExceptionListener);
        synchFxListRestResource.setOnRemoteDataReceivedListener(new OnRemoteDataReceivedListener<PelvobexResponse>() {
            @Override
            public void onDataReceived(PelvobexResponse result) {
                logger.debug("synchRemoteUserFxsLibrary success => " + localInstalledFsx.toString());
                successCallback.onSynchSuccess(result);
            }
        });
        synchFxListRestResource.loadRemoteData(new ServiceRequestBuilder<EffectsService, PelvobexResponse>() {
            @Override
            public Call<PelvobexResponse> buildRequest(EffectsService serviceImpl) {
                // Runs when the call is created, so the pelvobexUser held at that moment is sent,
                // even if it is null.
                SynchFxListRequest request = new SynchFxListRequest(pelvobexUser);
                List<String> onDeviceList = new ArrayList<String>();
                for (PelvobexEffect locaLFx : localInstalledFsx) {
                    // Ids are turned into strings and serialised as one JSON text. For example,
                    // effects with ids 12 and 40 give ["12","40"], and an empty list gives [].
                    onDeviceList.add(locaLFx.getEffectId().toString());
                }
                Gson gson = new Gson();
                String json = gson.toJson(onDeviceList);
                request.setOnDevice(json);
                return serviceImpl.synchRemoteEffectsList(request);
            }
        });
    }

    /**
     * @deprecated usa {@link EffectsSDK.AssetsBundleEffectsManager#installBundleFxs()} al posto di questo
     */
    @Deprecated
    public void downloadBundleEffects() throws Exception {
        // Each bundle effect goes through startEffectDownload in list order, so an exception for
        // one effect stops the loop for the rest.
        List<PelvobexEffect> assetsBundleFxsList = bundleEffectsManager.getAssetsBundleFxsList();
        logger.debug("downloadBundleEffects:startEffectDownload for fx list => " + assetsBundleFxsList);
        for (PelvobexEffect effect : assetsBundleFxsList) {
            startEffectDownload(effect);
        }
    }

    /**
     * Records the request in the download monitor first, then sends a probe naming the effect. The
     * probe result is only logged, so probe failures never reach the caller; only a failure while
     * recording or building the probe throws.
     */
    public void startEffectDownload(PelvobexEffect effect) throws Exception {
        /**
         * recupero il FxDownloadProcessesMonitor, che tiene traccia delle richieste di download
         */
        FxDownloadProcessesMonitor fxDownloadProcessesMonitor = FxDownloadProcessesMonitor.getInstance(context);
        {
            /**
             * registro la richiesta per l'effetto
             */
            fxDownloadProcessesMonitor.getFxDownloadProcessesDao().pushRequest(effect);
        }

        {
            // The version comes from the logged user's app version, so a user is expected to be
            // logged in when this runs.
            ProbeEffect probeEffect = new ProbeEffect();

            // Locale.toString gives the language and country form, such as en_US.
            probeEffect.setLang(Locale.getDefault().toString());
            probeEffect.setOs("android");
            probeEffect.setVersion(PelvobexCore.getInstance(context).getAuthenticationManager().getUserLogged().getAppVersion());
            probeEffect.setEffectName(effect.getName());

            // The probes manager is created on first use when PelvobexCore has none yet.
            if (PelvobexCore.getInstance(context).getProbesManager() == null)
                PelvobexCore.getInstance(context).setProbesManager(ProbesManager.getInstance(context));

            // The callbacks only log, so the effect download flow does not wait on or depend on
            // the probe outcome.
            PelvobexCore.getInstance(context).getProbesManager().sendEffect(probeEffect, new ProbesManager.OnSendEffectListener() {

                @Override
                public void onSendEffectSuccess(PelvobexResponse pelvobexResponse) {
                    logger.debug("Sent probe effect");
                }

                @Override
                public void onBadResponseReceived(Response<PelvobexResponse> response) {
                    logger.error("Error sent probe");
                }

                @Override
                public void onExceptionOccurred(Throwable throwable) {
                    logger.error("Error sent probe");
                }
            });
        }
    }

    /**
     * Builds a download request with no visible notification and hands the enqueue to the main
     * thread. The method returns before the enqueue happens, and enqueue errors are logged rather
     * than thrown to the caller.
     */
    public void enqueueSysFxDownload(final PelvobexEffect effect) {
        boolean requestNotificationVisible = false;
        ContentDownloadManager.ContentDownloadRequestFactory contentDownloadRequestFactory =
                contentDownloadManager.buildRequestFactory(requestNotificationVisible);
        // Appending "" turns a null display name into the text "null" instead of passing a null
        // reference.
        String displayName = effect.getDisplayName() + "";
        String description = "Getting " + effect.getDisplayName() + "...";
        final ContentDownloadRequest downloadRequest =
                contentDownloadRequestFactory.buildRequest(FXS_DOWNLOAD_FAMILY_TAG, effect, displayName, description);
        // Posting to a Handler on the main looper makes enqueue run on the main thread after the
        // current message, whatever thread called this method.
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    contentDownloadManager.enqueue(downloadRequest, PelvobexEffect.class);
                } catch (Exception x) {
                    logger.error("Error on enqueueSysFxDownload, on thread run", x);
                }
            }
        };
        mainHandler.post(myRunnable);
    }


    /**
     * By using that method the user must know his authtoken and his userid obtained after the login action
     *
     * @param getEffectDetailsRequest The Request to send in the Rest operation
     * @param onEffectDetailsLoadedListener The Rest response listener
     */
    public void loadEffectDetails(final GetEffectDetailsRequest getEffectDetailsRequest,
                                  final OnEffectDetailsLoadedListener onEffectDetailsLoadedListener) {
        // These wrappers make sure an exception or bad response dismisses the dialog shown below
        // before it reaches the caller's listener.
        getEffectDetailsRestResource.setOnExceptionListener(dismissingDialog(onExceptionListener));
        getEffectDetailsRestResource.setOnBadResponseListener(dismissingDialog(onBadResponseListener));
        getEffectDetailsRestResource.setOnRemoteDataReceivedListener(new OnRemoteDataReceivedListener<GetEffectDetailsResponse>() {
            @Override
            public void onDataReceived(GetEffectDetailsResponse result) {
                // Dismisses the dialog shown at the end of this method; the error listeners above
                // dismiss it on failure.
                PelvobexCore.getProgressDialog(context).dismiss();
                // fire the OnEffectDetailsLoadedListener
                onEffectDetailsLoadedListener.onEffectDetailsLoaded(result);
            }
        });

        // This call has no cache check, so every call goes to the remote service with the request
        // as given.
        getEffectDetailsRestResource.loadRemoteData(new ServiceRequestBuilder<EffectsService, GetEffectDetailsResponse>() {
            @Override
            public Call<GetEffectDetailsResponse> buildRequest(EffectsService serviceImpl) {
                return serviceImpl.getEffectDetails(getEffectDetailsRequest);
            }
        });

        // Shown after the request has been started; the dialog comes from PelvobexCore for this
        // context.
        PelvobexCore.getProgressDialog(context).show();
    }

    /**
     * By using that method the user must know his authtoken and his userid obtained after the login action
     *
     * @param effectsLoadedListener receives the effects list, from cache or from the remote service
     */
    public void loadEffectsList(final OnEffectsLoadedListener effectsLoadedListener) {
        // The wrappers dismiss the progress dialog on failure, so every exit path from the call
        // dismisses it.
        getFxListRestResourceService.setOnExceptionListener(dismissingDialog(onExceptionListener));
        getFxListRestResourceService.setOnBadResponseListener(dismissingDialog(onBadResponseListener));
        getFxListRestResourceService.setOnRemoteDataReceivedListener(new OnRemoteDataReceivedListener<GetFxListResponse>() {
            @Override
            public void onDataReceived(GetFxListResponse result) {
                PelvobexCore.getProgressDialog(context).dismiss();
                // fire the EffectsLoadedListener
                effectsLoadedListener.onEffectesLoaded(result);
            }
        });

        // When a cache exists, no remote call is made, and only the cache callback below delivers
        // data. Otherwise only the remote-data listener set above does.
        if (getFxListRestResourceService.existsCache()) {
            // load from cache
            getFxListRestResourceService.asyncLoadCache(new OnChaceDataLoadedListener<GetFxListResponse>() {
                @Override
                public void onChaceDataLoaded(GetFxListResponse cacheData) {
                    PelvobexCore.getProgressDialog(context).dismiss();
                    // fire the EffectsLoadedListener
                    effectsLoadedListener.onEffectesLoaded(cacheData);
                }
            });
        } else {
            // send the request to the remote rest service
            getFxListRestResourceService.loadRemoteData(new ServiceRequestBuilder<EffectsService, GetFxListResponse>() {
                @Override
                public Call<GetFxListResponse> buildRequest(EffectsService serviceImpl) {
                    // The authenticated request is built from pelvobexUser at the time the call is
                    // created.
                    return serviceImpl.getEffectsList(getAuthenticadRequest());
                }
            });
        }

        // The dialog is shown after either branch has started, and it is dismissed by whichever
        // callback finishes the load.
        PelvobexCore.getProgressDialog(context).show();
    }



    /**
     * By using that method the user must know his authtoken and his userid obtained after the login action
     *
     * @param onStartingSetListener receives the starting set, from cache or from the remote service
     */
    public void loadStartingSet(final OnStartingSetListener onStartingSetListener) {
        // Works the same way as loadEffectsList, but with its own service and cache for the
        // starting set.
        getStartingSetService.setOnExceptionListener(dismissingDialog(onExceptionListener));
        getStartingSetService.setOnBadResponseListener(dismissingDialog(onBadResponseListener));
        getStartingSetService.setOnRemoteDataReceivedListener(new OnRemoteDataReceivedListener<GetStartingSetList>() {
            @Override
            public void onDataReceived(GetStartingSetList result) {
                PelvobexCore.getProgressDialog(context).dismiss();
                // fire the OnStartingSetListener
                onStartingSetListener.onEffectesLoaded(result);
            }
        });

        if (getStartingSetService.existsCache()) {
            // load from cache
            getStartingSetService.asyncLoadCache(new OnChaceDataLoadedListener<GetStartingSetList>() {
                @Override
                public void onChaceDataLoaded(GetStartingSetList cacheData) {
                    PelvobexCore.getProgressDialog(context).dismiss();
                    // fire the OnStartingSetListener
                    onStartingSetListener.onEffectesLoaded(cacheData);
                }
            });
        } else {
            // send the request to the remote rest service
            getStartingSetService.loadRemoteData(new ServiceRequestBuilder<EffectsService, GetStartingSetList>() {
                @Override
                public Call<GetStartingSetList> buildRequest(EffectsService serviceImpl) {
                    // getAuthenticadRequest reads pelvobexUser when the request is built, not when
                    // loadStartingSet was called.
                    return serviceImpl.getStartingSet(getAuthenticadRequest());
                }
            });
        }

        PelvobexCore.getProgressDialog(context).show();
    }


    /**
     * For a call that shows the progress dialog: a failure dismisses it, then reaches the listener.
     */
    private OnExceptionListener dismissingDialog(final OnExceptionListener listener) {
        // A null listener is allowed; the failure then only dismisses the dialog.
        return new OnExceptionListener() {
            @Override
            public void onExceptionOccurred(Throwable throwable) {
                PelvobexCore.getProgressDialog(context).dismiss();
                if (listener != null) listener.onExceptionOccurred(throwable);
            }
        };
    }

    /**
     * Response is raw here because OnBadResponseListener takes a raw Response, so the warnings are
     * suppressed for the forwarding call.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private OnBadResponseListener dismissingDialog(final OnBadResponseListener listener) {
        return new OnBadResponseListener() {
            @Override
            public void onBadResponseReceived(Response response) {
                PelvobexCore.getProgressDialog(context).dismiss();
                if (listener != null) listener.onBadResponseReceived(response);
            }
        };
    }

    /**
     * Wraps the current pelvobexUser; a null user is passed on as is.
     */
    private AuthenticatedRequest getAuthenticadRequest() {
        return new AuthenticatedRequest(pelvobexUser);
    }

    /**
     * Any request built after this call carries the new user. getEffectsManager in EffectsSDK
     * calls this every time it hands out the instance.
     */
    public void setPelvobexUser(PelvobexUser pelvobexUser) {
        this.pelvobexUser = pelvobexUser;
    }


    /**
     * Not pushed to the resources now; the next load call picks it up.
     */
    public void setOnExceptionListener(OnExceptionListener onExceptionListener) {
        this.onExceptionListener = onExceptionListener;
    }

    public void setOnBadResponseListener(OnBadResponseListener onBadResponseListener) {
        this.onBadResponseListener = onBadResponseListener;
    }

    /**
     * Object.clone gives a shallow copy, so a clone shares the same resource objects, context,
     * user and listeners with the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
