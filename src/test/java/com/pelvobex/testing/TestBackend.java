package com.pelvobex.testing;

import com.pelvobex.backend.BackendStandIn;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The backend stand-in, started once per test JVM, and the app's backend setting pointed at it. */
public final class TestBackend {

    private static BackendStandIn backend;

    public static synchronized BackendStandIn start() throws Exception {
        if (backend == null) {
            backend = new BackendStandIn(0, new File("stubs/backend/catalogue.json"));
            System.setProperty("pelvobex.backend.url", backend.getUrl());
        }
        return backend;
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
