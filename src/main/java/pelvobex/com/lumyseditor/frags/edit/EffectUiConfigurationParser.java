/*
 * Turns the on-screen placement of an effect view into an FfmpegFxConfig expressed in a 640 by 640
 * pixel space. It reads the view's size, margins, alpha and rotation, then scales size and margins
 * by the display width through LumyDrawings. It converts the rotation to radians and replaces the
 * top-left point with the top-left of the rotated view's bounding box.
 */
package pelvobex.com.lumyseditor.frags.edit;

import android.app.Activity;
import android.graphics.PointF;

import com.ealib.utils.Size;
import com.ealib.utils.strings.StringTemplate;
import com.ealib.view.ViewUtils;

import pelvobex.com.effectssdk.views.fx.FxImageView;
import pelvobex.com.effectssdk.views.fx.IFxAnimationViewWrapper;
import pelvobex.com.lumyseditor.graphics.utils.LumyDrawings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EffectUiConfigurationParser {

	static Logger logger = LoggerFactory.getLogger(EffectUiConfigurationParser.class);

	public static FfmpegFxConfig parseFfmpegFxConfig(final Activity activity, final IFxAnimationViewWrapper fxAnimationViewWrapper) {
		//EFFECT ui configuration
		final FxImageView animationView = fxAnimationViewWrapper.getView();
		int effectWidth = ViewUtils.getWidth(animationView);
		int effectHeight = ViewUtils.getHeight(animationView);
		int effectMarginTop = ViewUtils.getMarginTop(animationView);
		int effectMarginLeft = ViewUtils.getMarginLeft(animationView);
		Size effectDimensions = new Size(effectWidth, effectHeight);
		float effectAlpha = animationView.getAlpha();
		//PARSING...
		//---------------------------------------------
		//get ratio mapping
		float scaleFactor = LumyDrawings.LumyArea.fromDefaultDimens(activity).getScaleFactor(effectDimensions);

		// Margins map into the 640 space and are truncated: a 270 px left margin on a 1080 px
		// display gives 640*270/1080 = 160.
		int translate_x = LumyDrawings.LumyArea.fromDefaultDimens(activity).getXposition(effectMarginLeft);
		int translate_y = LumyDrawings.LumyArea.fromDefaultDimens(activity).getYposition(effectMarginTop);
		float rotateAngle = animationView.getRotation(); //0-359.9999
		final float rotateRadians = (float) (rotateAngle * (Math.PI / 180)); //(0-359.9999) to radians

		final PointF fxImageViewTopLeftPoint = new PointF();
		fxImageViewTopLeftPoint.set(translate_x, translate_y);
		// The effect's base size in output pixels, so with scaleFactor 0.5 the effect spans 320 by
		// 320.
		final int lumyPixWidth = 640;
		final int lumyPixHeight = 640;

		final int lumyFx_pixel_width = (int) (lumyPixWidth * scaleFactor);
		// Truncated to whole pixels before the rotation step, so the bounding box is computed from
		// the truncated size.
		final int lumyFx_pixel_height = (int) (lumyPixHeight * scaleFactor);
		// recalculate the top-left point based on rotation
		final PointF rotatedFxImageViewTopLeftPoint = LumyDrawings.LumyArea.fromDefaultDimens(activity).getFxViewRotatedNewTopLeftPoint(
				rotateRadians,
				fxImageViewTopLeftPoint,
				lumyFx_pixel_width,
				lumyFx_pixel_height);

		logger.debug(StringTemplate.template("debug parseFfmpegFxConfig >> {rotation: %s, scaleFactor: %s, originalLeft: %s originalTop: %s, rotatedLeft: %s, rotatedTop: %s}")
		 .args(rotateAngle, scaleFactor, fxImageViewTopLeftPoint.x, fxImageViewTopLeftPoint.y , rotatedFxImageViewTopLeftPoint.x ,rotatedFxImageViewTopLeftPoint.y ).message());
		// Argument order follows the constructor: x, y, scale, then rotation before alpha.
		FfmpegFxConfig ffmpegFxConfig = new FfmpegFxConfig(rotatedFxImageViewTopLeftPoint.x, rotatedFxImageViewTopLeftPoint.y, scaleFactor, rotateRadians,effectAlpha);
		return ffmpegFxConfig;
	}

}
