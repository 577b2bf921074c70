package kz.norvelor;

import static kz.norvelor.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import kz.norvelor.activities.utils.CameraPreview;

/** The device's camera app as the app's photo jobs meet it: it answers ACTION_IMAGE_CAPTURE and writes where EXTRA_OUTPUT points. */
final class CameraApp {
    private CameraApp() {
    }

    static void install() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    /** A one-colour JPEG picture. */
    static byte[] jpeg(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Takes the picture: writes it to the file behind the capture intent's output Uri, which the
     * app's FileProvider (res/xml/provider_paths: external_cache = the external cache dir) gives.
     */
    static void shoot(Intent capture, byte[] jpeg) throws IOException {
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("kz.norvelor.activities.fileprovider", output.getAuthority());
        assertEquals("external_cache", output.getPathSegments().get(0));
        File file = new File(app().getExternalCacheDir(), output.getPathSegments().get(1));
        assertTrue(file.exists());
        Files.write(file.toPath(), jpeg);
    }

    /** The device's own camera, which PhotoDialogActivity (usePhotoAPI) opens: one back-facing camera. */
    static void installDeviceCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** Taps PhotoDialogActivity's shutter; Robolectric's camera focuses if asked and answers with an empty picture. */
    static void pressShutter(Activity photoDialog) {
        View shutter = photoDialog.findViewById(R.id.imageButtonTakePhoto);
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Camera camera = preview(photoDialog).mCamera;
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
    }

    /** The camera preview PhotoDialogActivity puts beneath its shutter. */
    static CameraPreview preview(Activity photoDialog) {
        return (CameraPreview) ((ViewGroup) photoDialog.findViewById(R.id.layout)).getChildAt(0);
    }
}
