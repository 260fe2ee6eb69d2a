/*
 * Opens four screens through the core router and checks that each one shows content. The effect
 * test screen with an installed effect animates, then holds still once stopped. The local
 * gallery's first row holds five children, and going back leaves a single effect view. With an
 * unknown effect name, start and stop do nothing. The video tutorial's skip removes its video
 * view, and the market list opened by class name fills with four categories.
 */
package pelvobex.com.lumyseditor.frags;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvobex.app.R;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.routing.PelvobexRouter;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pelvobex.com.effectssdk.frags.LocalFxGalleryFragment;
import pelvobex.com.effectssdk.frags.TestFxViewFragment;
import pelvobex.com.effectssdk.frags.market.FxCategoriesListMarketFragment;
import pelvobex.com.effectssdk.views.fx.FxImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J21: the screens kept from other versions open by their route names, the older market by its class. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsScreensJobTest {

    @Test
    public void keptScreensOpenAndShowTheirContent() throws Exception {
        EditorTesting app = new EditorTesting();
        PelvobexRouter router = PelvobexCore.getInstance(app.activity).getRouter();

        Bundle test = new Bundle();
        test.putString(TestFxViewFragment.intentKeys.EFFECT_NAME_STRING_KEY, "hearts_rain");
        // The test screen takes the effect name from the bundle; "hearts_rain" must be among the
        // installed effects for the view to appear.
        router.routeTo(TestFxViewFragment.TAG, test);
        ViewGroup testRoot = (ViewGroup) app.shown().getView();
        assertTrue(testRoot.getChildAt(testRoot.getChildCount() - 1) instanceof FxImageView);
        // started twice, then stopped: the effect stands still
        final FxImageView effect = (FxImageView) testRoot.getChildAt(testRoot.getChildCount() - 1);
        final Bitmap first = ((BitmapDrawable) effect.getDrawable()).getBitmap();
        app.activity.findViewById(R.id.startAnimButton).performClick();
        // Start is tapped twice before the wait; the wait ends once the drawable's bitmap differs
        // from the first frame.
        app.activity.findViewById(R.id.startAnimButton).performClick();
        TestBackend.waitFor(() -> ((BitmapDrawable) effect.getDrawable()).getBitmap() != first);
        app.activity.findViewById(R.id.stopAnimButton).performClick();
        // Sleeping in real time and then idling the main looper lets any frame already posted run
        // before the stopped bitmap is taken; 400 ms later, the very same bitmap object must still
        // be shown.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        Bitmap stopped = ((BitmapDrawable) effect.getDrawable()).getBitmap();
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        assertSame(stopped, ((BitmapDrawable) effect.getDrawable()).getBitmap());

        router.routeTo(LocalFxGalleryFragment.TAG, new Bundle());
        ViewGroup row = (ViewGroup) ((ViewGroup) app.activity.findViewById(R.id.navigation_gallery_view)).getChildAt(0);
        assertEquals(2 + 3, row.getChildCount());
        // back on the test screen: still one effect view
        router.goBack();
        int effectViews = 0;
        for (int i = 0; i < testRoot.getChildCount(); i++) {
            effectViews += testRoot.getChildAt(i) instanceof FxImageView ? 1 : 0;
        }
        assertEquals(1, effectViews);
        // an effect that isn't installed: start and stop do nothing
        Bundle missing = new Bundle();
        missing.putString(TestFxViewFragment.intentKeys.EFFECT_NAME_STRING_KEY, "no_such_effect");
        router.routeTo(TestFxViewFragment.TAG, missing);
        app.activity.findViewById(R.id.startAnimButton).performClick();
        // No assertion follows; it passes as long as neither click throws.
        app.activity.findViewById(R.id.stopAnimButton).performClick();

        router.routeTo(EditLumyVideoTutorialFragment.TAG, new Bundle());
        app.activity.findViewById(R.id.skip).performClick();
        // After skip, the video view can no longer be found in the activity.
        assertNull(app.activity.findViewById(R.id.video_tutorialVideoView));

        // routeToClass takes a fully qualified class name rather than a route tag.
        router.routeToClass(FxCategoriesListMarketFragment.class.getName(), new Bundle());
        TestBackend.waitFor(() -> {
            ListView list = (ListView) app.activity.findViewById(R.id.fxCategoriesListView);
            // The adapter may still be null before the categories load, so both the adapter and
            // its count are polled.
            return list.getAdapter() != null && list.getAdapter().getCount() == 4;
        });
    }
}
