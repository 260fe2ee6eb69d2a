package pelvobex.com.effectssdk.service.acquire;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.service.PelvobexResponse;
import com.pelvobex.core.service.PelvobexRestCacheResource;
import com.pelvobex.core.service.RetrofitFactory;

import pelvobex.com.effectssdk.service.EffectsService;

/**
 * <b>
 * CLASS DESCRIPTION:<br>
 * Request to server that will acquire a user fx.
 * Responses are not cached.
 * </b>
 */
public class AcquireFxRestResourceService extends PelvobexRestCacheResource<EffectsService, PelvobexResponse> {

    /**
     * These constants give the superclass zero cache seconds and a null cache file name.
     */
    private static final int NO_CACHE = 0;
    private static final String NO_CACHE_FILE = null;


    /**
     * Targets the application server, not the stream server that the signed uri service uses.
     */
    public AcquireFxRestResourceService(Context context) {
        super(context, RetrofitFactory.getApplcationServerInstance(),
                EffectsService.class, NO_CACHE,
                new TypeToken<PelvobexResponse>(){}, NO_CACHE_FILE);
    }


}
