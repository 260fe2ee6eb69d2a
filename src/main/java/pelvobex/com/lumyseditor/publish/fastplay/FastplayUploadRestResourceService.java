package pelvobex.com.lumyseditor.publish.fastplay;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.service.PelvobexResponse;
import com.pelvobex.core.service.PelvobexRestCacheResource;
import com.pelvobex.core.service.RetrofitFactory;

import pelvobex.com.lumyseditor.publish.LumysPublishService;

/**
 * REST resource on the application server whose replies parse as a plain PelvobexResponse, with
 * NO_CACHE_FILE given as the cache file.
 */
public class FastplayUploadRestResourceService extends PelvobexRestCacheResource<LumysPublishService, PelvobexResponse> {

	public FastplayUploadRestResourceService(Context context) {

		super(
				context,
				RetrofitFactory.getApplcationServerInstance(),
				LumysPublishService.class,
				0,
				new TypeToken<PelvobexResponse>() {},
				NO_CACHE_FILE);
	}
}
