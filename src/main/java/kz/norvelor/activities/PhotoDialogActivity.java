/*
 * Runs a camera capture screen and returns the saved photo's path to the caller as the "PhotoPath"
 * extra with RESULT_OK. Each resume finds the back-facing camera, adds a fresh resizable preview
 * to the layout and wires the shutter button. On release the shutter takes a picture, after
 * autofocus when the preview supports it, and the JPEG bytes are written to a newly created image
 * file. onPause stops and removes the preview, and mCaptureInProgress blocks a second shot while
 * one is pending.
 */
package kz.norvelor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import kz.norvelor.R;
import kz.norvelor.activities.utils.CameraPreview;
import kz.norvelor.activities.utils.ResizableCameraPreview;
import kz.norvelor.core.utils.FileUtil;

public class PhotoDialogActivity extends BaseActivity
{
    private ImageButton mImageButtonTakePhoto;
    /**
     * Overwritten on every resume with the result of findBackFacingCamera.
     */
    private int mCameraId = 1;
    private RelativeLayout mLayout;

    private ResizableCameraPreview mPreview;

    /**
     * Set when the shutter is released, and cleared when the picture callback runs or the activity
     * resumes.
     */
    private boolean mCaptureInProgress = false;

    private ChecksEditActivity checksEditActivity;

    /**
     * Takes the picture once focusing ends, whether or not focus succeeded.
     */
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            camera.takePicture(null, null, mPicture);
        }
    };

    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // Cleared first, so a failure below still allows another attempt.
            mCaptureInProgress = false;
            File pictureFile = null;
            String mCurrentPhotoPath = "";
            try {
                pictureFile = FileUtil.createImageFile();
                mCurrentPhotoPath = pictureFile.getAbsolutePath();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // If no file could be created, the activity stays open with no result set.
            if (pictureFile == null) {
                Log.e("ContentValues", "Couldn't create media file; check storage permissions?");
                return;
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // The inner finally closes the stream even when the write throws. The outer
                // catches then log the error, and no result is set.
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }

                // Returns the caller's own starting intent with the photo path added, then closes.
                Intent resultIntent = getIntent();
                resultIntent.putExtra("PhotoPath", mCurrentPhotoPath);
                setResult(Activity.RESULT_OK, resultIntent );
                finish();
            } catch (FileNotFoundException e) {
                Log.i("ContentValues", "File Not Found: " + e);
            } catch (IOException e) {
                Log.i("ContentValues", "IO Error: " + e);
            }
        }
    };

    private boolean checkCameraDevice() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_dialog);
        mLayout = (RelativeLayout) findViewById(R.id.layout);
    }

    /**
     * Called on every resume. The shutter stays invisible when the device reports no camera
     * feature.
     */
    private void initializeControls() {
        mImageButtonTakePhoto = (ImageButton) findViewById(R.id.imageButtonTakePhoto);

        mImageButtonTakePhoto.setVisibility(View.INVISIBLE);

        if (checkCameraDevice()) {
            mImageButtonTakePhoto.setVisibility(View.VISIBLE);
            mImageButtonTakePhoto.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The pressed image shows on touch-down and the normal image on release. Only
                    // the release starts a capture.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mImageButtonTakePhoto.setImageResource(R.drawable.camera_take_photo_down);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mImageButtonTakePhoto.setImageResource(R.drawable.camera_take_photo);

                        // A release during a pending capture is consumed but ignored.
                        if (mCaptureInProgress) {
                            return true;
                        }
                        mCaptureInProgress = true;
                        // With autofocus, the shot is taken inside mAutoFocusCallback; otherwise
                        // it is taken immediately.
                        if(mPreview.isAutoFocusSupported()){
                            mPreview.setAutoFocus();
                            mPreview.mCamera.autoFocus(mAutoFocusCallback);
                        }
                        else
                        {
                            mPreview.mCamera.takePicture(null, null, mPicture);
                        }

                    } else {
                        // Other touch actions are reported as not handled.
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Returns the index of the first back-facing camera, or -1 if there is none; -1 is passed to
     * the preview unchanged.
     */
    private int findBackFacingCamera() {
        int cameraId = -1;
        // Search for the back facing camera
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the flag in case a capture was still pending when the activity paused.
        mCaptureInProgress = false;
        mCameraId = findBackFacingCamera();
        // The preview must exist before the controls are wired, because the touch listener uses
        // mPreview.
        createCameraPreview();
        initializeControls();
    }

    @Override
    public void onPause() {
        super.onPause();

        mPreview.stop();
        mLayout.removeView(mPreview);

        // A new preview is built on each resume, so this one is discarded.
        mPreview = null;
    }

    private void createCameraPreview() {
        // Inserting at index 0 puts the preview beneath the layout's other children, so the
        // shutter button is drawn over it.
        mPreview = new ResizableCameraPreview(this, mCameraId, CameraPreview.LayoutMode.FitToParent, false);
        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayout.addView(mPreview, 0, previewLayoutParams);
    }

}
