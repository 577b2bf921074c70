package kz.norvelor.activities.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview for the in-app camera screen. It opens the camera, picks a supported preview
 * size whose aspect ratio is closest to the parent's, and sizes itself to the parent according to
 * the layout mode.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    public enum LayoutMode {
        /** The whole preview fits in the parent; the aspect ratio is kept. */
        FitToParent,
        /** The preview fills the parent and is cropped; the aspect ratio is kept. */
        NoBlank
    }

    public Camera mCamera;

    protected final Activity mActivity;
    protected final int mCameraId;
    protected final LayoutMode mLayoutMode;
    /** Lets a preview size also match the target aspect ratio with width and height swapped. */
    protected boolean mAddReversedSizes;

    /**
     * A cameraId of -1 (no back-facing camera) falls back to camera 0.
     */
    public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
        super(activity);
        mActivity = activity;
        mCameraId = cameraId < 0 ? 0 : cameraId;
        mLayoutMode = mode;
        mCamera = Camera.open(mCameraId);
        getHolder().addCallback(this);
    }

    public boolean isAutoFocusSupported() {
        List<String> modes = mCamera.getParameters().getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public void setAutoFocus() {
        Camera.Parameters params = mCamera.getParameters();
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(params);
    }

    /**
     * Stops the preview and releases the camera. Safe to call more than once.
     */
    public void stop() {
        getHolder().removeCallback(this);
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay failed", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        mCamera.stopPreview();

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = getDisplayRotationDegrees();
        int displayOrientation;
        int pictureRotation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            pictureRotation = (info.orientation - degrees + 360) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
            pictureRotation = displayOrientation;
        }
        boolean portrait = displayOrientation == 90 || displayOrientation == 270;

        View parent = (View) getParent();
        int availableWidth = parent != null && parent.getWidth() > 0 ? parent.getWidth() : width;
        int availableHeight = parent != null && parent.getHeight() > 0 ? parent.getHeight() : height;
        // Camera sizes are in sensor orientation, so the target is swapped in portrait.
        int targetWidth = portrait ? availableHeight : availableWidth;
        int targetHeight = portrait ? availableWidth : availableHeight;

        Camera.Parameters params = mCamera.getParameters();
        Camera.Size previewSize = determineSize(params.getSupportedPreviewSizes(), targetWidth, targetHeight);
        Camera.Size pictureSize = determineLargestSize(params.getSupportedPictureSizes(),
                previewSize.width, previewSize.height);
        params.setPreviewSize(previewSize.width, previewSize.height);
        params.setPictureSize(pictureSize.width, pictureSize.height);
        params.setRotation(pictureRotation);
        mCamera.setParameters(params);
        mCamera.setDisplayOrientation(displayOrientation);

        int shownWidth = portrait ? previewSize.height : previewSize.width;
        int shownHeight = portrait ? previewSize.width : previewSize.height;
        float widthScale = (float) availableWidth / shownWidth;
        float heightScale = (float) availableHeight / shownHeight;
        float scale = mLayoutMode == LayoutMode.NoBlank
                ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
        int layoutWidth = Math.round(shownWidth * scale);
        int layoutHeight = Math.round(shownHeight * scale);

        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && (lp.width != layoutWidth || lp.height != layoutHeight)) {
            lp.width = layoutWidth;
            lp.height = layoutHeight;
            if (lp instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            setLayoutParams(lp);
        }

        mCamera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    private int getDisplayRotationDegrees() {
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private double ratioDifference(Camera.Size size, double targetRatio) {
        double diff = Math.abs((double) size.width / size.height - targetRatio);
        if (mAddReversedSizes) {
            diff = Math.min(diff, Math.abs((double) size.height / size.width - targetRatio));
        }
        return diff;
    }

    /**
     * The size with the aspect ratio closest to the target; among near-equal ratios, the one
     * whose width is closest to the target width.
     */
    protected Camera.Size determineSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
        double targetRatio = (double) targetWidth / targetHeight;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            minDiff = Math.min(minDiff, ratioDifference(size, targetRatio));
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (ratioDifference(size, targetRatio) <= minDiff + 0.05
                    && (best == null || Math.abs(size.width - targetWidth) < Math.abs(best.width - targetWidth))) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The largest size among those with the aspect ratio closest to the target.
     */
    protected Camera.Size determineLargestSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
        double targetRatio = (double) targetWidth / targetHeight;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            minDiff = Math.min(minDiff, Math.abs((double) size.width / size.height - targetRatio));
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (Math.abs((double) size.width / size.height - targetRatio) <= minDiff + 0.01
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }
}
