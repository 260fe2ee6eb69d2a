/*
 * Sets up the app's only activity and its screens. It gets the process-wide core and router,
 * starts the effects SDK once per process, and maps each route name to its fragment class. It then
 * registers the category-result receiver, attaches the router to the main container and opens the
 * screen the launching intent asks for; later intents take the same path through onNewIntent.
 * Camera and microphone permission answers come back here: a microphone answer is posted on the
 * event bus, and a granted camera request opens the live screen. Back presses go to the router.
 */
package com.pelvobex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ealib.net.utils.ConnectivityInfo;
import com.pelvobex.app.frags.MyLumysFragment;
import com.pelvobex.app.frags.ShareMenuFragment;
import com.pelvobex.app.frags.getinspired.GetInspiredFxImagesFragment;
import com.pelvobex.app.frags.getinspired.GetInspiredListFragment;
import com.pelvobex.app.receivers.FxCategoryOperationResultReceiver;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.core.permissions.PelvobexPermissions;
import com.pelvobex.event.AudioPermissionEvent;
import com.pelvobex.core.routing.PelvobexRouter;

import pelvobex.com.effectssdk.bcast.FxCategorySyncOperationResultBroadcastReceiver;
import pelvobex.com.effectssdk.bundled.InstallBundleFxsFromAssetsAsyncTask;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.download.process.FxDownloadProcessesMonitorRunnable;
import pelvobex.com.effectssdk.frags.EffectDetailsFragment;
import pelvobex.com.effectssdk.frags.EffectsListFragment;
import pelvobex.com.effectssdk.frags.FxCategoriesListMarketFragment;
import pelvobex.com.effectssdk.frags.LocalCategoriesFxGalleryFragment;
import pelvobex.com.effectssdk.frags.LocalFxGalleryFragment;
import pelvobex.com.effectssdk.frags.TestFxViewFragment;
import pelvobex.com.lumyseditor.frags.CropLumyImageFragment;
import pelvobex.com.lumyseditor.frags.EditLumyFragment;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesRequest;
import pelvobex.com.effectssdk.service.categories.GetFxCategoriesResponse;
import pelvobex.com.lumyseditor.frags.EditLumyVideoTutorialFragment;
import pelvobex.com.lumyseditor.frags.LiveLumyFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.greenrobot.event.EventBus;
import retrofit2.Response;

/**
 * The app's one activity: hosts its screens, opened through the router.
 */
public class PelvobexSocialActivity extends Activity {

    static Logger logger = LoggerFactory.getLogger(PelvobexSocialActivity.class);

