/*
 * Exercises the check-photo flow of ChecksEditActivity, with CameraApp acting as the device's
 * camera app and the gallery answered by hand. Each test opens the first zone, house and flat, and
 * triggers a camera capture or a gallery pick. It then answers the app's outgoing intent and
 * presses a button on PhotoConfirmActivity. Results are read back from PhotoChecks: the decoded
 * picture, its size and colour, and IsFolderLoad. Other tests cover deleting the picture, hiding
 * the gallery button by a server flag and the in-app camera of PhotoDialogActivity.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;

import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.FlatListActivity;
import kz.norvelor.activities.HouseListActivity;
import kz.norvelor.activities.PhotoConfirmActivity;
import kz.norvelor.activities.PhotoDialogActivity;
import kz.norvelor.activities.PhotoPreviewActivity;
import kz.norvelor.db.helpers.RepositoryHelper;

/** A check photo from the camera or the gallery, confirmed, stamped into PhotoChecks and shown by the zone's picture button. */
@RunWith(RobolectricTestRunner.class)
public class CheckPhotoTest {
    /** ТП-101, ул. Абая 12, кв 1: one meter, day task 900011 and night task 900012. */
    private static final int DAY_TASK = 900011;
    /**
     * Used to show that a photo taken for the day field does not reach the night task.
     */
    private static final int NIGHT_TASK = 900012;

    @Before
    public void setUp() throws Exception {
        reset();
        // The camera app is registered after reset, so ACTION_IMAGE_CAPTURE resolves in every
        // test.
        CameraApp.install();
    }

    private static ChecksEditActivity openChecks() throws Exception {
        // Picks index 0 at each level, which lands on the flat named in the DAY_TASK comment.
        pick(login(1001), R.id.tp_list_view, 0);
        pick(await(HouseListActivity.class), R.id.street_house_list, 0);
        pick(await(FlatListActivity.class), R.id.flat_list_view, 0);
        ChecksEditActivity checks = await(ChecksEditActivity.class);
        // The photo button gets its listener late, so waiting for it means the screen is ready for
        // the clicks that follow.
        idleUntil(() -> checks.getPhotoDialogButton().hasOnClickListeners());
        return checks;
    }

