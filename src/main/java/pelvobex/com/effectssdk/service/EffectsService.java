package pelvobex.com.effectssdk.service;

import com.pelvobex.core.service.AuthenticatedRequest;
import com.pelvobex.core.service.PelvobexResponse;

import pelvobex.com.effectssdk.service.acquire.AcquireFxRequest;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesRequest;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesResponse;
import pelvobex.com.effectssdk.service.detach.DetachFxRequest;
import pelvobex.com.effectssdk.service.download.GetFxSignedUriRequest;
import pelvobex.com.effectssdk.service.download.GetFxSignedUriResponse;
import pelvobex.com.effectssdk.service.fxdetails.GetEffectDetailsRequest;
import pelvobex.com.effectssdk.service.fxdetails.GetEffectDetailsResponse;
import pelvobex.com.effectssdk.service.fxlist.GetFxListResponse;
import pelvobex.com.effectssdk.service.fxlist.GetStartingSetList;
import pelvobex.com.effectssdk.service.sync.SynchFxListRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Interface for calling the effects rest services
 */
public interface EffectsService {

    /**
     * Get effects list for given user
     *
     * @param getFxListRequest wrapper of the list of request parameters
     * @return effects list response
     */
    @POST("fx/load_fx_list.json")
    Call<GetFxListResponse> getEffectsList(@Body AuthenticatedRequest getFxListRequest);

    /**
     * Get the starting set of effects for given user
     *
     * @param getStartingSetListRequest wrapper of the list of request parameters
     * @return starting set response
     */
    @POST("fx/load_fx_starting_set.json")
    Call<GetStartingSetList> getStartingSet(@Body AuthenticatedRequest getStartingSetListRequest);

    /**
     * Get the categories and list of fxs
     *
     * @param getFxCategoriesRequest request containing all info needed to get fx categories
     * @return get fx categories response
     */
    @POST("fx/get_fx_categories.json")
    Call<GetFxCategoriesResponse> getFxCategories(@Body GetFxCategoriesRequest getFxCategoriesRequest);

    /**
     * Acquire FX
     *
     * @param acquireFxRequest wrapper of the acquire FX parameters
     * @return PelvobexResponse
     */
    @POST("pelvobex/fx/acquire_fx.json")
    Call<PelvobexResponse> acquireFx(@Body AcquireFxRequest acquireFxRequest);

    /**
     * The paths are relative, so Retrofit resolves them against the base URL. This path and the
     * next two begin with "pelvobex/" or "l/streams/", unlike the "fx/..." ones.
     */
    @Deprecated
    @POST("pelvobex/fx/synch_fx_list.json")
    Call<PelvobexResponse> synchRemoteEffectsList(@Body SynchFxListRequest synchFxListRequest);

    /**
     * Deprecated, but still callable. Each Call can run only once, so clone it before retrying.
     */
    @Deprecated
    @POST("pelvobex/fx/detach_fx.json")
    Call<PelvobexResponse> detachFx(@Body DetachFxRequest acquireFxRequest);

    /**
     * Deprecated. The request body is the whole GetFxSignedUriRequest, despite the parameter name.
     */
    @Deprecated
    @POST("l/streams/get_fx_signed_URI.json")
    Call<GetFxSignedUriResponse> getEffectSignedUri(@Body GetFxSignedUriRequest fxName);

    /**
     * Responds with the preview-screen data for one effect. Like the other endpoints here, the
     * request is POSTed as a JSON body.
     */
    @POST("fx/get_fx_preview_screen.json")
    Call<GetEffectDetailsResponse> getEffectDetails(@Body GetEffectDetailsRequest rebuildCacheReq);

}
