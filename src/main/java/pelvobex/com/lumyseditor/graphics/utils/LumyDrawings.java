/*
 * Maps screen pixels of the square editing area to a 640 by 640 output space and computes where a
 * rotated effect lands. The area is taken as a square whose side is the display's pixel width, so
 * the scale and both the x and y positions are divided by that width. FromDefaultDimensAdapter
 * keeps the Activity and reads the display width again on each call. Its rotation helper turns the
 * four corners of a box around the box centre to find the top-left of the resulting bounding box.
 */
package pelvobex.com.lumyseditor.graphics.utils;

import android.app.Activity;
import android.graphics.PointF;

import com.ealib.utils.DisplayUtils;
import com.ealib.utils.Size;
import com.ealib.utils.strings.StringTemplate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LumyDrawings {

	static Logger logger = LoggerFactory.getLogger(LumyDrawings.class);

	public static class LumyArea {

		/**
		 * Height is set to the width, so the area is square whatever the display height.
		 */
		public static Size defaultDimens(final Activity activity) {
			final int displayPxWidth = DisplayUtils.getDisplayPxWidth(activity);
			return new Size(displayPxWidth, displayPxWidth);
		}

		public static FromDefaultDimensAdapter fromDefaultDimens(final Activity activity) {
			return new FromDefaultDimensAdapter(activity);
		}

		public static class FromDefaultDimensAdapter {

			private final Activity activity;

			public FromDefaultDimensAdapter(Activity activity) {
				this.activity = activity;
			}
			//640 X 640 ratio
			public float getScaleFactor(final Size scaledSize) {
				final Size defaultSize = defaultDimens(this.activity);
				float sf = ((float) scaledSize.getWidth() / defaultSize.getWidth());
				return sf;
			}

			public int getXposition(final int leftMarginOnDisplay) {
				int displayPxWidth = DisplayUtils.getDisplayPxWidth(activity);
				return (int) (640.0f * leftMarginOnDisplay / displayPxWidth);
			}

			private float getDimRatioFromDefault(final Activity activity) {
				int displayPxWidth = DisplayUtils.getDisplayPxWidth(activity);
				return  displayPxWidth/640.0f;
			}

			/**
			 * Divides by the display width, not the height, because the area is square: a 100 px
			 * top margin on a 1080 px display maps to 640*100/1080, truncated to 59.
			 */
			public int getYposition(final int topMarginOnDisplay) {
				int displayPxWidth = DisplayUtils.getDisplayPxWidth(activity);
				return (int) (640.0f * topMarginOnDisplay / displayPxWidth);
			}

			// top-left of the bounding box of the view rotated around its center
			 public PointF getFxViewRotatedNewTopLeftPoint(final float rotationRadians, final PointF fxImageViewTopLeftPoint, int imgPixWidth, int imgPixHeight) {
				final PointF pivotPoint = new PointF();
				float cx = fxImageViewTopLeftPoint.x + imgPixWidth/2.0f;
				float cy = fxImageViewTopLeftPoint.y + imgPixHeight/2.0f;
				pivotPoint.set(cx, cy);
				final PointF topRightPoint = new PointF();
				topRightPoint.set(fxImageViewTopLeftPoint.x + imgPixWidth, fxImageViewTopLeftPoint.y);
				final PointF bottomLeftPoint = new PointF();
				bottomLeftPoint.set(fxImageViewTopLeftPoint.x, fxImageViewTopLeftPoint.y + imgPixHeight);
				final PointF bottomRightPoint = new PointF();
				bottomRightPoint.set(fxImageViewTopLeftPoint.x + imgPixWidth, fxImageViewTopLeftPoint.y + imgPixHeight);
				final PointF rotatedTopLeftPoint = getPointRotatedCoordinates("TOP_LEFT", fxImageViewTopLeftPoint, rotationRadians, fxImageViewTopLeftPoint, pivotPoint);
				final PointF rotatedtopRightPoint = getPointRotatedCoordinates("TOP_RIGHT", fxImageViewTopLeftPoint, rotationRadians, topRightPoint, pivotPoint);
				final PointF rotatedbottomLeftPoint = getPointRotatedCoordinates("BOTTOM_LEFT", fxImageViewTopLeftPoint, rotationRadians, bottomLeftPoint, pivotPoint);
				final PointF rotatedbottomRightPoint = getPointRotatedCoordinates("BOTTOM_RIGHT", fxImageViewTopLeftPoint, rotationRadians, bottomRightPoint, pivotPoint);

				final Float[] coordinatesXaxys = {rotatedTopLeftPoint.x, rotatedtopRightPoint.x, rotatedbottomLeftPoint.x, rotatedbottomRightPoint.x};
				final Float[] coordinatesYaxys ={rotatedTopLeftPoint.y,rotatedtopRightPoint.y, rotatedbottomLeftPoint.y, rotatedbottomRightPoint.y};
				final List<Float> coordinatesXaxysList = Arrays.asList(coordinatesXaxys);
				final List<Float> coordinatesYaxysList = Arrays.asList(coordinatesYaxys);
				// The minima of x and of y are taken separately, so the result is the bounding box
				// corner, which after a rotation is usually not one of the rotated corners.
				final Float minX = Collections.min(coordinatesXaxysList );
				final Float minY = Collections.min(coordinatesYaxysList );
				final PointF rotatedTopLeft = new PointF();
				rotatedTopLeft.set(minX, minY);
				return rotatedTopLeft;
			}

			/**
			 * POINT_TAG and fxImageViewTopLeftPoint are used only in the debug log line.
			 */
			private PointF getPointRotatedCoordinates(final String POINT_TAG, final PointF fxImageViewTopLeftPoint, final float rotationRadians, final PointF point, final PointF pivotPoint) {

				final float theta = rotationRadians;

				final float xToOriginVector = point.x - pivotPoint.x;
				final float yToOriginVector = point.y - pivotPoint.y;

				// The offset from the pivot is rotated by theta and shifted back by the pivot; in
				// these y-down screen coordinates a positive angle turns clockwise.
				final float rotatedX = (float) (xToOriginVector * Math.cos(theta) - yToOriginVector * Math.sin(theta)) + pivotPoint.x;
				final float rotatedY = (float) (xToOriginVector * Math.sin(theta) + yToOriginVector * Math.cos(theta)) + pivotPoint.y;

				final PointF rotatedPoint = new PointF();
				rotatedPoint.set(rotatedX, rotatedY);
				logger.debug(StringTemplate.template("debug " + POINT_TAG + " rotation_calc => {theta: %s, cx: %s, cy: %s, tlx: %s, tly: %s, px: %s, py: %s, xToOriginVector: %s, yToOriginVector: %s, rotatedX: %s, rotatedY: %s}")
						.args(theta, pivotPoint.x, pivotPoint.y, fxImageViewTopLeftPoint.x, fxImageViewTopLeftPoint.y, point.x, point.y, xToOriginVector, yToOriginVector, rotatedX, rotatedY).message());
				return rotatedPoint;
			}
		}

	}

}
