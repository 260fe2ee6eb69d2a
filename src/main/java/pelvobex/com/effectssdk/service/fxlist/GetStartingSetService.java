/*
 * Resource fetching the starting set; it binds EffectsService to the application server Retrofit
 * instance and parses replies into GetStartingSetList.
 */
package pelvobex.com.effectssdk.service.fxlist;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.service.PelvobexRestCacheResource;
import com.pelvobex.core.service.RetrofitFactory;

import pelvobex.com.effectssdk.service.EffectsService;

public class GetStartingSetService extends PelvobexRestCacheResource<EffectsService, GetStartingSetList> {

    /**
     * 60 * 60 gives 3600, which is handed to the superclass as the cache lifetime along with the
     * file name getstartingset_cache.
     */
    private static final int CACHE_SECONDS = 60 * 60;//1 hour
    private static final String CACHE_FILENAME = "getstartingset_cache";


    public GetStartingSetService(Context context) {
        super(context, RetrofitFactory.getApplcationServerInstance(),
                EffectsService.class, CACHE_SECONDS, new TypeToken<GetStartingSetList>() {},
                CACHE_FILENAME);
    }
}
