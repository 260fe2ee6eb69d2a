/*
 * One long scenario through the effects editor. It opens a generated 640 by 640 picture and
 * applies an animated effect from the first category. The effect is then dragged, pinched and
 * turned, and faded. A second effect is added, the market is visited and left, the first effect is
 * replaced, and both are removed with the back button. The watermark removal fails unpaid and
 * succeeds paid. Touches go through the editor's desk as MotionEvents built by event. effectViews
 * lists the FxImageView children the desk holds.
 */
package pelvobex.com.lumyseditor.frags;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvobex.app.R;
import com.pelvobex.app.frags.MyLumysFragment;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.billing.StoreService;
import com.pelvobex.testing.TestBackend;
import com.pelvobex.theme.PelvobexAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pelvobex.com.effectssdk.frags.FxCategoriesListMarketFragment;
import pelvobex.com.effectssdk.views.fx.FxImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J12: the editor: an audio effect animating, moved, pinched, turned, faded; a second effect; removal; market; watermark. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobTest {

    private EditorTesting app;

    /**
     * Only direct children of the desk that are FxImageView, in child order.
     */
    private List<FxImageView> effectViews() {
        List<FxImageView> views = new ArrayList<>();
        ViewGroup desk = (ViewGroup) app.activity.findViewById(R.id.lumyEditDeskFrameLayout);
        for (int i = 0; i < desk.getChildCount(); i++) {
            if (desk.getChildAt(i) instanceof FxImageView) {
                views.add((FxImageView) desk.getChildAt(i));
            }
        }
        return views;
    }

    /**
     * Clicks the preview image in the given cell of the gallery's first row.
     */
    private void tapCategory(int index) {
        ViewGroup grid = (ViewGroup) app.activity.findViewById(R.id.navigation_gallery_view);
        ViewGroup row = (ViewGroup) grid.getChildAt(0);
        row.getChildAt(index).findViewById(R.id.fxPreviewImageView).performClick();
    }

    /** A touch delivered through the editor's desk, as on a device. */
    private void touch(int action, float[][] points) {
        // The main looper is idled after dispatch, so work the desk posts runs before the next
        // assertion.
        app.activity.findViewById(R.id.lumyEditDeskFrameLayout).dispatchTouchEvent(event(action, points));
        ShadowLooper.idleMainLooper();
    }

    private static Bitmap frame(FxImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Each point becomes one pointer, with ids 0 up to n-1. Down time and event time are both now.
     * Meta state, button state, device id, edge flags, source and flags are 0, and the x and y
     * precision are 1.
     */
    private static MotionEvent event(int action, float[][] points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void effectsAreAppliedMovedPinchedFadedAndRemoved() throws Exception {
        app = new EditorTesting();
        Bundle args = new Bundle();
        args.putString("SOURCE_IMAGE_PATH", app.picture(640, 640).getAbsolutePath());
        PelvobexCore.getInstance(app.activity).getRouter().routeTo("EditLumyFragment", args);
        TestBackend.waitFor(() -> app.activity.findViewById(R.id.navigation_gallery_view) != null);
        ViewGroup grid = (ViewGroup) app.activity.findViewById(R.id.navigation_gallery_view);
        // The first gallery row holds two categories. The add and back buttons stay hidden until
        // an effect is applied.
        assertEquals(2, ((ViewGroup) grid.getChildAt(0)).getChildCount());
        View add = app.activity.findViewById(R.id.addSecondFxBtnView);
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(View.GONE, app.activity.findViewById(R.id.backFromSecondFxBtnView).getVisibility());

        // the first category's effect has audio: it animates, its controls shown
        tapCategory(0);
        TestBackend.waitFor(() -> effectViews().size() == 1);
        final FxImageView first = effectViews().get(0);
        assertTrue(ShadowToast.showedToast("Tap the effect to move it"));
        assertTrue(ShadowToast.showedToast("Pinch the effect to resize and rotate it"));
        // The first frame is awaited, then a different Bitmap object, by reference, which shows
        // the animation advancing.
        TestBackend.waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
        final Bitmap shown = frame(first);
        TestBackend.waitFor(() -> frame(first) != shown);
        assertEquals(View.VISIBLE, add.getVisibility());

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first.getLayoutParams();
        int width = params.width;
        // A one-finger drag from (100, 100) to (150, 130) leaves margins of 50 and 30.
        touch(MotionEvent.ACTION_DOWN, new float[][]{{100, 100}});
        touch(MotionEvent.ACTION_MOVE, new float[][]{{150, 130}});
        touch(MotionEvent.ACTION_UP, new float[][]{{150, 130}});
        assertEquals(50, params.leftMargin);
        assertEquals(30, params.topMargin);

        // a two-finger turn, then the fingers held still: the rotation stays
        touch(MotionEvent.ACTION_DOWN, new float[][]{{100, 100}});
        // POINTER_DOWN with index 1 shifted into place reports a second finger at (200, 100).
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][]{{100, 100}, {200, 100}});
        // Moving the second finger to (200, 150) turns the line by atan2(50, 100), about 26.57
        // degrees, within 0.1 of 26.6. The finger gap also grows from 100 to about 111.8 px, so
        // the width grows.
        touch(MotionEvent.ACTION_MOVE, new float[][]{{100, 100}, {200, 150}});
        assertTrue(params.width > width);
        assertEquals(26.6f, first.getRotation(), 0.1f);
        // The same points again leave the rotation unchanged, so it is taken from the pointer
        // positions and not added up per event.
        touch(MotionEvent.ACTION_MOVE, new float[][]{{100, 100}, {200, 150}});
        assertEquals(26.6f, first.getRotation(), 0.1f);
        touch(MotionEvent.ACTION_UP, new float[][]{{100, 100}});

        View opacity = app.activity.findViewById(R.id.opacityLevelControlView);
        float half = app.activity.getResources().getDisplayMetrics().widthPixels / 2f;
        // Touching the opacity bar at half the screen width gives alpha 0.5.
        opacity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[][]{{half, 5}}));
        assertEquals(0.5f, first.getAlpha(), 0.01f);

        app.activity.findViewById(R.id.addSecondFxBtnView).performClick();
        assertEquals("Add a second effect", ShadowToast.getTextOfLatestToast());
        tapCategory(1);
        TestBackend.waitFor(() -> effectViews().size() == 2);

        // the market and back: the editor as it was left
        List<FxImageView> placed = effectViews();
        app.activity.findViewById(R.id.gotoMarketImageView).performClick();
        assertTrue(app.shown() instanceof FxCategoriesListMarketFragment);
        app.activity.onBackPressed();
        assertTrue(app.shown() instanceof EditLumyFragment);
        assertEquals(placed, effectViews());

        // the first effect chosen again and replaced; opening the second's slot again keeps it once
        final FxImageView replaced = effectViews().get(0);
        // A tap at (10, 10) on the first effect selects it. Choosing category 0 then replaces it,
        // leaving two views without it.
        replaced.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[][]{{10, 10}}));
        replaced.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[][]{{10, 10}}));
        tapCategory(0);
        TestBackend.waitFor(() -> effectViews().size() == 2 && !effectViews().contains(replaced));
        // Opening the second slot again does not add a third view.
        app.activity.findViewById(R.id.addSecondFxBtnView).performClick();
        assertEquals(2, effectViews().size());

        // Each back press removes one effect.
        app.activity.findViewById(R.id.backFromSecondFxBtnView).performClick();
        assertEquals(1, effectViews().size());
        app.activity.findViewById(R.id.backFromSecondFxBtnView).performClick();
        assertEquals(0, effectViews().size());

        // the watermark removal: unpaid, it stays; paid, it goes
        app.activity.findViewById(R.id.removeWatermark).performClick();
        // Unpaid, the removal ends in an error alert and the watermark stays.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PelvobexAlertDialog);
        assertEquals("Something went wrong. Please try again.", ((PelvobexAlertDialog) ShadowDialog.getLatestDialog()).getTextMessage().toString());
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.watermark_logo).getVisibility());
        // Once paid, the watermark goes and the logged-in user is marked watermark-free.
        StoreService.setPaidForTests(true);
        app.activity.findViewById(R.id.removeWatermark).performClick();
        TestBackend.waitFor(() -> app.activity.findViewById(R.id.watermark_logo).getVisibility() == View.GONE);
        assertTrue(PelvobexCore.getInstance(app.activity).getAuthenticationManager().getUserLogged().isWatermarkFreeUser());

        // Back leaves the editor for MyLumysFragment.
        app.activity.onBackPressed();
        assertTrue(app.shown() instanceof MyLumysFragment);
    }
}
