/*
 * Starts the app through TestBackend.startApp, which waits until bundled effects 101, 102 and 201
 * are installed. It then checks that 101 and 201 each have 175 unpacked frames and an icon in
 * their unpacked folder.
 */
package pelvobex.com.effectssdk;


import com.pelvobex.app.PelvobexSocialActivity;
import com.pelvobex.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J3: the bundled effects, installed at the first start (one test, one application). */
@RunWith(RobolectricTestRunner.class)
public class BundledEffectsJobTest {

    private PelvobexSocialActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestBackend.startApp();
    }

    @Test
    public void bundledEffectsAreInstalledAtFirstStart() {
        // Effect 102 is covered only by startApp's wait; its files are not checked here.
        for (long id : new long[]{101, 201}) {
            PelvobexEffect fx = EffectsSDK.getInstance(activity).getLocalEffectsManager().getFxById(id);
            // The frames folder must list exactly 175 entries.
            assertEquals(175, fx.getUnpackagedLocalFramesDir(activity).list().length);
            assertTrue(new File(fx.getUnpackagedLocalDestinationFile(activity), fx.getLocalIconName()).exists());
        }
    }
}
