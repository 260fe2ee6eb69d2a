/*
 * Holds the process-wide services. getInstance builds the single instance on first call from the
 * application context. The constructor initializes Parse first, then the managers, then loads or
 * creates CoreSettings in a JSON device database. The class also hands out app directories made on
 * demand, a cached ffmpeg capability check, and helpers for the event bus and the UI thread. It
 * keeps one progress dialog per context; getProgressDialog reads the static instance, so
 * getInstance must have run before it.
 */
package com.pelvobex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ealib.db.DeviceDatabase;
import com.ealib.db.DeviceDatabases;
import com.ealib.graphics.BitmapUtils;
import com.ealib.io.SDFileManager;
import com.google.gson.reflect.TypeToken;
import com.netcompss.loader.LoadJNI;
import com.parse.Parse;
import com.pelvobex.core.auth.AuthenticationManager;
import com.pelvobex.core.billing.BillingManager;
import com.pelvobex.core.ffmpeg.api.FfmpegApi;
import com.pelvobex.core.ffmpeg.api.IFfmpegApi;
import com.pelvobex.core.images.load.IImageLoader;
import com.pelvobex.core.images.load.PicassoImageLoader;
import com.pelvobex.core.logs.remote.core.IRemoteLogger;
import com.pelvobex.core.lumys.download.ILumysDownloadManager;
import com.pelvobex.core.lumys.download.LumysDownloadManager;
import com.pelvobex.core.lumys.my.IMyLumysDatabase;
import com.pelvobex.core.lumys.my.MyLumysDatabase;
import com.pelvobex.core.parse.ParseUtility;
import com.pelvobex.core.probes.ProbesManager;
import com.pelvobex.core.service.RetrofitFactory;
import com.pelvobex.core.routing.PelvobexRouter;
import com.pelvobex.theme.MyCustomProgressDialog;
import com.pelvobex.theme.PelvobexAlertDialog;
import com.pelvobex.theme.PelvobexConfirmDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.List;
import java.util.WeakHashMap;

import de.greenrobot.event.EventBus;

/**
 * The app's services, one instance per process, kept on the application context.
 */
public class PelvobexCore {

    static Logger logger = LoggerFactory.getLogger(PelvobexCore.class);
    /**
     * Assigned once, inside the synchronized getInstance.
     */
    private static PelvobexCore instance;
    /**
     * Bound to the main looper when the class loads, so work posted from any thread runs on the UI
     * thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by context, so each screen reuses its own dialog.
     */
    private static final WeakHashMap<Context, MyCustomProgressDialog> progressDialogs = new WeakHashMap<>();

    private final Context context;
    private final PelvobexRouter router = new PelvobexRouter();
    private final AuthenticationManager authenticationManager;
    private final IMyLumysDatabase myLumysDatabase;
    private final IImageLoader imageLoader;
    private final IFfmpegApi ffmpegApi = new FfmpegApi();
    private final ILumysDownloadManager lumysManager;
    private final BillingManager billingManager;
    private final DeviceDatabase<CoreSettings> settingsDeviceDatabase;
    /**
     * Not final because setProbesManager can replace it.
     */
    private ProbesManager probesManager;
    /**
     * null means ffmpeg has not been checked yet; once checked it stays true or false for the
     * process.
     */
    private Boolean deviceSupportsFfmpeg;

    private PelvobexCore(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        // Parse is initialized before the managers because AuthenticationManager can register the
        // user with Parse at first start; the server is the backend URL followed by "parse/".
        Parse.initialize(new Parse.Configuration.Builder(this.context)
                .applicationId(this.context.getString(R.string.parse_application_id))
                .clientKey(this.context.getString(R.string.parse_client_key))
                .server(RetrofitFactory.getBackendUrl() + "parse/")
                .build());
        this.authenticationManager = new AuthenticationManager(this.context);
        this.myLumysDatabase = new MyLumysDatabase(this.context);
        this.imageLoader = new PicassoImageLoader(this.context);
        this.lumysManager = new LumysDownloadManager(this.context);
        this.billingManager = new BillingManager(this.context);
        this.probesManager = ProbesManager.getInstance(this.context);
        // The anonymous TypeToken subclass keeps the generic type, so the JSON can be read back as
        // CoreSettings.
        this.settingsDeviceDatabase = DeviceDatabases.createJsonInstance(this.context, "core_settings_jdb", new TypeToken<CoreSettings>() {
        });
        try {
            // Defaults are written when nothing is stored yet, so the first start has a
            // CoreSettings; any failure is only logged, and construction goes on.
            settingsDeviceDatabase.load();
            if (settingsDeviceDatabase.getCache() == null) {
                settingsDeviceDatabase.write(new CoreSettings());
            }
        } catch (Exception e) {
            logger.error("Core settings", e);
        }
    }

    /**
     * Synchronized, so two threads cannot both build it; only the first caller's context counts,
     * and later contexts are ignored.
     */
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

