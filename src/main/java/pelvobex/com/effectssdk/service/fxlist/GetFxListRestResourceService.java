package pelvobex.com.effectssdk.service.fxlist;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.service.PelvobexRestCacheResource;
import com.pelvobex.core.service.RetrofitFactory;

import pelvobex.com.effectssdk.service.EffectsService;

/**
 * <b>
 * CLASS DESCRIPTION:<br>
 * this service will read fx set list for specific user from server
 * and put it in cache for 1 hour
 * </b>
 */
public class GetFxListRestResourceService extends PelvobexRestCacheResource<EffectsService, GetFxListResponse> {

    /**
     * 60 * 60 = 3600 seconds.
     */
    private static final int CACHE_SECONDS = 60 * 60;//1 hour
    /**
     * Differs from GetStartingSetService's "getstartingset_cache", which keeps the two cached
     * responses under separate names.
     */
    private static final String CACHE_FILENAME = "getfxslist_cache";

    public GetFxListRestResourceService(Context context) {
        super(context, RetrofitFactory.getApplcationServerInstance(),
                EffectsService.class, CACHE_SECONDS, new TypeToken<GetFxListResponse>() {},
                CACHE_FILENAME);
    }
}
