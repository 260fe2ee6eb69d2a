/*
 * Resource for effect details calls: it binds EffectsService to the application server Retrofit
 * instance and has replies deserialized into GetEffectDetailsResponse.
 */
package pelvobex.com.effectssdk.service.fxdetails;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.service.PelvobexRestCacheResource;
import com.pelvobex.core.service.RetrofitFactory;

import pelvobex.com.effectssdk.service.EffectsService;

public class GetEffectDetailsRestResourceService extends
        PelvobexRestCacheResource<EffectsService, GetEffectDetailsResponse> {

    private static final int NO_CACHE = 0;
    /**
     * CACHE_SECONDS aliases NO_CACHE, so the superclass receives a lifetime of 0 and a null file
     * name.
     */
    private static final int CACHE_SECONDS = NO_CACHE;
    private static final String CACHE_FILENAME = null;

    public GetEffectDetailsRestResourceService(Context context) {
        super(context, RetrofitFactory.getApplcationServerInstance(),
                EffectsService.class, CACHE_SECONDS, new TypeToken<GetEffectDetailsResponse>() {},
                CACHE_FILENAME);
    }


}
