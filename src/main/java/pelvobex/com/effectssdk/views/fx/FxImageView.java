/*
 * Builds a square, display-wide image view for one PelvobexEffect. The constructor sizes the view,
 * picks a border drawable and sets a tag from a tag strategy. It then decodes frame 0 and computes
 * a matrix that fits that frame into the square, and hands the matrix to an FxViewOnTouchListener.
 * getMaxScalingAllowedWidth gives a width limit derived from the starting width.
 */
package pelvobex.com.effectssdk.views.fx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ealib.utils.DisplayUtils;
import com.ealib.utils.strings.StringTemplate;

import java.io.IOException;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An specialized view that host the Fx-animation triggered by PelvobexEffect, the
 * imageView contains a touch listener for resizing and zooming the
 * Fx-animation.
 *
 * @see {@link PelvobexEffect}
 */
public class FxImageView extends ImageView {

    /**
     * Multiplies initialFxWidth in getMaxScalingAllowedWidth, so a 1080 px start width gives a
     * limit of 2700 px.
     */
    public static final float MAX_SCALE_FACTOR = 2.5f;
    static Logger logger = LoggerFactory.getLogger(FxImageView.class);
    private PelvobexEffect pelvobexEffect; // the fx
    private FxViewTagStrategy fxViewTagStrategy = new DefaultFxIdTagStrategy();
    /**
     * Width in px that the first frame is fitted against, equal to the display width; it is set
     * once by initializeBitmapAndImageSizes and stays 0 if that method fails.
     */
    private int initialFxWidth;

    public PelvobexEffect getPelvobexEffect() {
        return pelvobexEffect;
    }

    /**
     * @param activity required for get the context
     * @param effect   the pelvobex effect to animate
     */
    public FxImageView(Activity activity, PelvobexEffect effect, FxViewTagStrategy fxViewTagStrategyParam, boolean liveLumy) {
        super(activity);
        pelvobexEffect = effect;
        setLayoutParams(buildLayoutParams(activity));
        // The MATRIX scale type makes the view draw with the matrix passed to setImageMatrix,
        // which initializeBitmapAndImageSizes relies on.
        setScaleType(ScaleType.MATRIX);
        if(effect.getUsability() != null && effect.getUsability().isPhoto() && !liveLumy) {
            setBackground(activity.getResources().getDrawable(R.drawable.fxview_border_selector));
        }
        if (liveLumy) {
            setBackground(activity.getResources().getDrawable(R.drawable.fxview_border_selector_livelumy));
        } else {
            setBackground(activity.getResources().getDrawable(R.drawable.fxview_border_selector));
        }
        // The tag is the caller's strategy result when one is given, otherwise the default
        // strategy's result, which is the effect id as text.
        if (fxViewTagStrategyParam != null) {
            setTag(fxViewTagStrategyParam.getTag(effect));
        } else {
            setTag(fxViewTagStrategy.getTag(effect));
            this.fxViewTagStrategy = fxViewTagStrategyParam;
        }

        // If frame 0 can't be read, the error is logged and the view is left without an image or a
        // touch listener.
        try {
            Matrix matrix = initializeBitmapAndImageSizes(activity, effect);
            setOnTouchListener(new FxViewOnTouchListener(this, matrix));
        } catch (IOException e) {
            logger.error("Error on create FxImageView", e);
        }
    }

    @NonNull
    private Matrix initializeBitmapAndImageSizes(Activity activity, PelvobexEffect effect) throws IOException {
        final int MATRIX_SCALE_FIX = 0;
        Bitmap firstFrameBitmap = effect.getBitmapAtIndex(activity, 0);
        int width = firstFrameBitmap.getWidth();
        int height = firstFrameBitmap.getHeight();
        // The target box is the display width on both sides, matching the square layout params.
        int newWidth = DisplayUtils.getDisplayPxWidth(activity) + MATRIX_SCALE_FIX;
        int newHeight = newWidth; // square view
        float scaleW = ((float) newWidth) / width;
        float scaleH = ((float) newHeight) / height;
        // Taking the smaller factor keeps the whole frame inside the square: a 540x360 frame on a
        // 1080 px display gives 2.0 and 3.0, so 2.0 is used and the frame is drawn at 1080x720.
        float scaleF = scaleW <= scaleH ? scaleW : scaleH; // choose the minimal scale factor

        Matrix matrix = new Matrix();
        matrix.postScale(scaleF, scaleF);

        this.setImageDrawable(new BitmapDrawable(activity.getResources(), firstFrameBitmap));
        this.setImageMatrix(matrix);
        logger.debug(StringTemplate.template("FxImageView Bitmap/Matrix debug => {width: %s, newWidth: %s, scaleF: %s}").args(width, newWidth, scaleF).message());
        initialFxWidth = newWidth;
        // This is the same matrix object that was passed to setImageMatrix, so the touch listener
        // starts from the fitted scale.
        return matrix;
    }

    public int getMaxScalingAllowedWidth() {
        return (int) (initialFxWidth * MAX_SCALE_FACTOR);
    }

    /** Provides params where it is fully visible on the screen */
    private ViewGroup.LayoutParams buildLayoutParams(Activity activity) {
        int displayPxWidth = DisplayUtils.getDisplayPxWidth(activity);
        // FrameLayout params with width and height both set to the display width in px, which
        // gives a square view.
        return new FrameLayout.LayoutParams(displayPxWidth, displayPxWidth);
    }

    /** Provides the required Tag for hosts fxViewId */
    public static interface FxViewTagStrategy {
        public Object getTag(PelvobexEffect effect);
    }

    public static class DefaultFxIdTagStrategy implements FxViewTagStrategy {
        @Override
        public Object getTag(PelvobexEffect effect) {
            // An effect id of 42 gives the tag "42".
            return "" + effect.getEffectId();
        }
    }
}
