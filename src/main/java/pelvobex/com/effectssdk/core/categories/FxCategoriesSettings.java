/*
 * Serializable holder of sync settings, stored as JSON by FxCategoriesManagerImpl: the time of the
 * last non-empty category fetch and a flag raised when new remote effects are detected.
 */
package pelvobex.com.effectssdk.core.categories;

import java.io.Serializable;
import java.util.Date;

public class FxCategoriesSettings implements Serializable {
	
	private Date lastSyncDate;
	
	private boolean detectedNewRemoteFxs;

	public FxCategoriesSettings() {
		
	}
	
	public Date getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(Date lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}
	
	public void setDetectedNewRemoteFxs(boolean detectedNewRemoteFxs) {
        this.detectedNewRemoteFxs = detectedNewRemoteFxs;
    }

    public boolean isDetectedNewRemoteFxs() {
        return detectedNewRemoteFxs;
    }
}