    /** The task's photo in PhotoChecks, or null. */
    static Bitmap storedPhoto(int taskId) {
        // Only the first row is read; try-with-resources closes the cursor on both returns.
        try (Cursor c = RepositoryHelper.executeCursor("select Photo from PhotoChecks where Task_ID = ?", new String[]{String.valueOf(taskId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            byte[] jpeg = c.getBlob(0);
            // BitmapFactory gives null if the blob is not a picture it can decode.
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        }
    }

    private static void confirm(int button) throws Exception {
        click(await(PhotoConfirmActivity.class), button);
        // The confirmation's result goes back to ChecksEditActivity, which then stores or drops
        // the picture.
        backWithResult();
    }

    /**
     * IsFolderLoad tells the two sources apart: the camera test expects 0 and the gallery test
     * expects 1. A missing row fails the assertion.
     */
    private static int isFolderLoad(int taskId) {
        try (Cursor c = RepositoryHelper.executeCursor("select IsFolderLoad from PhotoChecks where Task_ID = ?", new String[]{String.valueOf(taskId)})) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    /** Picks a picture file in the gallery for the app's ACTION_GET_CONTENT request. */
    private static void loadFromGallery(ChecksEditActivity checks, byte[] jpeg) throws Exception {
        click(checks, R.id.check_img_load_btn);
        Intent request = awaitIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Each call rewrites the same gallery.jpg in the files dir; the reply carries a file Uri
        // to it as the intent's data.
        File picture = new File(app().getFilesDir(), "gallery.jpg");
        Files.write(picture.toPath(), jpeg);
        answer(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void cameraPhotoIsStoredForTheZoneAndShownByItsPictureButton() throws Exception {
        ChecksEditActivity checks = openChecks();

        click(checks, R.id.photo_preview);
        Intent capture = awaitIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 640×480 red JPEG is written into the file the capture intent's output Uri points at;
        // the answer's data is null because the picture is already in that file.
        CameraApp.shoot(capture, CameraApp.jpeg(Color.RED, 640, 480));
        answer(capture, Activity.RESULT_OK, null);
        confirm(R.id.save_picture_button);

        idleUntil(() -> storedPhoto(DAY_TASK) != null);
        Bitmap photo = storedPhoto(DAY_TASK);
        assertEquals(640, photo.getWidth());
        // JPEG is lossy, so the centre pixel is checked against thresholds rather than against
        // pure red.
        assertTrue(Color.red(photo.getPixel(320, 240)) > 200 && Color.green(photo.getPixel(320, 240)) < 60);
        assertEquals(0, isFolderLoad(DAY_TASK));
        assertNull("the photo goes to the focused zone only", storedPhoto(NIGHT_TASK));

        View dayPicture = checks.findViewById(R.id.day_check_picture);
        idleUntil(() -> dayPicture.getVisibility() == View.VISIBLE);
        // The day picture button opens a preview of task 900011 with a drawable loaded.
        click(checks, R.id.day_check_picture);
        PhotoPreviewActivity preview = await(PhotoPreviewActivity.class);
        assertEquals(DAY_TASK, preview.getIntent().getIntExtra("TaskID", 0));
        assertNotNull(((ImageView) preview.findViewById(R.id.preview)).getDrawable());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void galleryPictureOverwritesThenMergesBesideTheStoredOne() throws Exception {
        ChecksEditActivity checks = openChecks();

        loadFromGallery(checks, CameraApp.jpeg(Color.BLUE, 640, 480));
        confirm(R.id.save_picture_button);
        idleUntil(() -> storedPhoto(DAY_TASK) != null);
        assertEquals(1, isFolderLoad(DAY_TASK));

        // The second pick starts only once the load button is enabled again after the first save.
        idleUntil(() -> checks.getCheckImageLoadButton().isEnabled());
        loadFromGallery(checks, CameraApp.jpeg(Color.GREEN, 640, 480));
        // Add instead of save: the second picture joins the stored one, so 640 + 640 gives the
        // width of 1280 at height 480.
        confirm(R.id.add_picture_button);
        // Side by side at the common height (Robolectric draws no scaled bitmaps, so only the size tells).
        idleUntil(() -> storedPhoto(DAY_TASK).getWidth() == 1280);
        assertEquals(480, storedPhoto(DAY_TASK).getHeight());
        settle();
    }

    @Test
    public void deletedPictureIsDroppedAndNotStored() throws Exception {
        ChecksEditActivity checks = openChecks();

        click(checks, R.id.photo_preview);
        Intent capture = awaitIntent();
        CameraApp.shoot(capture, CameraApp.jpeg(Color.RED, 640, 480));
        // The path is read from the static field before the answer, so the test can check
        // afterwards that the delete removes this very file.
        File picture = new File(ChecksEditActivity.mCurrentPhotoPath);
        answer(capture, Activity.RESULT_OK, null);
        confirm(R.id.delete_picture_button);

        idleUntil(() -> !picture.exists());
        assertNull(storedPhoto(DAY_TASK));
    }

    @Test
    public void galleryButtonIsHiddenWhenImageLoadIsOff() throws Exception {
        // With image load turned off by the server, the button is made INVISIBLE, not GONE.
        server.setFlag("isCheckImageLoadEnabled", false);
        ChecksEditActivity checks = openChecks();

        assertEquals(View.INVISIBLE, checks.getCheckImageLoadButton().getVisibility());
    }

    @Test
    public void photoApiOpensTheInAppCameraAndHandsItsPictureToConfirmation() throws Exception {
        CameraApp.installDeviceCamera();
        // With usePhotoAPI on, photo_preview opens PhotoDialogActivity instead of sending a
        // capture intent; the device camera installed above is camera 0.
        server.setFlag("usePhotoAPI", true);
        ChecksEditActivity checks = openChecks();

        click(checks, R.id.photo_preview);
        PhotoDialogActivity dialog = await(PhotoDialogActivity.class);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(CameraApp.preview(dialog).mCamera);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageButtonTakePhoto).getVisibility());

        // The shutter takes the picture from Robolectric's camera, and the dialog finishes with
        // the file's path in the result extra PhotoPath.
        CameraApp.pressShutter(dialog);
        assertTrue(dialog.isFinishing());
        String taken = shadowOf(dialog).getResultIntent().getStringExtra("PhotoPath");
        assertTrue(new File(taken).exists());
        backWithResult();
        // The same path reaches PhotoConfirmActivity under the extra photoPath, spelled with a
        // lower-case p.
        assertEquals(taken, await(PhotoConfirmActivity.class).getIntent().getStringExtra("photoPath"));
    }
}
