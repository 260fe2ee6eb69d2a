package pelvobex.com.effectssdk.views.opacity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ealib.utils.DisplayUtils;
import com.ealib.utils.strings.StringTemplate;
import com.ealib.view.DisplayDinamicDimens;

import de.greenrobot.event.EventBus;

import pelvobex.com.effectssdk.events.OpacitySetEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see DisplayUtils
 * Implements an OnTouchListener on control view properly for opacity level
 * changing of the UI editor preview model.
 * <p/>
 * Some functional notes of the current control UI:
 * the SeekBar assembly to change opacity is implemented as two views placed in a relativeLayout
 * like in the example:
 * <br>
 * <br>
 * <br>relativeLayout:
 * <br>--opacityLevelControlView: below --> a custom background to be clearly visible
 * <br>--opacityLevelBarUI_View: above --> the red single line representing the circle to move on seekBar.
 * <br>                          So, is just a UI view without background and its background come from
 * <br>                          the upper custom layout that moving follow the user touch.
 */
public class OpacityControlOnTouchListener implements View.OnTouchListener {
    static Logger logger = LoggerFactory.getLogger(OpacityControlOnTouchListener.class);

    /**
     * The % point of move to define the reach of the right max opacity level to save on event
     */
    private static final float GO_TO_MAX_OPACITY = 0.93f;
    /**
     * The % point of move to define the reach of the left min opacity level to save on event
     */
    private static final float GO_TO_MIN_OPACITY = 0.07f;

    private Activity activity;
    private ViewGroup opacityLevelControlView;
    private ViewGroup opacityLevelBarUI_View;

    public OpacityControlOnTouchListener(Activity activity, ViewGroup opacityLevelControlView, ViewGroup opacityLevelBarUI_View) {
        this.activity = activity;
        this.opacityLevelControlView = opacityLevelControlView;
        this.opacityLevelBarUI_View = opacityLevelBarUI_View;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // event.getX() is relative to the touched view, but the width factor divides by the
        // display width. The percentage is only right while this control spans the full display
        // width.
        float event_x = event.getX();
        float viewWidthPercent = getPrevisionOfViewWidthFactor(event_x);

        // Exact float equality works because getPrevisionOfViewWidthFactor snaps values to exactly
        // 1f or 0f. Any value in between is passed on unchanged.
        if (viewWidthPercent == 1f) {
            // The completely reach of the opacity to the right max side, so
            // set maximum value to this line view
            DisplayDinamicDimens.adapter(activity).onView(opacityLevelBarUI_View).width(DisplayUtils.getDisplayPxWidth(activity));
        } else if (viewWidthPercent == 0f) {
            // The completely reach of the opacity to the left min side, so
            // set minimum value to this line view
            DisplayDinamicDimens.adapter(activity).onView(opacityLevelBarUI_View).width(0);
        } else {
            // Between the snap zones the bar width follows the touch x in pixels, truncated to
            // int.
            DisplayDinamicDimens.adapter(activity).onView(opacityLevelBarUI_View).width((int)event_x);
        }

        logger.debug(StringTemplate.template("onTouch event >> {event_x: %s, viewWidthPercent: %s}").args(event_x, viewWidthPercent).message());

        OpacitySetEvent opacitySetEvent = new OpacitySetEvent();
        // The alpha level is always within 0 to 1. A touch left of the view gives a negative
        // factor that snaps to 0, and one past the display edge snaps to 1.
        opacitySetEvent.setAlphaLevel(viewWidthPercent);
        EventBus.getDefault().post(opacitySetEvent);

        // Returning true consumes the gesture, so further MOVE events keep arriving here.
        return true;
    }

    /**
     * Do a predict of the current float value of the view width.
     * <p/>
     * This to anticipate the view width situation.
     * <br>Warning! the function does not provide retrieve the REAL view width,
     * instead we calculate that.
     *
     * @param event_x the x-axis position of the current touch event
     * @see OpacityControlOnTouchListener#GO_TO_MAX_OPACITY
     * @see OpacityControlOnTouchListener#GO_TO_MIN_OPACITY
     */
    private float getPrevisionOfViewWidthFactor(float event_x) {
        float viewWidthFactor;

        // For example, on a 1080 px display, x = 540 gives 0.5, x = 1010 gives 0.935 (snaps to 1),
        // and x = 70 gives 0.065 (snaps to 0).
        viewWidthFactor = event_x / DisplayUtils.getDisplayPxWidth(activity);

        // The outer 7% on each side snaps to the extreme, so users can reach full or zero opacity
        // without hitting the exact edge.
        if (viewWidthFactor >= GO_TO_MAX_OPACITY) {
            viewWidthFactor = 1.0f;
        } else if (viewWidthFactor <= GO_TO_MIN_OPACITY) {
            viewWidthFactor = 0f;
        }

        return viewWidthFactor;
    }
}
