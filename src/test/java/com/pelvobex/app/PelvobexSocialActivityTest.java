/*
 * Checks that a plain start of the main activity, with no extras, puts MyLumysFragment in the main
 * container and lays out its three entry buttons.
 */
package com.pelvobex.app;

import android.app.Fragment;
import android.widget.Button;

import com.pelvobex.app.frags.MyLumysFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PelvobexSocialActivityTest {

    @Test
    public void startsOnMyLumysWithItsWaysIn() {
        PelvobexSocialActivity activity = Robolectric.buildActivity(PelvobexSocialActivity.class).setup().get();
        // The fragment found by container id is whichever one currently occupies mainContainer
        // after setup.
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(shown instanceof MyLumysFragment);
        // The label is compared as literal text, so it checks the default-locale string resource.
        assertEquals("New photo lumy", ((Button) activity.findViewById(R.id.newPhotoLumyButton)).getText().toString());
        assertNotNull(activity.findViewById(R.id.newLiveLumyButton));
        assertNotNull(activity.findViewById(R.id.getInspiredButton));
    }
}
