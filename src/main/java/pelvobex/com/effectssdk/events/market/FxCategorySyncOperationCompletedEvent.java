/*
 * Serializable holder for one FxCategoryPermittedSyncOperation. No constructor sets it, so the
 * field stays null until setSyncOperation is called.
 */
package pelvobex.com.effectssdk.events.market;

import java.io.Serializable;

import pelvobex.com.effectssdk.core.categories.market.FxCategoryPermittedSyncOperation;

public class FxCategorySyncOperationCompletedEvent implements Serializable {

    private FxCategoryPermittedSyncOperation syncOperation;

    public FxCategoryPermittedSyncOperation getSyncOperation() {
        return syncOperation;
    }

    public void setSyncOperation(FxCategoryPermittedSyncOperation syncOperation) {
        this.syncOperation = syncOperation;
    }
}
