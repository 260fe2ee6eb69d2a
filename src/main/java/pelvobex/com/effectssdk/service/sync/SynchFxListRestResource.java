package pelvobex.com.effectssdk.service.sync;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.service.PelvobexResponse;
import com.pelvobex.core.service.PelvobexRestCacheResource;
import com.pelvobex.core.service.RetrofitFactory;

import pelvobex.com.effectssdk.service.EffectsService;

public class SynchFxListRestResource extends PelvobexRestCacheResource<EffectsService, PelvobexResponse> {

	private static final int NO_CACHE = 0;

	private static final String NO_CACHE_FILE = null;

	/**
	 * Default constructor
	 * 
	 * @param context
	 *            the application android context
	 */
	public SynchFxListRestResource(Context context) {
		// Passes a cache value of 0 and a null cache file to the caching base, against the
		// getApplcationServerInstance server, with each response parsed as a PelvobexResponse.
		super(context, RetrofitFactory.getApplcationServerInstance(),
				EffectsService.class, NO_CACHE,
				new TypeToken<PelvobexResponse>() {
				}, NO_CACHE_FILE);
	}

}
