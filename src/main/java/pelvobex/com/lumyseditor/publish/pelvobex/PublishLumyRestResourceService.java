/*
 * REST resource on the application server, built on the LumysPublishService interface. Its replies
 * parse as PublishLumyResponse, so callers get the post and share ids, and it passes NO_CACHE_FILE
 * as its cache file.
 */
package pelvobex.com.lumyseditor.publish.pelvobex;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.service.PelvobexRestCacheResource;
import com.pelvobex.core.service.RetrofitFactory;

import pelvobex.com.lumyseditor.publish.LumysPublishService;

public class PublishLumyRestResourceService extends PelvobexRestCacheResource<LumysPublishService, PublishLumyResponse> {

	public PublishLumyRestResourceService(Context context) {

		super(
				context,
				RetrofitFactory.getApplcationServerInstance(),
				LumysPublishService.class,
				0,
				new TypeToken<PublishLumyResponse>() {},
				NO_CACHE_FILE);
	}
}
