package pelvobex.com.lumyseditor.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvobex.app.R;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.routing.PelvobexRouter;
import com.pelvobex.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelvobex.com.effectssdk.frags.LocalFxGalleryFragment;
import pelvobex.com.effectssdk.frags.TestFxViewFragment;
import pelvobex.com.effectssdk.frags.market.FxCategoriesListMarketFragment;
import pelvobex.com.effectssdk.views.fx.FxImageView;

import static org.junit.Assert.assertEquals;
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
        router.routeTo(TestFxViewFragment.TAG, test);
        ViewGroup testRoot = (ViewGroup) app.shown().getView();
        assertTrue(testRoot.getChildAt(testRoot.getChildCount() - 1) instanceof FxImageView);

        router.routeTo(LocalFxGalleryFragment.TAG, new Bundle());
        ViewGroup row = (ViewGroup) ((ViewGroup) app.activity.findViewById(R.id.navigation_gallery_view)).getChildAt(0);
        assertEquals(2 + 3, row.getChildCount());

        router.routeTo(EditLumyVideoTutorialFragment.TAG, new Bundle());
        app.activity.findViewById(R.id.skip).performClick();
        assertEquals(View.GONE, app.activity.findViewById(R.id.video_tutorialVideoView).getVisibility());

        router.routeToClass(FxCategoriesListMarketFragment.class.getName(), new Bundle());
        TestBackend.waitFor(() -> {
            ListView list = (ListView) app.activity.findViewById(R.id.fxCategoriesListView);
            return list.getAdapter() != null && list.getAdapter().getCount() == 4;
        });
    }
}