    public DeviceDatabase<CoreSettings> getSettingsDeviceDatabase() {
        return settingsDeviceDatabase;
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public IFfmpegApi getFfmpegApi() {
        return ffmpegApi;
    }

    public ILumysDownloadManager getLumysManager() {
        return lumysManager;
    }

    public static IRemoteLogger getRemoteLogger(Context context) {
        return ParseUtility.getRemoteLogger(context.getApplicationContext());
    }

    /** The installed activities that take a shared video. */
    public List<ResolveInfo> getAppsForShare() {
        // Lists every activity that accepts ACTION_SEND with a video type, with no match flags.
        return context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("video/*"), 0);
    }

    /**
     * mkdirs runs on every call, so a directory deleted in between is made again; it sits under
     * the app's external files directory.
     */
    private File externalDir(String name) {
        File dir = new File(context.getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir;
    }

    /** Where the cropped pictures go; the gallery does not list it. */
    public File getCropTmpImagesSdDirFile() {
        // Unlike the other directories this one comes from SDFileManager, and the result is null
        // when the .nomedia file cannot be made, so callers must handle null.
        File dir = SDFileManager.getFile("pelvobexCropTmp");
        try {
            SDFileManager.createNomediaFile(dir);
        } catch (Exception e) {
            logger.error("Crop folder", e);
            return null;
        }
        return dir;
    }

    public File getGalleyPickResizingImagesTmpDir() {
        return externalDir("pick_tmp");
    }

    public File getLumysCacheDirFile() {
        return externalDir("lumys");
    }

    public File getMyLumysThumbsCacheDirFile() {
        return externalDir("lumys_thumbs");
    }

    public File getFfmpegWorkDir() {
        return externalDir("ffmpeg");
    }

    /** The recording of a live lumy, and the silent video of a photo lumy that gets audio. */
    public File getLiveLumyTempFile() {
        // Always the same file name, so each recording takes the place of the one before.
        return new File(externalDir("tmp"), "lumy_tmp.mp4");
    }

    /** The watermark image on the device, written from the app's resources when missing. */
    public File getSdWatermarkFile() {
        File file = new File(externalDir("watermark"), "watermark.png");
        // Written only when missing; if the save fails, the path is still returned, so callers may
        // get a file that does not exist.
        if (!file.exists()) {
            try {
                BitmapUtils.saveBitmap(file, BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark),
                        Bitmap.CompressFormat.PNG, 100);
            } catch (Exception e) {
                logger.error("Watermark file", e);
            }
        }
        return file;
    }

    /** Whether ffmpeg runs on this device. */
    public synchronized boolean doesDeviceSupportFffmpeg() {
        // Runs "ffmpeg -version" at most once per process: success means supported, any exception
        // means not, and either answer is cached.
        if (deviceSupportsFfmpeg == null) {
            try {
                new LoadJNI().run(new String[]{"ffmpeg", "-version"}, getFfmpegWorkDir().getAbsolutePath(), context);
                deviceSupportsFfmpeg = true;
            } catch (Exception e) {
                deviceSupportsFfmpeg = false;
            }
        }
        return deviceSupportsFfmpeg;
    }

    /** Live lumys record the screen, which the platform allows from Lollipop on. */
    public static boolean isLiveLumyEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void registerOnBus(Object subscriber) {
        // EventBus fails when a subscriber that is already registered registers again, so the
        // check makes this safe to call more than once.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregisterOnBus(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void runOnUiThread(Context context, Runnable runnable) {
        // On the main thread the runnable runs before this returns; from any other thread it is
        // queued on uiHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    public static void postDelayedOnUiThread(Context context, Runnable runnable, long delayMs) {
        // Always posted, even from the main thread, so the runnable runs after the caller's
        // current work has finished.
        uiHandler.postDelayed(runnable, delayMs);
    }

    /**
     * The same dialog for the same context, so that a later dismiss() closes what show() opened.
     * A context that is not an Activity (or none, once a screen has gone) gets the router's current
     * activity; with no activity, a dialog that never shows.
     */
    public static synchronized MyCustomProgressDialog getProgressDialog(Context context) {
        if (!(context instanceof Activity)) {
            // Reads the static instance, so getInstance must have run first. For example, a
            // Service context gets the router's attached activity, or the application context when
            // none is attached.
            context = instance.router.getActivity() != null ? instance.router.getActivity() : instance.context;
        }
        MyCustomProgressDialog dialog = progressDialogs.get(context);
        if (dialog == null) {
            dialog = new MyCustomProgressDialog(context);
            progressDialogs.put(context, dialog);
        }
        return dialog;
    }

    public static PelvobexAlertDialog getAlertDialog(Activity activity) {
        // A new dialog on each call, unlike the progress dialogs.
        return new PelvobexAlertDialog(activity);
    }

    public static PelvobexConfirmDialog getConfirmDialog(Activity activity) {
        return new PelvobexConfirmDialog(activity);
    }
}
