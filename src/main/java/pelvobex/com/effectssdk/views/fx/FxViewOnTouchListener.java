package pelvobex.com.effectssdk.views.fx;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import de.greenrobot.event.EventBus;
import pelvobex.com.effectssdk.events.FxImageViewTouchedEvent;

/**
 * Moves (one finger), pinches and rotates (two fingers) an effect view. The view's size, margins
 * and rotation change, so that they can be read back when the lumy is made; its image matrix
 * follows the size. The size stays within the view's allowed maximum.
 */
public class FxViewOnTouchListener implements View.OnTouchListener {

    private static final int MIN_WIDTH_PX = 48;

    private final FxImageView view;
    private final Matrix baseMatrix;
    private final float baseWidth;

    private float startRawX;
    private float startRawY;
    private int startLeft;
    private int startTop;
    private float startDistance;
    private float startAngle;
    private int startWidth;
    private float startRotation;
    private boolean pinching;

    public FxViewOnTouchListener(FxImageView view, Matrix matrix) {
        this.view = view;
        this.baseMatrix = new Matrix(matrix);
        this.baseWidth = view.getLayoutParams().width;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                startMove(event, params);
                EventBus.getDefault().post(new FxImageViewTouchedEvent(view.getPelvobexEffect()));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    startDistance = distance(event);
                    startAngle = angle(event) + view.getRotation();
                    startWidth = params.width;
                    startRotation = view.getRotation();
                    startLeft = params.leftMargin;
                    startTop = params.topMargin;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2 && startDistance > 0) {
                    int width = scaledWidth(startWidth, distance(event) / startDistance, view.getMaxScalingAllowedWidth());
                    // the view keeps its centre while it grows or shrinks
                    params.leftMargin = startLeft - (width - startWidth) / 2;
                    params.topMargin = startTop - (width - startWidth) / 2;
                    params.width = width;
                    params.height = width;
                    Matrix matrix = new Matrix(baseMatrix);
                    matrix.postScale(width / baseWidth, width / baseWidth);
                    view.setImageMatrix(matrix);
                    view.setRotation(startRotation + angle(event) + view.getRotation() - startAngle);
                    view.setLayoutParams(params);
                } else if (!pinching) {
                    params.leftMargin = startLeft + Math.round(event.getRawX() - startRawX);
                    params.topMargin = startTop + Math.round(event.getRawY() - startRawY);
                    view.setLayoutParams(params);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return true;
    }

    private void startMove(MotionEvent event, FrameLayout.LayoutParams params) {
        startRawX = event.getRawX();
        startRawY = event.getRawY();
        startLeft = params.leftMargin;
        startTop = params.topMargin;
    }

    /** The new width for a pinch of the given factor, within the minimum and the maximum. */
    private static int scaledWidth(int startWidth, float factor, int maxWidth) {
        int width = Math.round(startWidth * factor);
        if (maxWidth > 0) {
            width = Math.min(width, maxWidth);
        }
        return Math.max(width, MIN_WIDTH_PX);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    /** The angle, in degrees, of the line from the first finger to the second, in the view's own (rotated) frame. */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
