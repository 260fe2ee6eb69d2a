/*
 * Binds EffectsService to the application server Retrofit instance for detach calls and reads
 * replies as a bare PelvobexResponse with no typed payload.
 */
package pelvobex.com.effectssdk.service.detach;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.service.PelvobexResponse;
import com.pelvobex.core.service.PelvobexRestCacheResource;
import com.pelvobex.core.service.RetrofitFactory;

import pelvobex.com.effectssdk.service.EffectsService;

public class DetachFxRestResourceService extends PelvobexRestCacheResource<EffectsService,PelvobexResponse> {

    /**
     * The 0 fills the cache-lifetime slot, the value sibling resources name NO_CACHE.
     */
    public DetachFxRestResourceService(Context context) {
        super(context, RetrofitFactory.getApplcationServerInstance(),
                EffectsService.class, 0, new TypeToken<PelvobexResponse>(){}, NO_CACHE_FILE);
    }
}
