package com.pelvobex.app.receivers;

import android.app.Fragment;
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

/** J2's push and J18: a tapped push opens the market; the installation is registered at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ParsePushJobTest {

    private static Intent openedBy(String payload) {
        ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        application.clearNextStartedActivities();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.OPEN")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("com.parse.Data", payload));
        ShadowLooper.idleMainLooper();
        return application.getNextStartedActivity();
    }

    private static Fragment shown(PelvobexSocialActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.mainContainer);
    }

    @Test
    public void aTappedMarketPushOpensTheMarketWhoseBackGoesHome() throws Exception {
        BackendStandIn backend = TestBackend.start();
        Intent market = openedBy("{\"pushType\":3}");
        assertTrue(market.getBooleanExtra("OUT_PARSE", false));
        ActivityController<PelvobexSocialActivity> controller = Robolectric.buildActivity(PelvobexSocialActivity.class, market).setup();
        PelvobexSocialActivity activity = controller.get();
        assertTrue(shown(activity) instanceof FxCategoriesListMarketFragment);
        shown(activity).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(activity) instanceof MyLumysFragment);

        // a running app takes the new push too
        controller.newIntent(openedBy("{\"pushType\":4}"));
        assertTrue(shown(activity) instanceof FxCategoriesListMarketFragment);

        Intent other = openedBy("{\"pushType\":1}");
        assertFalse(other.hasExtra("REQUESTED_FRAGMENT"));
        assertNull(openedBy(" "));

        // the first start registered the installation for the signed-in user, on the Android channel
        TestBackend.waitFor(() -> backend.getParseObjects("_Installation").toString().contains("\"Android\""));
        JsonObject installation = backend.getParseObjects("_Installation").get(0);
        String user = String.valueOf(com.pelvobex.core.PelvobexCore.getInstance(activity).getAuthenticationManager().getUserLogged().getUserId());
        assertEquals(user, installation.get("userId").getAsString());
        assertTrue(installation.has("deviceId") && installation.has("manufacturer"));
    }
}
