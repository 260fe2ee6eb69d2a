/*
 * Sends effect and lumy probes as POST bodies through a Retrofit service created from the
 * application server instance on each send. Both sends enqueue the call and route the result
 * through ProbeCallback. A successful response goes to the send's own success method, any other
 * response goes to the listener's bad-response method, and a transport failure goes to its
 * exception method. getInstance ignores the context and returns a new manager each time.
 */
package com.pelvobex.core.probes;

import android.content.Context;

import com.ealib.rest.OnBadResponseListener;
import com.ealib.rest.OnExceptionListener;
import com.pelvobex.core.models.ProbeEffect;
import com.pelvobex.core.models.ProbeLumy;
import com.pelvobex.core.service.PelvobexResponse;
import com.pelvobex.core.service.RetrofitFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Posts usage probes to the backend.
 */
public class ProbesManager {

    interface ProbesService {
        @POST("probes/effect.json")
        Call<PelvobexResponse> sendEffect(@Body ProbeEffect probe);

        @POST("probes/lumy.json")
        Call<PelvobexResponse> sendLumy(@Body ProbeLumy probe);
    }

    public interface OnSendEffectListener extends OnBadResponseListener<PelvobexResponse>, OnExceptionListener {
        void onSendEffectSuccess(PelvobexResponse response);
    }

    public interface OnSendLumyListener extends OnBadResponseListener<PelvobexResponse>, OnExceptionListener {
        void onSendLumySuccess(PelvobexResponse response);
    }

    public static ProbesManager getInstance(Context context) {
        return new ProbesManager();
    }

    public void sendEffect(ProbeEffect probe, final OnSendEffectListener listener) {
        service().sendEffect(probe).enqueue(new ProbeCallback(listener) {
            @Override
            void onSuccess(PelvobexResponse response) {
                listener.onSendEffectSuccess(response);
            }
        });
    }

    public void sendLumy(ProbeLumy probe, final OnSendLumyListener listener) {
        service().sendLumy(probe).enqueue(new ProbeCallback(listener) {
            @Override
            void onSuccess(PelvobexResponse response) {
                listener.onSendLumySuccess(response);
            }
        });
    }

    private ProbesService service() {
        return RetrofitFactory.getApplcationServerInstance().create(ProbesService.class);
    }

    private abstract static class ProbeCallback implements Callback<PelvobexResponse> {
        private final OnBadResponseListener<PelvobexResponse> badResponseListener;
        private final OnExceptionListener exceptionListener;

        <L extends OnBadResponseListener<PelvobexResponse> & OnExceptionListener> ProbeCallback(L listener) {
            this.badResponseListener = listener;
            this.exceptionListener = listener;
        }

        abstract void onSuccess(PelvobexResponse response);

        @Override
        public void onResponse(Call<PelvobexResponse> call, Response<PelvobexResponse> response) {
            // isSuccessful covers 2xx codes. The body may still be null, and it is passed on as it
            // is.
            if (response.isSuccessful()) {
                onSuccess(response.body());
            } else {
                // Non-2xx responses go to the bad-response listener with the whole Response, e.g.
                // a 500 from probes/lumy.json.
                badResponseListener.onBadResponseReceived(response);
            }
        }

        @Override
        public void onFailure(Call<PelvobexResponse> call, Throwable t) {
            exceptionListener.onExceptionOccurred(t);
        }
    }
}
