package com.pelvobex.app;

import android.app.Fragment;
import android.content.Intent;
import android.widget.Button;

import com.pelvobex.app.frags.MyLumysFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PelvobexSocialActivityTest {

    public static class RequestedFragment extends Fragment {
    }

    @Test
    public void startsOnMyLumysWithItsWaysIn() {
        PelvobexSocialActivity activity = Robolectric.buildActivity(PelvobexSocialActivity.class).setup().get();
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(shown instanceof MyLumysFragment);
        assertEquals("New photo lumy", ((Button) activity.findViewById(R.id.newPhotoLumyButton)).getText().toString());
        assertNotNull(activity.findViewById(R.id.newLiveLumyButton));
        assertNotNull(activity.findViewById(R.id.getInspiredButton));
    }

    @Test
    public void requestedFragmentExtraOpensThatClassWithArguments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PelvobexSocialActivity.class)
                .putExtra("REQUESTED_FRAGMENT", RequestedFragment.class.getName())
                .putExtra("OUT_PARSE", true);
        PelvobexSocialActivity activity = Robolectric.buildActivity(PelvobexSocialActivity.class, intent).setup().get();
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(shown instanceof RequestedFragment);
        assertNotNull(shown.getArguments());
        assertTrue(activity.getIntent().getBooleanExtra("OUT_PARSE", false));
    }
}
