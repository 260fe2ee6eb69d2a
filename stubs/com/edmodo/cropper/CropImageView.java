/*
 * Stand-in for the app's fork of the edmodo cropper (not served by any registry), written from
 * its callers: the picture fitted in the view with a square crop window that the user moves
 * (drag inside) and resizes (drag from a corner), never under the minimum size.
 */
package com.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    static final int LUMY_SIDE = 640;
    private static int minCropAreaPixels;

    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    /** The crop window, in the bitmap's pixels. */
    private final RectF crop = new RectF();
    private boolean fixedAspectRatio;
    private float lastX;
    private float lastY;
    private boolean resizing;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    /** The smallest side of the crop window, in the view's pixels, for every cropper. */
    public static void setMinCropAreaPixels(int pixels) {
        minCropAreaPixels = pixels;
    }

    public void setAspectRatio(int x, int y) {
        // the fork only crops squares
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixedAspectRatio = fixed;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        crop.set((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                (bitmap.getWidth() + side) / 2, (bitmap.getHeight() + side) / 2);
        invalidate();
    }

    /** The view's pixels for one of the bitmap's. */
    private float scale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    private float minSide() {
        return Math.min(Math.min(bitmap.getWidth(), bitmap.getHeight()), Math.max(LUMY_SIDE, minCropAreaPixels / scale()));
    }

    /** Moves the window by dx, dy (bitmap pixels), within the picture. */
    private void moveCropWindow(float dx, float dy) {
        dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
        dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
        crop.offset(dx, dy);
        invalidate();
    }

    /** Grows or shrinks the square window from its top-left corner, between its minimum and the picture. */
    private void resizeCropWindow(float delta) {
        float side = crop.width() + delta;
        side = Math.max(minSide(), Math.min(side, Math.min(crop.right, crop.bottom)));
        crop.left = crop.right - side;
        crop.top = crop.bottom - side;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float scale = scale();
        float offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        float offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resizing = Math.hypot(x - crop.left, y - crop.top) < crop.width() / 5;
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    resizeCropWindow(-Math.min(x - lastX, y - lastY));
                } else {
                    moveCropWindow(x - lastX, y - lastY);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float scale = scale();
        float offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        float offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        RectF window = new RectF(offsetX + crop.left * scale, offsetY + crop.top * scale,
                offsetX + crop.right * scale, offsetY + crop.bottom * scale);
        canvas.drawRect(0, 0, getWidth(), window.top, shadePaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, shadePaint);
        canvas.drawRect(window, framePaint);
    }

    /** The picture inside the crop window, at the lumy's 640x640. */
    public Bitmap getLumyCroppedImage(Activity activity) {
        Bitmap square = Bitmap.createBitmap(bitmap, Math.round(crop.left), Math.round(crop.top),
                Math.round(crop.width()), Math.round(crop.width()));
        return Bitmap.createScaledBitmap(square, LUMY_SIDE, LUMY_SIDE, true);
    }
}
