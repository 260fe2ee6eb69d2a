/*
 * Defines the action and extra key for broadcasts reporting a finished effect-category sync
 * operation; subclasses supply onReceive.
 */
package pelvobex.com.effectssdk.bcast;

import android.content.BroadcastReceiver;

public abstract class FxCategorySyncOperationResultBroadcastReceiver extends BroadcastReceiver {

    public final static String ON_FX_CAT_OPERATION_RESULT_ACTION = "pelvobex.com.effectssdk.core.categories.market.ON_FX_CAT_OPERATION_RESULT_ACTION";

    public static final class extras {
        /**
         * Extra holding the sync operation serialized to JSON with Gson.
         */
        public final static String JSON_SYNC_OPERATION_OBJ = "JSON_SYNC_OPERATION_OBJ";
    }

}
