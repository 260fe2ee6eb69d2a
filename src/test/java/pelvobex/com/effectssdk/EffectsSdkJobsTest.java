/*
 * Robolectric tests that drive the effects SDK through the running app, starting each job the way
 * a user would. setUp starts a fresh backend and app before every test. Each test then routes to a
 * screen through the core router, polls with TestBackend.waitFor until the asynchronous load
 * lands, and asserts on views, dialogs and the fragment in the main container. listOf and names
 * turn a populated ListView into ordered effect names, so filter tabs can be compared as lists.
 * sdkCallsWithNoScreen calls the EffectsManager directly and reads the request bodies the backend
 * recorded.
 */
package pelvobex.com.effectssdk;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvobex.app.PelvobexSocialActivity;
import com.pelvobex.app.R;
import com.pelvobex.app.frags.getinspired.GetInspiredFxImagesFragment;
import com.pelvobex.app.frags.getinspired.GetInspiredListFragment;
import com.pelvobex.backend.BackendStandIn;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.testing.TestBackend;
import com.pelvobex.theme.MyCustomProgressDialog;
import com.pelvobex.theme.PelvobexAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.frags.EffectDetailsFragment;
import pelvobex.com.effectssdk.frags.EffectsListFragment;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.effectssdk.service.fxdetails.GetEffectDetailsRequest;
import pelvobex.com.effectssdk.service.fxlist.GetStartingSetList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The effects SDK's jobs, each started from the app as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class EffectsSdkJobsTest {

    /**
     * Kept so that sdkCallsWithNoScreen can read the bodies the backend received. activity is the
     * app that every route and view lookup goes through.
     */
    private BackendStandIn backend;
    private PelvobexSocialActivity activity;

    /**
     * Runs before every test, so no test sees another's screens or settings. The backend is
     * started before the app is launched.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        activity = TestBackend.startApp();
    }

    /**
     * After a route or a click, this tells which fragment now fills the main container. It returns
     * null if that container holds none.
     */
    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /** The screen's list once it has rows, laid out tall enough to hold them all. */
    static ListView listOf(final PelvobexSocialActivity activity, final int id) throws Exception {
        // Rows load asynchronously, so this polls until the view exists, has an adapter and has at
        // least one row. A list that stays empty keeps the wait going.
        TestBackend.waitFor(() -> {
            ListView list = (ListView) activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = (ListView) activity.findViewById(id);
        // Gives the list an exact 720 by 4000 px size and lays it out so that it builds its row
        // views, which the later clicks and child lookups depend on.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    /**
     * Reads every adapter item, not only the laid-out rows, in adapter order, so assertions check
     * order as well as content. Each item must be a PelvobexEffect or the cast throws.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((PelvobexEffect) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Routing to the list shows a progress spinner at once. The spinner is gone once rows arrive.
     * The tutorial overlay shows until tapped, and each tab button re-filters the list.
     */
    @Test
    public void effectsListShowsEachTabAndItsTutorialUntilTapped() throws Exception {
        PelvobexCore.getInstance(activity).getRouter().routeTo(EffectsListFragment.TAG, new Bundle());
        // Taken straight after routeTo and before any wait, so the latest dialog is the spinner
        // shown synchronously by the route.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof MyCustomProgressDialog && spinner.isShowing());
        ListView list = listOf(activity, pelvobex.com.effectssdk.R.id.effects_gridview);
        assertFalse(spinner.isShowing());
        ImageView tutorial = (ImageView) activity.findViewById(R.id.tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());

        activity.findViewById(R.id.new_button).performClick();
        // The same list reference from listOf is reused for every tab, so each tab must refresh
        // this ListView. hearts_pop and stars_spin appear under both new and top, in different
        // positions.
        assertEquals(List.of("snow_storm", "stars_glow", "stars_spin", "hearts_pop", "clip_fire"), names(list));
        activity.findViewById(R.id.top_button).performClick();
        assertEquals(List.of("stars_fall", "hearts_rain", "snow_flakes", "hearts_pop", "stars_spin"), names(list));
        activity.findViewById(R.id.all_button).performClick();
        assertEquals(9, list.getAdapter().getCount());
    }

    @Test
    public void detailsShowTheDescriptionAndAlsoLikeLinksBackToTheList() throws Exception {
        // Effect 201 comes from the local manager, so it is already on the device. It is handed to
        // the details screen serialized under the details key.
        PelvobexEffect fx = EffectsSDK.getInstance(activity).getLocalEffectsManager().getFxById(201);
        Bundle args = new Bundle();
        args.putSerializable(EffectDetailsFragment.intentKeys.EFFECT_SERIALIZABLE_OBJ_KEY, fx);
        PelvobexCore.getInstance(activity).getRouter().routeTo(EffectDetailsFragment.TAG, args);
        final TextView description = (TextView) activity.findViewById(R.id.effectDescription);
        // The description is filled in asynchronously, so the test waits for non-empty text before
        // comparing it.
        TestBackend.waitFor(() -> description.getText().length() > 0);
        assertEquals("Stars Fall: an animated effect laid over your picture.", description.getText().toString());
        android.view.ViewGroup links = (android.view.ViewGroup) activity.findViewById(R.id.alsoLikeTextViewsContainer);
        // Two also-like links. The first one's text carries a trailing comma as its separator.
        assertEquals(2, links.getChildCount());
        assertEquals("Stars Spin,", ((TextView) links.getChildAt(0)).getText().toString());

        // Tapping the second link routes to the effects list, with that link's effect
        // (snow_flakes) in its arguments under the open-at key.
        links.getChildAt(1).performClick();
        assertTrue(shown() instanceof EffectsListFragment);
        assertEquals("snow_flakes", ((PelvobexEffect) shown().getArguments()
                .getSerializable(EffectsListFragment.intentKeys.OPEN_LIST_AT_FX_SERIALIZABLE_KEY)).getName());
        // the list opened at a link still switches to another filter
        ListView list = listOf(activity, pelvobex.com.effectssdk.R.id.effects_gridview);
        // A list opened at an effect still applies the top filter, giving the same order as in the
        // first test.
        activity.findViewById(R.id.top_button).performClick();
        assertEquals(List.of("stars_fall", "hearts_rain", "snow_flakes", "hearts_pop", "stars_spin"), names(list));
    }

    @Test
    public void getInspiredShowsItsListAndImageGrid() throws Exception {
        // Route to the get-inspired screen, which lists nine entries.
        PelvobexCore.getInstance(activity).getRouter().routeTo(GetInspiredListFragment.TAG, new Bundle());
        ListView list = listOf(activity, R.id.get_inspired_gridview);
        assertEquals(9, list.getAdapter().getCount());
        // Row 0 is built through the adapter with no view to recycle. Its display name must not be
        // empty.
        View row = list.getAdapter().getView(0, null, list);
        assertFalse(((TextView) row.findViewById(R.id.getDisplayName)).getText().toString().isEmpty());

        // Clicking position 0 opens the image grid fragment, whose grid holds four images.
        list.performItemClick(row, 0, 0);
        assertTrue(shown() instanceof GetInspiredFxImagesFragment);
        assertEquals(4, ((GridView) activity.findViewById(R.id.gridView2)).getAdapter().getCount());
    }

    @Test
    public void withNoConnectionTheListShowsTheNoConnectionDialog() {
        // A null active network makes the shadowed ConnectivityManager report no connection. The
        // list screen then shows the alert synchronously, so no wait is needed.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        PelvobexCore.getInstance(activity).getRouter().routeTo(EffectsListFragment.TAG, new Bundle());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No connection. Check your network and try again.",
                ((PelvobexAlertDialog) ShadowDialog.getLatestDialog()).getTextMessage().toString());
    }

    @Test
    public void sdkCallsWithNoScreen() throws Exception {
        // The manager is bound to the logged-in user. Each callback stores its result in a
        // one-element array, because a lambda can only capture effectively final locals.
        EffectsManager manager = EffectsSDK.getInstance(activity).getEffectsManager(PelvobexCore.getInstance(activity).getAuthenticationManager().getUserLogged());
        final GetStartingSetList[] startingSet = new GetStartingSetList[1];
        manager.loadStartingSet(list -> startingSet[0] = list);
        TestBackend.waitFor(() -> startingSet[0] != null);
        // The starting set from the backend has two effects.
        assertEquals(2, startingSet[0].getPelvobexEffects().size());

        final boolean[] synched = new boolean[1];
        // The local installed cache is sent to the synch endpoint. Its recorded onDevice field
        // must name both installed ids, 101 and 201, as quoted strings.
        manager.synchRemoteUserFxsLibrary(EffectsSDK.getInstance(activity).getLocalEffectsManager().getLocalInstalledFxsCache(), r -> synched[0] = true);
        TestBackend.waitFor(() -> synched[0]);
        String onDevice = backend.getReceived("pelvobex/fx/synch_fx_list.json").get(0).get("onDevice").getAsString();
        assertTrue(onDevice.contains("\"101\"") && onDevice.contains("\"201\""));

        // a call the server refuses hides the spinner it showed, whatever the caller's listener does
        final boolean[] refused = new boolean[1];
        // Id 999 is unknown to the server. The spinner is checked right after the call, so it is
        // shown synchronously, and checked again once the bad-response listener has fired.
        manager.setOnBadResponseListener(response -> refused[0] = true);
        GetEffectDetailsRequest unknown = new GetEffectDetailsRequest(PelvobexCore.getInstance(activity).getAuthenticationManager().getUserLogged());
        unknown.setEffectId("999");
        manager.loadEffectDetails(unknown, details -> { });
        assertTrue(PelvobexCore.getProgressDialog(activity).isShowing());
        TestBackend.waitFor(() -> refused[0]);
        assertFalse(PelvobexCore.getProgressDialog(activity).isShowing());

        // The first-open flag is set to false, then resetInstallationData brings it back to true.
        EffectsSDK.getInstance(activity).getEffectsSettings().setFirstFxsListOpen(false);
        EffectsSDK.getInstance(activity).resetInstallationData();
        assertTrue(EffectsSDK.getInstance(activity).getEffectsSettings().isFirstFxsListOpen());
    }
}
