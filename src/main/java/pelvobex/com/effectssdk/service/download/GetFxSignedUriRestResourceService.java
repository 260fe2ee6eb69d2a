package pelvobex.com.effectssdk.service.download;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.service.PelvobexRestCacheResource;
import com.pelvobex.core.service.RetrofitFactory;

import pelvobex.com.effectssdk.service.EffectsService;

/**
 * <b>
 * CLASS DESCRIPTION:<br>
 * Send request to server which will answer with signed uri that will provide
 * direct access to fx stream service. </br>
 * As params has effect id
 * </b>
 */
public class GetFxSignedUriRestResourceService extends PelvobexRestCacheResource<EffectsService,
        GetFxSignedUriResponse> {

    /**
     * These private constants are the ones passed below: 0 seconds and a null file name.
     */
    private static final int NO_CACHE = 0;
    private static final String NO_CACHE_FILE = null;

    public GetFxSignedUriRestResourceService(Context context) {
        // Unlike the other effect services, this one uses the stream server instance rather than
        // the application server.
        super(context, RetrofitFactory.getStreamServerInstance(),
                EffectsService.class, NO_CACHE, new TypeToken<GetFxSignedUriResponse>() {},
                NO_CACHE_FILE);
    }


}
