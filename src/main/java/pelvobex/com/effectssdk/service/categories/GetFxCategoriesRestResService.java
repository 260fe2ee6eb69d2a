package pelvobex.com.effectssdk.service.categories;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.service.PelvobexRestCacheResource;
import com.pelvobex.core.service.RetrofitFactory;

import pelvobex.com.effectssdk.service.EffectsService;

/**
 * <b>
 * CLASS DESCRIPTION:<br>
 * Request to server that returns to client a list of FxCategory.
 * Responses are not cached.
 * </b>
 * @see pelvobex.com.effectssdk.service.categories.GetFxCategoriesRequest
 */
public class GetFxCategoriesRestResService extends PelvobexRestCacheResource<EffectsService,
        GetFxCategoriesResponse> {

    public GetFxCategoriesRestResService(Context context) {
        // NO_CACHE_FILE is not declared in this class, so it resolves to the inherited constant.
        // The 0 is the cache time in seconds.
        super(context, RetrofitFactory.getApplcationServerInstance(),
                EffectsService.class, 0, new TypeToken<GetFxCategoriesResponse>() {}, NO_CACHE_FILE);
    }

}
