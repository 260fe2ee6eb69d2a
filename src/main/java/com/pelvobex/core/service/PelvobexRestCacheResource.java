/*
 * Callers set the listeners first and then load, since each load reads them once. loadRemoteData
 * builds the call with a new service from the Retrofit client and sends it in the background. A
 * successful body is written to the cache file, and the outcome is posted to the main thread.
 * loadSyncData runs the call on the calling thread and returns the exception, the response and the
 * body in one wrapper. existsCache and asyncLoadCache read back what writeCache stored, which it
 * stores only when there is a file name and a positive cacheSeconds.
 */
package com.pelvobex.core.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ealib.rest.IRestCacheResource;
import com.ealib.rest.OnBadResponseListener;
import com.ealib.rest.OnChaceDataLoadedListener;
import com.ealib.rest.OnExceptionListener;
import com.ealib.rest.OnRemoteDataReceivedListener;
import com.ealib.rest.ServiceRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A backend resource: asynchronous loads that call back on the UI thread, blocking loads that
 * answer with a wrapped result, and a cache file for successful answers when a file name is given.
 */
public class PelvobexRestCacheResource<S, T> implements IRestCacheResource {

    /**
     * Passing this as the file name leaves cacheFile null, so nothing is written and existsCache
     * is false.
     */
    protected static final String NO_CACHE_FILE = null;
    /**
     * Shared by all instances and bound to the main looper; every listener call is posted through
     * it, even when already on the main thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    private final Retrofit retrofit;
    private final Class<S> serviceClass;
    /**
     * Both the cache file's maximum age in existsCache and, at zero or below, the switch that
     * turns writing off.
     */
    private final int cacheSeconds;
    private final TypeToken<T> typeToken;
    private final File cacheFile;
    private OnRemoteDataReceivedListener<T> onRemoteDataReceivedListener;
    private OnBadResponseListener<T> onBadResponseListener;
    private OnExceptionListener onExceptionListener;

    protected PelvobexRestCacheResource(Context context, Retrofit retrofit, Class<S> serviceClass, int cacheSeconds,
                                        TypeToken<T> typeToken, String cacheFileName) {
        this.retrofit = retrofit;
        this.serviceClass = serviceClass;
        this.cacheSeconds = cacheSeconds;
        this.typeToken = typeToken;
        // Placed in the app's private files directory; null when no name is given.
        this.cacheFile = cacheFileName != null ? new File(context.getFilesDir(), cacheFileName) : null;
    }

    public void setOnRemoteDataReceivedListener(OnRemoteDataReceivedListener<T> listener) {
        this.onRemoteDataReceivedListener = listener;
    }

    public void setOnBadResponseListener(OnBadResponseListener<T> listener) {
        this.onBadResponseListener = listener;
    }

    public void setOnExceptionListener(OnExceptionListener listener) {
        this.onExceptionListener = listener;
    }

    public void loadRemoteData(ServiceRequestBuilder<S, T> builder) {
        // Copied now, so a setter called while this load is running changes only later loads, not
        // this one's callbacks.
        final OnRemoteDataReceivedListener<T> dataListener = onRemoteDataReceivedListener;
        final OnBadResponseListener<T> badResponseListener = onBadResponseListener;
        final OnExceptionListener exceptionListener = onExceptionListener;
        Call<T> call;
        try {
            // A builder that throws is reported to the exception listener on the main thread, and
            // no request is sent.
            call = builder.buildRequest(createService());
        } catch (final Exception e) {
            onUi(new Runnable() {
                @Override
                public void run() {
                    if (exceptionListener != null) exceptionListener.onExceptionOccurred(e);
                }
            });
            return;
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, final Response<T> response) {
                if (response.isSuccessful()) {
                    // Written before the UI post, so the file is already up to date when the data
                    // listener runs.
                    writeCache(response.body());
                }
                onUi(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            if (dataListener != null) dataListener.onDataReceived(response.body());
                        } else if (badResponseListener != null) {
                            badResponseListener.onBadResponseReceived(response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<T> call, final Throwable t) {
                onUi(new Runnable() {
                    @Override
                    public void run() {
                        if (exceptionListener != null) exceptionListener.onExceptionOccurred(t);
                    }
                });
            }
        });
    }

    /** Runs the call on this thread; failures come back inside the wrapper. */
    public ResponseWrapperResult<T> loadSyncData(ServiceRequestBuilder<S, T> builder) {
        try {
            // Blocks the calling thread until the answer or a failure arrives.
            Response<T> response = builder.buildRequest(createService()).execute();
            T result;
            if (response.isSuccessful()) {
                result = response.body();
                writeCache(result);
            } else {
                // The error body is parsed with the same type as a success, so the error fields
                // land in a T. With no error body the result is null.
                result = response.errorBody() != null ? gson.<T>fromJson(response.errorBody().string(), typeToken.getType()) : null;
            }
            // The exception is null for any answer, error statuses included, so callers check the
            // response to tell them apart.
            return new ResponseWrapperResult<>(null, response, result);
        } catch (Exception e) {
            // Covers build, network, read and parse failures alike; response and result are then
            // both null.
            return new ResponseWrapperResult<>(e, null, null);
        }
    }

    /** Whether a cache file younger than its seconds is there. */
    public boolean existsCache() {
        // For example, with cacheSeconds 60 and a file written 45 s ago, 45000 < 60000 gives true.
        // The 1000L keeps the product in long, and 0 seconds always gives false.
        return cacheFile != null && cacheFile.exists()
                && System.currentTimeMillis() - cacheFile.lastModified() < cacheSeconds * 1000L;
    }

    public void asyncLoadCache(final OnChaceDataLoadedListener<T> listener) {
        // The file is read off the main thread and the answer is posted back. The file's age is
        // not checked here; existsCache does that. The listener must not be null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                T data = null;
                try {
                    data = gson.fromJson(FileUtils.readFileToString(cacheFile, StandardCharsets.UTF_8), typeToken.getType());
                } catch (Exception e) {
                    // an unreadable cache answers null
                }
                final T cacheData = data;
                onUi(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChaceDataLoaded(cacheData);
                    }
                });
            }
        }).start();
    }

    private S createService() {
        return retrofit.create(serviceClass);
    }

    private void writeCache(T body) {
        // Each write replaces the whole file with the body serialised with the resource's type.
        if (cacheFile != null && cacheSeconds > 0 && body != null) {
            try {
                FileUtils.writeStringToFile(cacheFile, gson.toJson(body, typeToken.getType()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // the answer is still handed on
            }
        }
    }

    private static void onUi(Runnable runnable) {
        // Always posts and never runs inline, so callbacks come after the current main-thread
        // message.
        uiHandler.post(runnable);
    }
}
