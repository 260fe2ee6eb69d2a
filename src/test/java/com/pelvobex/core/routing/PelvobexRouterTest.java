/*
 * Exercises PelvobexRouter inside a bare Activity whose content is a LinearLayout holding one
 * FrameLayout, which serves as the main container. setUp registers three fragment classes under
 * route names, then attaches the router to that container. The tests route between screens, check
 * the arguments each screen receives, and step through history with goBack, removePreviuos and
 * clearHistory. They also check that the gallery route lands only in the editor's bottom
 * container, and only when that container exists.
 */
package com.pelvobex.core.routing;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelvobex.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PelvobexRouterTest {

    /**
     * Empty fragments: the assertions only check which class is shown.
     */
    public static class ScreenA extends Fragment {
    }

    public static class ScreenB extends Fragment {
    }

    public static class Gallery extends Fragment {
    }

    /**
     * View id of the main container; setUp and every lookup use this same constant.
     */
    private static final int MAIN = 0x7f0f0001;
    private Activity activity;
    private PelvobexRouter router;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        FrameLayout main = new FrameLayout(activity);
        main.setId(MAIN);
        root.addView(main);
        activity.setContentView(root);
        router = new PelvobexRouter();
        router.register("A", ScreenA.class);
        router.register("B", ScreenB.class);
        router.register(PelvobexRouter.GALLERY_ROUTE, Gallery.class);
        // Attached last, once the routes are registered and the container is in the content view.
        router.attach(activity, MAIN);
    }

    /**
     * Returns the fragment now in the container with that id, or null when it holds none.
     */
    private Fragment shown(int id) {
        return activity.getFragmentManager().findFragmentById(id);
    }

    @Test
    public void routesByRegistryAlwaysWithArgumentsAndKeepsHistory() {
        // Even with null arguments, the shown fragment gets a non-null Bundle.
        router.routeTo("A", null);
        assertTrue(shown(MAIN) instanceof ScreenA);
        assertNotNull(shown(MAIN).getArguments());

        Bundle args = new Bundle();
        args.putString("k", "v");
        router.routeTo("B", args);
        assertEquals("v", shown(MAIN).getArguments().getString("k"));

        // An unregistered route changes nothing: ScreenB stays and no exception is thrown.
        router.routeTo("unknown", null);
        assertTrue(shown(MAIN) instanceof ScreenB);

        // Back lands on A, so the unknown route added no history step.
        router.goBack();
        assertTrue(shown(MAIN) instanceof ScreenA);

        // removePreviuos takes the current screen out, so the next route stands in its place
        router.routeTo("B", null);
        router.removePreviuos();
        router.routeTo("B", args);
        router.goBack();
        assertTrue(shown(MAIN) instanceof ScreenA);

        router.routeTo("B", null);
        // After clearHistory only A gets recorded, so back from A has nowhere to go and finishes
        // the activity.
        router.clearHistory();
        router.routeTo("A", null);
        router.goBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryGoesIntoTheEditorsBottomContainerOnly() {
        // Without the editor container, the gallery route puts nothing into the main container.
        // Idling runs any transaction it posted.
        router.routeTo(PelvobexRouter.GALLERY_ROUTE, null);
        ShadowLooper.idleMainLooper();
        assertNull(shown(MAIN));

        router.routeTo("A", null);
        FrameLayout gallery = new FrameLayout(activity);
        // Uses the core module's id that the router targets for the gallery.
        gallery.setId(R.id.editorEditLumyBottomAreaInnerContainer);
        ((LinearLayout) activity.findViewById(MAIN).getParent()).addView(gallery);
        // Now the gallery fills the new container while ScreenA stays in the main one.
        router.routeTo(PelvobexRouter.GALLERY_ROUTE, null);
        ShadowLooper.idleMainLooper();
        Fragment first = shown(R.id.editorEditLumyBottomAreaInnerContainer);
        assertTrue(first instanceof Gallery);
        assertTrue(shown(MAIN) instanceof ScreenA);

        // the gallery is no step of the history: back leaves the screen under it
        router.routeTo("B", null);
        // Back from B returns to A, not to the gallery, which takes no history step.
        router.goBack();
        assertTrue(shown(MAIN) instanceof ScreenA);
    }
}
