/*
 * Ties the probe's answer type to the application server's Retrofit client. Cache seconds are 0
 * and there is no cache file, so answers are never stored and existsCache is always false.
 */
package pelvobex.com.lumyseditor.publish.probe.service;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.service.PelvobexRestCacheResource;
import com.pelvobex.core.service.RetrofitFactory;

import pelvobex.com.lumyseditor.publish.LumysPublishService;

/**
 * The lumy creation probe on the application server, not cached.
 */
public class ProbeLumyCreationProcessRestService extends PelvobexRestCacheResource<LumysPublishService, ProbeLumyCreationProcessResponse> {

	/**
	 * The Retrofit client is taken once here, so a backend address changed later only reaches
	 * services made afterwards.
	 */
	public ProbeLumyCreationProcessRestService(Context context) {
		super(
				context,
				RetrofitFactory.getApplcationServerInstance(),
				LumysPublishService.class,
				0,
				new TypeToken<ProbeLumyCreationProcessResponse>() {},
				NO_CACHE_FILE);
	}
}
