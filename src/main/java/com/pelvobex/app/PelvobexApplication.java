package com.pelvobex.app;

import android.app.Application;

import com.pelvobex.core.PelvobexCore;

/**
 * The app's process: its services (and so Parse) are built when the process starts, so that a push
 * received with no screen open is handled.
 */
public class PelvobexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PelvobexCore.getInstance(this);
    }
}
