package kz.norvelor.activities.utils;

import android.app.Activity;

/**
 * CameraPreview whose size choice can also match preview sizes with width and height swapped.
 */
public class ResizableCameraPreview extends CameraPreview {

    public ResizableCameraPreview(Activity activity, int cameraId, CameraPreview.LayoutMode mode, boolean addReversedSizes) {
        super(activity, cameraId, mode);
        mAddReversedSizes = addReversedSizes;
    }
}
