package com.pelvobex.app.frags;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvobex.app.PelvobexSocialActivity;
import com.pelvobex.app.R;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.MyLumyLocalCache;
import com.pelvobex.core.share.PelvobexSharing;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J17: a lumy of My Lumys shared through an installed app. */
@RunWith(RobolectricTestRunner.class)
public class ShareLumyJobTest {

    private static ResolveInfo installVideoApp() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.videos";
        app.activityInfo.name = "org.example.videos.ShareActivity";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "org.example.videos";
        app.activityInfo.applicationInfo.nonLocalizedLabel = "Videos";
        app.nonLocalizedLabel = "Videos";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), app);
        // Returned so the second test can pass it as the chosen app without going through the
        // grid.
        return app;
    }

    @Test
    public void aTappedLumyIsSharedWithItsVideoThroughTheChosenApp() throws Exception {
        TestBackend.start();
        installVideoApp();
        PelvobexSocialActivity activity = Robolectric.buildActivity(PelvobexSocialActivity.class).setup().get();
        MyLumyLocalCache lumy = new MyLumyLocalCache();
        lumy.setShareId(1700000000000L);
        lumy.setShareDate(1700000000000L);
        // Inserted before routing to My Lumys, so the list built at that point includes the entry;
        // the test reads it back as position 0.
        PelvobexCore.getInstance(activity).getMyLumysDatabase().insert(lumy);
        // An empty file at the lumy's own local path is enough for the share to treat the video as
        // present and attach it as EXTRA_STREAM.
        File video = lumy.getLocalDestinationFile(activity);
        video.getParentFile().mkdirs();
        video.createNewFile();
        PelvobexCore.getInstance(activity).getRouter().routeTo(MyLumysFragment.ROUTE, null);

        ListView lumys = (ListView) activity.findViewById(R.id.myLumysList);
        // The row view is built fresh from the adapter and passed with position 0 and id 0, which
        // fires the list's item-click listener as a tap would.
        lumys.performItemClick(lumys.getAdapter().getView(0, null, lumys), 0, 0);
        GridView apps = (GridView) activity.findViewById(R.id.shareGrid);
        // Exactly one entry, because installVideoApp registered only one activity for this action
        // and type.
        assertEquals(1, apps.getAdapter().getCount());
        android.view.View row = apps.getAdapter().getView(0, null, apps);
        assertEquals("Videos", ((TextView) row.findViewById(R.id.shareName)).getText().toString());

        row.performClick();
        // The intent the tap asked the activity to start is recorded rather than launched, so its
        // action, target and extras can be read here.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("org.example.videos.ShareActivity", started.getComponent().getClassName());
        // Uri.fromFile gives a file: Uri of the very file created above.
        assertEquals(Uri.fromFile(video), started.getParcelableExtra(Intent.EXTRA_STREAM));
        String user = PelvobexCore.getInstance(activity).getAuthenticationManager().getUserLogged().getScreenName();
        // The text is "A lumy by " followed by the signed-in user's screen name.
        assertEquals("A lumy by " + user, started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withNoVideoOnTheDeviceItsUrlIsShared() {
        // No backend or activity is used here; the share runs against the application context
        // alone.
        ResolveInfo app = installVideoApp();
        MyLumyLocalCache lumy = new MyLumyLocalCache();
        lumy.setShareId(5001L);
        lumy.setVideoUrl("lumys/5001.mp4");
        PelvobexSharing.shareLumyNew(RuntimeEnvironment.getApplication(), lumy, "ann", app);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(started.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the end is checked: the screen name "ann", one space, then the video URL as set on
        // the lumy.
        assertTrue(started.getStringExtra(Intent.EXTRA_TEXT).endsWith("A lumy by ann lumys/5001.mp4"));
    }
}
