/*
 * Checks push handling through broadcasts aimed at the app's own package. A RECEIVE broadcast with
 * a JSON payload posts a notification, and replaying its content intent starts the main activity
 * on the effects market. Back from there shows MyLumysFragment, and back again finishes the
 * activity. started() is the shared path for all of this. The backend is also expected to hold an
 * installation record for the signed-in user.
 */
package com.pelvobex.app.receivers;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.pelvobex.app.PelvobexSocialActivity;
import com.pelvobex.app.R;
import com.pelvobex.app.frags.MyLumysFragment;
import com.pelvobex.backend.BackendStandIn;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import pelvobex.com.effectssdk.frags.FxCategoriesListMarketFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J2's push and J18: a push received with no screen open, tapped, opens the market; the installation is registered at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ParsePushJobTest {

    /**
     * Wraps a payload as an OPEN broadcast under the "com.parse.Data" key and returns the activity
     * it starts, or null.
     */
    private static Intent openedBy(String payload) {
        return started(new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data", payload));
    }

    /**
     * Recorded starts are cleared first, so an earlier broadcast's activity is never returned by
     * mistake. setPackage makes the broadcast explicit to this app's receivers, and idling lets
     * their posted work run before the next start is read.
     */
    private static Intent started(Intent broadcast) {
        ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        application.clearNextStartedActivities();
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        ShadowLooper.idleMainLooper();
        return application.getNextStartedActivity();
    }

    private static Fragment shown(PelvobexSocialActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /**
     * Down then up makes one full key press. Idling afterwards runs the fragment change or finish
     * that the press queues.
     */
    private static void pressBack(PelvobexSocialActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTappedMarketPushOpensTheMarketWhoseBackGoesHome() throws Exception {
        // Kept to read the installation records at the end of the test.
        BackendStandIn backend = TestBackend.start();
        // The alert text of this payload is expected to become the notification's content text.
        started(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", "{\"pushType\":3,\"alert\":\"New effects\"}"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New effects", Shadows.shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.pelvobex_square_icon, notification.getSmallIcon().getResId());
        // The notification's content intent is replayed as a broadcast, and the activity intent
        // that broadcast starts is captured here.
        Intent market = started(Shadows.shadowOf(notification.contentIntent).getSavedIntent());
        // Building the activity from the captured intent plays the part of the system launching
        // it.
        ActivityController<PelvobexSocialActivity> controller = Robolectric.buildActivity(PelvobexSocialActivity.class, market).setup();
        PelvobexSocialActivity activity = controller.get();
        assertTrue(shown(activity) instanceof FxCategoriesListMarketFragment);
        // Although the market was the first screen, back leads to MyLumysFragment, so the home
        // screen must sit beneath it.
        pressBack(activity);
        assertTrue(shown(activity) instanceof MyLumysFragment);

        // a running app takes the new push too; back goes home, and back on the home leaves
        controller.newIntent(openedBy("{\"pushType\":4}"));
        // Delivered through newIntent to the activity already running, a pushType 4 payload also
        // brings up the market.
        assertTrue(shown(activity) instanceof FxCategoriesListMarketFragment);
        pressBack(activity);
        assertTrue(shown(activity) instanceof MyLumysFragment);
        pressBack(activity);
        assertTrue(activity.isFinishing());

        // A pushType 1 payload still starts an activity, which the next line relies on by reading
        // it, but without a REQUESTED_FRAGMENT extra.
        Intent other = openedBy("{\"pushType\":1}");
        assertFalse(other.hasExtra("REQUESTED_FRAGMENT"));
        // A payload that is only a space starts nothing, so started() returns null.
        assertNull(openedBy(" "));

        // the first start registered the installation for the signed-in user, on the Android channel
        TestBackend.waitFor(() -> backend.getParseObjects("_Installation").toString().contains("\"Android\""));
        // waitFor polls for up to 30 seconds until the records mention "Android"; then the first
        // record is read.
        JsonObject installation = backend.getParseObjects("_Installation").get(0);
        // The user id is turned into a string because the record stores it as a JSON string.
        String user = String.valueOf(com.pelvobex.core.PelvobexCore.getInstance(activity).getAuthenticationManager().getUserLogged().getUserId());
        assertEquals(user, installation.get("userId").getAsString());
        // Only the presence of the device fields is checked, not their values.
        assertTrue(installation.has("deviceId") && installation.has("manufacturer"));
    }
}
