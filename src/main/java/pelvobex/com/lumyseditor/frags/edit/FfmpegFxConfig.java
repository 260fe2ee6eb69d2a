/*
 * Holds the placement of one effect in the 640 by 640 output space: the top-left translation, a
 * scale factor relative to the display width, a rotation in radians and an alpha level. It
 * implements Serializable and all its fields are float primitives, so it can go through Java
 * serialization as a whole.
 */
package pelvobex.com.lumyseditor.frags.edit;

import java.io.Serializable;

public class FfmpegFxConfig implements Serializable {

	private float translate_x;
	private float translate_y;
	private float rotateRadians;
	private float scaleFactor;
	private float alphaLevel;

	/**
	 * Here scaleFactor comes before rotateRadians, unlike the field order.
	 */
	public FfmpegFxConfig(float translate_x, float translate_y,
						  float scaleFactor, float rotateRadians,
						  float alphaLevel) {
		super();
		this.translate_x = translate_x;
		this.alphaLevel = alphaLevel;
		this.rotateRadians = rotateRadians;
		this.scaleFactor = scaleFactor;
		this.translate_y = translate_y;
	}

	public float getTranslate_x() {
		return translate_x;
	}

	public void setTranslate_x(float translate_x) {
		this.translate_x = translate_x;
	}

	public float getTranslate_y() {
		return translate_y;
	}

	public void setTranslate_y(float translate_y) {
		this.translate_y = translate_y;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public float getRotateRadians() {
		return rotateRadians;
	}

	public void setRotateRadians(float rotateRadians) {
		this.rotateRadians = rotateRadians;
	}

	public float getAlphaLevel() {
		return alphaLevel;
	}
	public void setAlphaLevel(final float alphaLevel) {
		this.alphaLevel = alphaLevel;
	}
}
