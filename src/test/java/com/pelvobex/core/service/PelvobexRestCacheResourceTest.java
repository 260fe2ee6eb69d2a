/*
 * Checks the shared rules of PelvobexRestCacheResource against the backend. A real service's cache
 * file counts only while younger than its age limit. A non-success response reaches the
 * bad-response listener, and the synchronous wrapper holds its code and parsed error. A transport
 * failure reaches the exception listener, and the wrapper holds the exception. UnknownResource is
 * the subclass used for both failure cases.
 */
package com.pelvobex.core.service;

import android.content.Context;

import com.ealib.rest.IRestCacheResource;
import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import pelvobex.com.effectssdk.service.fxlist.GetFxListResponse;
import pelvobex.com.effectssdk.service.fxlist.GetFxListRestResourceService;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The REST base's rules: the cache's age, a bad response, an exception. */
@RunWith(RobolectricTestRunner.class)
public class PelvobexRestCacheResourceTest {

    /**
     * Posts to a path the backend does not serve; the test expects a 404.
     */
    interface UnknownService {
        @POST("no/such/path.json")
        Call<PelvobexResponse> call(@Body AuthenticatedRequest request);
    }

    /**
     * Passes 0 and NO_CACHE_FILE for the cache arguments. The anonymous TypeToken subclass keeps
     * the generic response type available at runtime for Gson.
     */
    static class UnknownResource extends PelvobexRestCacheResource<UnknownService, PelvobexResponse> {
        UnknownResource(Context context, Retrofit retrofit) {
            super(context, retrofit, UnknownService.class, 0, new TypeToken<PelvobexResponse>() {
            }, NO_CACHE_FILE);
        }
    }

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each test's remote calls need the backend listening on the configured port.
        TestBackend.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aCachedAnswerCountsOnlyWhileYoungerThanItsSeconds() throws Exception {
        GetFxListRestResourceService service = new GetFxListRestResourceService(context);
        assertFalse(service.existsCache());
        // Slot 0 takes the remote result and slot 1 the cached one. An array is used because the
        // lambdas can only capture effectively final variables, and they run on other threads.
        final GetFxListResponse[] received = new GetFxListResponse[2];
        service.setOnRemoteDataReceivedListener(result -> received[0] = result);
        service.loadRemoteData(s -> s.getEffectsList(new AuthenticatedRequest(new PelvobexUser(1L, "t", "u", "1"))));
        TestBackend.waitFor(() -> received[0] != null);
        // A successful remote load writes the cache file, which now counts as present.
        assertTrue(service.existsCache());

        service.asyncLoadCache(cache -> received[1] = cache);
        TestBackend.waitFor(() -> received[1] != null);
        // The cached answer must hold as many base entries as the remote one did.
        assertEquals(received[0].getBase().size(), received[1].getBase().size());

        File cacheFile = new File(context.getFilesDir(), "getfxslist_cache");
        // Setting the cache file's modified time 3601 seconds (3,601,000 ms) back puts it one
        // second past an hour. The test expects existsCache to fail at that age.
        cacheFile.setLastModified(System.currentTimeMillis() - 3601 * 1000L);
        assertFalse(service.existsCache());
    }

    @Test
    public void aBadResponseGoesToItsListenerAndItsErrorBodyIntoTheWrapper() throws Exception {
        UnknownResource resource = new UnknownResource(context, RetrofitFactory.getApplcationServerInstance());
        // Zero means "not yet". The success listener writes -1, so a wrongly successful call fails
        // the 404 check instead of timing out.
        final int[] code = new int[1];
        resource.setOnRemoteDataReceivedListener(result -> code[0] = -1);
        resource.setOnBadResponseListener(response -> code[0] = response.code());
        resource.loadRemoteData(s -> s.call(new AuthenticatedRequest(null)));
        TestBackend.waitFor(() -> code[0] != 0);
        assertEquals(404, code[0]);

        // The same call made synchronously: no exception, not successful, code 404, and a result
        // parsed from the error body that carries NOT_FOUND.
        IRestCacheResource.ResponseWrapperResult<PelvobexResponse> wrapped = resource.loadSyncData(s -> s.call(new AuthenticatedRequest(null)));
        assertNull(wrapped.getException());
        assertFalse(wrapped.isResponseSuccessful());
        assertEquals(404, wrapped.getResponseCode());
        assertEquals(RemoteErrorType.NOT_FOUND, wrapped.getResult().getRemoteErrorType());
    }

    @Test
    public void aTransportFailureGoesToTheExceptionListenerAndIntoTheWrapper() throws Exception {
        // Nothing listens on port 1 of the loopback address, so every call fails at connection
        // time.
        Retrofit closed = new Retrofit.Builder().baseUrl("http://127.0.0.1:1/").addConverterFactory(GsonConverterFactory.create()).build();
        UnknownResource resource = new UnknownResource(context, closed);
        final Throwable[] failure = new Throwable[1];
        resource.setOnExceptionListener(t -> failure[0] = t);
        resource.loadRemoteData(s -> s.call(new AuthenticatedRequest(null)));
        TestBackend.waitFor(() -> failure[0] != null);

        IRestCacheResource.ResponseWrapperResult<PelvobexResponse> wrapped = resource.loadSyncData(s -> s.call(new AuthenticatedRequest(null)));
        // A transport failure gives an exception and no result at all.
        assertNotNull(wrapped.getException());
        assertNull(wrapped.getResult());
    }
}
