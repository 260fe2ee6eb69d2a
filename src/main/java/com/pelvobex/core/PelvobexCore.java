package com.pelvobex.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pelvobex.core.auth.AuthenticationManager;
import com.pelvobex.core.images.load.IImageLoader;
import com.pelvobex.core.images.load.PicassoImageLoader;
import com.pelvobex.core.lumys.my.IMyLumysDatabase;
import com.pelvobex.core.lumys.my.MyLumysDatabase;
import com.pelvobex.core.probes.ProbesManager;
import com.pelvobex.core.routing.PelvobexRouter;
import com.pelvobex.theme.MyCustomProgressDialog;
import com.pelvobex.theme.PelvobexAlertDialog;
import com.pelvobex.theme.PelvobexConfirmDialog;

import java.util.WeakHashMap;

import de.greenrobot.event.EventBus;

/**
 * The app's services, one instance per process, kept on the application context.
 */
public class PelvobexCore {

    private static PelvobexCore instance;
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final WeakHashMap<Context, MyCustomProgressDialog> progressDialogs = new WeakHashMap<>();

    private final Context context;
    private final PelvobexRouter router = new PelvobexRouter();
    private final AuthenticationManager authenticationManager;
    private final IMyLumysDatabase myLumysDatabase;
    private final IImageLoader imageLoader;
    private ProbesManager probesManager;

    private PelvobexCore(Context context) {
        this.context = context.getApplicationContext();
        this.authenticationManager = new AuthenticationManager(this.context);
        this.myLumysDatabase = new MyLumysDatabase(this.context);
        this.imageLoader = new PicassoImageLoader(this.context);
    }

    public static synchronized PelvobexCore getInstance(Context context) {
        if (instance == null) {
            instance = new PelvobexCore(context);
        }
        return instance;
    }

    public PelvobexRouter getRouter() {
        return router;
    }

    public AuthenticationManager getAuthenticationManager() {
        return authenticationManager;
    }

    public IMyLumysDatabase getMyLumysDatabase() {
        return myLumysDatabase;
    }

    public IImageLoader getImageLoader() {
        return imageLoader;
    }

    public ProbesManager getProbesManager() {
        return probesManager;
    }

    public void setProbesManager(ProbesManager probesManager) {
        this.probesManager = probesManager;
    }

    /** Live lumys record the screen, which the platform allows from Lollipop on. */
    public static boolean isLiveLumyEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void registerOnBus(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregisterOnBus(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void runOnUiThread(Context context, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    public static void postDelayedOnUiThread(Context context, Runnable runnable, long delayMs) {
        uiHandler.postDelayed(runnable, delayMs);
    }

    /**
     * The same dialog for the same context, so that a later dismiss() closes what show() opened.
     * A context that is not an Activity gets a dialog that never shows.
     */
    public static synchronized MyCustomProgressDialog getProgressDialog(Context context) {
        MyCustomProgressDialog dialog = progressDialogs.get(context);
        if (dialog == null) {
            dialog = new MyCustomProgressDialog(context);
            progressDialogs.put(context, dialog);
        }
        return dialog;
    }

    public static PelvobexAlertDialog getAlertDialog(Activity activity) {
        return new PelvobexAlertDialog(activity);
    }

    public static PelvobexConfirmDialog getConfirmDialog(Activity activity) {
        return new PelvobexConfirmDialog(activity);
    }
}
