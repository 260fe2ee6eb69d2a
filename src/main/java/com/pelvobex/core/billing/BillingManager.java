/*
 * Buys the watermark removal through StoreService and reports the answer to a listener on the UI
 * thread. A paid purchase gives an empty PelvobexResponse as success. An unpaid one is reported as
 * a locally built 402 error response with a JSON body, through onBadResponseReceived.
 */
package com.pelvobex.core.billing;

import android.content.Context;

import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.service.PelvobexResponse;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * In-app purchases through the store: the watermark removal.
 */
public class BillingManager {

    static final String REMOVE_WATERMARK_PRODUCT = "remove_watermark";
    private final Context context;

    public interface OnSendPaymentResultListener {
        void onSendPaymentSuccess(PelvobexResponse pelvobexResponse);

        void onBadResponseReceived(Response<PelvobexResponse> response);

        void onExceptionOccurred(Throwable throwable);
    }

    public BillingManager(Context context) {
        this.context = context;
    }

    /** Buys the watermark removal; the answer comes back on the UI thread. An unpaid purchase is a bad response. */
    public void callStoreService(final OnSendPaymentResultListener listener) {
        // The purchase runs on the calling thread before anything is posted; only the listener
        // call moves to the UI thread.
        final boolean paid = StoreService.purchase(REMOVE_WATERMARK_PRODUCT);
        // Posted with a 1 ms delay, so the listener always runs after callStoreService has
        // returned, even when called from the main thread.
        PelvobexCore.postDelayedOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onSendPaymentSuccess(new PelvobexResponse());
                } else {
                    listener.onBadResponseReceived(Response.<PelvobexResponse>error(402,
                            ResponseBody.create(MediaType.parse("application/json"), "{\"error\":\"not paid\"}")));
                }
            }
        }, 1);
    }
}