    /** The request codes of the permissions that the live screen asks for. */
    public static final int MICROPHONE_REQUEST = 3;
    public static final int CAMERA_REQUEST = 4;
    /**
     * Static, so it outlives a recreated activity and holds for the whole process; a second
     * onCreate, for example after a rotation, skips the SDK start.
     */
    private static boolean effectsSdkStarted;
    private PelvobexRouter router;
    /**
     * One instance per activity, so onDestroy unregisters the same object that onCreate
     * registered.
     */
    private final FxCategoryOperationResultReceiver fxCategoryOperationResultReceiver = new FxCategoryOperationResultReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PelvobexCore pelvobexCore = PelvobexCore.getInstance(this);
        router = pelvobexCore.getRouter();
        startEffectsSdk();
        // Every route has to be registered before openRequestedScreen below routes by name or
        // class, or the router would have nothing to open.
        router.register(MyLumysFragment.ROUTE, MyLumysFragment.class);
        router.register(ShareMenuFragment.TAG, ShareMenuFragment.class);
        router.register(GetInspiredListFragment.TAG, GetInspiredListFragment.class);
        router.register(GetInspiredFxImagesFragment.TAG, GetInspiredFxImagesFragment.class);
        router.register(EffectsListFragment.TAG, EffectsListFragment.class);
        router.register(EffectDetailsFragment.TAG, EffectDetailsFragment.class);
        router.register(FxCategoriesListMarketFragment.TAG, FxCategoriesListMarketFragment.class);
        router.register(CropLumyImageFragment.TAG, CropLumyImageFragment.class);
        router.register(EditLumyFragment.TAG, EditLumyFragment.class);
        router.register(LocalCategoriesFxGalleryFragment.TAG, LocalCategoriesFxGalleryFragment.class);
        router.register(TestFxViewFragment.TAG, TestFxViewFragment.class);
        router.register(LocalFxGalleryFragment.TAG, LocalFxGalleryFragment.class);
        router.register(EditLumyVideoTutorialFragment.TAG, EditLumyVideoTutorialFragment.class);
        router.register(LiveLumyFragment.TAG, LiveLumyFragment.class);
        // Paired with unregisterReceiver in onDestroy, so results reach this activity only while
        // it exists.
        registerReceiver(fxCategoryOperationResultReceiver,
                new IntentFilter(FxCategorySyncOperationResultBroadcastReceiver.ON_FX_CAT_OPERATION_RESULT_ACTION));
        // Attaching before openRequestedScreen lets the first routed fragment go into
        // mainContainer.
        router.attach(this, R.id.mainContainer);
        openRequestedScreen(getIntent());
    }

    /** Once per process: the effects SDK, its download loop, and the bundled effects' install. */
    private void startEffectsSdk() {
        if (effectsSdkStarted) {
            return;
        }
        // The flag is set before any work, so if the sync below returns early for lack of a
        // connection, this process does not try the categories sync again from here.
        effectsSdkStarted = true;
        EffectsSDK effectsSDK = EffectsSDK.getInstance(getApplicationContext());
        syncFxCategories(effectsSDK);
        // The monitor runs on its own named thread and gets the application context, so it does
        // not keep this activity.
        new Thread(new FxDownloadProcessesMonitorRunnable(getApplicationContext()), "fx-download-monitor").start();
        new InstallBundleFxsFromAssetsAsyncTask(getApplicationContext()).execute();
    }

    /** The server's categories, for the editor's gallery; new remote effects light the market button. */
    private void syncFxCategories(EffectsSDK effectsSDK) {
        // With no connection the sync is skipped entirely; the download monitor and the bundled
        // install still start.
        if (!ConnectivityInfo.isConnectionAvailable(this)) {
            return;
        }
        PelvobexUser user = PelvobexCore.getInstance(this).getAuthenticationManager().getUserLogged();
        effectsSDK.getFxCategoriesManager().getAndSyncRemoteFxCategories(new GetFxCategoriesRequest(user), true,
                new IFxCategoriesManager.OnGetRemoteFxCategoriesListener() {
                    @Override
                    public void onSuccess(GetFxCategoriesResponse response) {
                    }

                    @Override
                    public void onBadResponse(Response<GetFxCategoriesResponse> response) {
                        // Only the HTTP status code is logged, not the body.
                        logger.error("Categories sync: bad response {}", response.code());
                    }

                    @Override
                    public void onError(Throwable t) {
                        logger.error("Categories sync", t);
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent, not the one that first
        // launched the activity.
        setIntent(intent);
        openRequestedScreen(intent);
    }

    /** Opens the class named by REQUESTED_FRAGMENT, else the home. */
    private void openRequestedScreen(Intent intent) {
        // The extra carries a fragment class name for routeToClass; each screen opened from here
        // gets an empty Bundle, so it has no arguments.
        String requestedFragment = intent.getStringExtra("REQUESTED_FRAGMENT");
        if (requestedFragment != null) {
            router.routeToClass(requestedFragment, new Bundle());
        } else {
            router.routeTo(MyLumysFragment.ROUTE, new Bundle());
        }
    }

    /** Opens the live screen once the camera may be used, asking for it first when needed. */
    public void openLiveLumy() {
        // When checkPermission returns false, the live screen is opened later from
        // onRequestPermissionsResult, once CAMERA_REQUEST comes back granted.
        if (PelvobexPermissions.checkPermission(this, PelvobexPermissions.CAMERA, CAMERA_REQUEST)) {
            router.routeTo(LiveLumyFragment.TAG, new Bundle());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read; an empty array, as when the request is cancelled, counts
        // as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // A microphone answer is posted whether granted or not, for whatever subscriber waits on
        // it; a camera answer only acts when granted, so a denial leaves the current screen in
        // place.
        if (requestCode == MICROPHONE_REQUEST) {
            EventBus.getDefault().post(new AudioPermissionEvent(granted));
        } else if (requestCode == CAMERA_REQUEST && granted) {
            router.routeTo(LiveLumyFragment.TAG, new Bundle());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(fxCategoryOperationResultReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the router alone decides what back does, including
        // whether anything closes.
        router.goBack();
    }
}
