/*
 * Declares the three Retrofit POST endpoints used for publishing: two multipart uploads whose
 * parts come from a name-to-body map, and one status probe that sends its request object as the
 * body.
 */
package pelvobex.com.lumyseditor.publish;

import com.pelvobex.core.service.PelvobexResponse;

import java.util.Map;

import pelvobex.com.lumyseditor.publish.pelvobex.PublishLumyResponse;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessRequest;
import pelvobex.com.lumyseditor.publish.probe.service.ProbeLumyCreationProcessResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface LumysPublishService {

    @Multipart
    @POST("pelvobex/core/pelvobex.json")
    Call<PublishLumyResponse> publishLumy(@PartMap Map<String, RequestBody> map);

    @Multipart
    @POST("pelvobex/core/fast_play.json")
    Call<PelvobexResponse> fastPlayUpload(@PartMap Map<String, RequestBody> map);

    /**
     * The request object is turned into the body by whichever converter the Retrofit instance was
     * built with.
     */
    @POST("streams/pelvobex_url.json")
    Call<ProbeLumyCreationProcessResponse> probeLumyCreationProcess(@Body ProbeLumyCreationProcessRequest request);

}
