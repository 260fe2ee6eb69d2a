/*
 * Checks two editor rules by calling the code directly, with no screen flow. First, routing a
 * picture whose width or height is under 640 fails with an assertion error that carries a fixed
 * message. Second, the static-sequence pick strategies hand out a category's effects in list order
 * and wrap back to the first. The session variant is fed the last picked effect through its
 * supplier, and the test updates that supplier after each pick.
 */
package pelvobex.com.lumyseditor.frags;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pelvobex.com.effectssdk.frags.catgallery.FxCategoryGalleryItemWrapper;
import pelvobex.com.effectssdk.frags.catgallery.pick.SessionStaticSequenceFxPickStrategy;
import pelvobex.com.effectssdk.frags.catgallery.pick.StaticSequenceFxPickStrategy;
import pelvobex.com.effectssdk.models.PelvobexEffect;
import pelvobex.com.lumyseditor.EditorRoutingUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The editor's rules: the pictures it refuses, and the order a category's effects come in. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    @Test
    public void aPictureWithASideUnder640IsRefused() throws Exception {
        EditorTesting app = new EditorTesting();
        // Each pair puts 639, one below the limit, on a different side, so both the width check
        // and the height check are reached.
        for (int[] size : new int[][]{{639, 1280}, {1280, 639}}) {
            try {
                EditorRoutingUtils.routeOnFragment(app.activity, "/p.png", size[0], size[1]);
                // fail throws an AssertionError too, so the catch below takes it; its message
                // differs from the expected one, so the test still fails if routing returns
                // normally.
                fail("a side under 640 is refused");
            } catch (AssertionError expected) {
                assertEquals("lumy-image-input min dimension for editing process cannot be < 640", expected.getMessage());
            }
        }
    }

    @Test
    public void aCategoryGivesItsEffectsInTurnAndWrapsAround() {
        // Gson builds the effects from JSON, so each one carries only its effectId.
        List<PelvobexEffect> effects = List.of(new Gson().fromJson("[{\"effectId\":1},{\"effectId\":2},{\"effectId\":3}]", PelvobexEffect[].class));
        FxCategoryGalleryItemWrapper category = new FxCategoryGalleryItemWrapper();
        category.setLocalAvailableEffects(effects);
        // The supplier returns null, so this strategy has no last effect to go on; five picks over
        // three effects show the wrap as 1, 2, 3 and then 1, 2.
        StaticSequenceFxPickStrategy strategy = new StaticSequenceFxPickStrategy(() -> null);
        long[] picked = new long[5];
        for (int i = 0; i < picked.length; i++) {
            picked[i] = strategy.pickFx(category).getEffectId();
        }
        assertEquals("[1, 2, 3, 1, 2]", java.util.Arrays.toString(picked));

        // the session's turn, taken to the third effect, starts a shorter category from its first
        final PelvobexEffect[] last = new PelvobexEffect[1];
        // The supplier reads last[0], which the loop sets after each pick, so the strategy sees
        // its own previous choice. Three picks leave effect 3 as the last one. The shorter
        // category holds only effect 4, so the next pick there must start from its first, 4.
        SessionStaticSequenceFxPickStrategy session = new SessionStaticSequenceFxPickStrategy(() -> last[0]);
        for (int i = 0; i < 3; i++) {
            last[0] = session.pickFx(category);
        }
        FxCategoryGalleryItemWrapper shorter = new FxCategoryGalleryItemWrapper();
        shorter.setLocalAvailableEffects(List.of(new Gson().fromJson("{\"effectId\":4}", PelvobexEffect.class)));
        assertEquals(4L, (long) session.pickFx(shorter).getEffectId());
    }
}
