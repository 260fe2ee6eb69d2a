package com.pelvobex.testing;

import com.pelvobex.app.PelvobexSocialActivity;
import com.pelvobex.backend.BackendStandIn;
import com.pelvobex.core.service.RetrofitFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;

/** The backend stand-in, once per test JVM, where surefire's backend setting points; the host's media player plays every source. */
public final class TestBackend {

    private static BackendStandIn backend;

    public static synchronized BackendStandIn start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (backend == null) {
            backend = new BackendStandIn(URI.create(RetrofitFactory.getBackendUrl()).getPort(), new File("stubs/backend/catalogue.json"));
        }
        return backend;
    }

    /** The app started as a user starts it, the stand-in running, once its bundled effects are installed. */
    public static PelvobexSocialActivity startApp() throws Exception {
        start();
        PelvobexSocialActivity activity = Robolectric.buildActivity(PelvobexSocialActivity.class).setup().get();
        final ILocalEffectsManager local = EffectsSDK.getInstance(activity).getLocalEffectsManager();
        waitFor(() -> local.getFxById(101) != null && local.getFxById(102) != null && local.getFxById(201) != null);
        return activity;
    }

    /** Lets the UI thread (its clock going on) and the app's worker threads run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
