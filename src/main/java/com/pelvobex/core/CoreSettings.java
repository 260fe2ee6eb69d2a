/*
 * Holds the app's device settings: one flag that records whether the editor's tap-on-effect
 * tutorial has been shown. PelvobexCore stores it as JSON.
 */
package com.pelvobex.core;

/**
 * The app's own settings on the device.
 */
public class CoreSettings {

    private boolean editLumyTapOnFxTutorialShown;

    public boolean isEditLumyTapOnFxTutorialShown() {
        return editLumyTapOnFxTutorialShown;
    }

    public void setEditLumyTapOnFxTutorialShown(boolean editLumyTapOnFxTutorialShown) {
        this.editLumyTapOnFxTutorialShown = editLumyTapOnFxTutorialShown;
    }
}
