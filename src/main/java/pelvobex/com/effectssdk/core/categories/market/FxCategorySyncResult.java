/*
 * Holds the outcome of checking a category against local storage: its effects split into installed
 * and not installed, plus a status. The detector maps the status to an operation type, and the
 * operations manager downloads from the not-installed list or removes from the installed list.
 * Both lists start empty rather than null, although the setters accept any value.
 */
package pelvobex.com.effectssdk.core.categories.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pelvobex.com.effectssdk.models.PelvobexEffect;

public final class FxCategorySyncResult implements Serializable {

    private List<PelvobexEffect> locallyNotInstalledFxs = new ArrayList<>();

    private List<PelvobexEffect> locallyInstalledFxs = new ArrayList<>();

    private FxCategorySyncStatus status;

    public void setLocallyInstalledFxs(List<PelvobexEffect> locallyInstalledFxs) {
        this.locallyInstalledFxs = locallyInstalledFxs;
    }

    public void setLocallyNotInstalledFxs(List<PelvobexEffect> locallyNotInstalledFxs) {
        this.locallyNotInstalledFxs = locallyNotInstalledFxs;
    }

    public List<PelvobexEffect> getLocallyInstalledFxs() {
        return locallyInstalledFxs;
    }

    public List<PelvobexEffect> getLocalNotInstalledFxs() {
        return locallyNotInstalledFxs;
    }

    public void setStatus(FxCategorySyncStatus status) {
        this.status = status;
    }

    public FxCategorySyncStatus getStatus() {
        return status;
    }

    public enum FxCategorySyncStatus {
        FXS_NOT_SYNC, NO_FXS_INSTALLED, FXS_SYNC
    }

}
