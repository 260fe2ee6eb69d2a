/*
 * Turns the category-operation broadcast into an event on the default EventBus. It reads the JSON
 * extra, parses it with a new Gson into a FxCategoryPermittedSyncOperation, wraps that in a
 * completed event and posts it. The activity registers it for ON_FX_CAT_OPERATION_RESULT_ACTION.
 */
package com.pelvobex.app.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import pelvobex.com.effectssdk.bcast.FxCategorySyncOperationResultBroadcastReceiver;
import pelvobex.com.effectssdk.core.categories.market.FxCategoryPermittedSyncOperation;
import pelvobex.com.effectssdk.events.market.FxCategorySyncOperationCompletedEvent;

/**
 * Hands a completed category operation on to the screens that wait for it (market, gallery).
 */
public class FxCategoryOperationResultReceiver extends FxCategorySyncOperationResultBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra key comes from the base receiver's extras.
        String json = intent.getStringExtra(extras.JSON_SYNC_OPERATION_OBJ);
        FxCategorySyncOperationCompletedEvent event = new FxCategorySyncOperationCompletedEvent();
        event.setSyncOperation(new Gson().fromJson(json, FxCategoryPermittedSyncOperation.class));
        EventBus.getDefault().post(event);
    }
}
