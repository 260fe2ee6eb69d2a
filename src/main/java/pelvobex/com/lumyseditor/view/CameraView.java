/*
 * Opens the camera when the view is attached, or earlier if hasFlash is called first, and releases
 * it on detach. The preview starts once both a camera and a valid surface exist: open starts it if
 * the surface is already there, otherwise surfaceCreated does. surfaceDestroyed only stops the
 * preview, and the camera stays held until detach or switchCamera. A failed open is logged and
 * leaves camera null, which the other methods check.
 */
package pelvobex.com.lumyseditor.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * The camera's live preview, a square of the display's width: the back camera at first, the
 * other one on switchCamera(). The camera is released when the view leaves the window.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    static Logger logger = LoggerFactory.getLogger(CameraView.class);
    public static final int FLASH_ON = 1;
    public static final int FLASH_OFF = 2;

    private Camera camera;
    /**
     * The camera to open next; it changes only after a successful open, so a failed switch keeps
     * the previous id.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the given specs: both sides take the display width, e.g. 1080x1080 on a
        // 1080-pixel-wide screen.
        int side = getResources().getDisplayMetrics().widthPixels;
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check is needed because hasFlash may already have opened the camera before
        // attachment.
        if (camera == null) {
            open(cameraId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    private void open(int id) {
        try {
            camera = Camera.open(id);
            cameraId = id;
            // Every camera, front or back, gets the same 90-degree preview rotation.
            camera.setDisplayOrientation(90);
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                startPreview(getHolder());
            }
        } catch (Exception e) {
            logger.error("Cannot open camera " + id, e);
            // Null marks the camera as not open for every later call.
            camera = null;
        }
    }

    private void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            logger.error("Cannot start the preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The camera is kept; when the surface comes back, surfaceCreated restarts the
            // preview.
            camera.stopPreview();
        }
    }

    /** Turns to the other camera; false when the device has only one. */
    public boolean switchCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return false;
        }
        // The current camera is freed before the other is opened. If that open fails, camera stays
        // null and cameraId keeps the old value, though true is still returned.
        release();
        open(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        return true;
    }

    /** Asked before the view is attached, it opens the camera that the view will show. */
    public boolean hasFlash() {
        if (camera == null) {
            open(cameraId);
        }
        if (camera == null) {
            return false;
        }
        // Only torch support counts, because setCameraFlash turns the flash on in torch mode; the
        // list is null on cameras without flash.
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /** FLASH_ON (1) lights the torch, FLASH_OFF (2) turns it off. */
    public void setCameraFlash(int flash) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Any value other than FLASH_ON turns the flash off.
        parameters.setFlashMode(flash == FLASH_ON ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public int getCameraId() {
        return cameraId;
    }
}
