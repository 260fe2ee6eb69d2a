package pelvobex.com.effectssdk.views.fx;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The touch listener's arithmetic: a pinch's width within its bounds, a rotation's angle. */
@RunWith(RobolectricTestRunner.class)
public class FxViewOnTouchListenerTest {

    @Test
    public void aPinchScalesWithinTheMinimumAndTheMaximum() {
        assertEquals(300, FxViewOnTouchListener.scaledWidth(200, 1.5f, 500));
        assertEquals(500, FxViewOnTouchListener.scaledWidth(200, 4f, 500));
        assertEquals(48, FxViewOnTouchListener.scaledWidth(200, 0.1f, 500));
        assertEquals(800, FxViewOnTouchListener.scaledWidth(200, 4f, 0));
    }

    @Test
    public void theAngleIsThatOfTheLineBetweenTheFingers() {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = 0;
        coords[1].y = 100;
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        assertEquals(90f, FxViewOnTouchListener.angle(event), 0.01f);
    }
}
