/*
 * Drives the app under Robolectric through the static AppDriver helpers, opening each screen the
 * way the app itself reaches it. It then checks that the views the screen's code looks up exist
 * with the expected widget types. Each test starts from reset() and a login, then walks list rows,
 * menu items, buttons or results handed back between activities. It waits with idleUntil for
 * asynchronous loading before asserting. Server flags set before login switch on the features a
 * screen depends on, such as the photo API, zone info, BLE, dark theme or server search. The
 * private helpers open, checksEdit and returnResult chain these steps, so several tests reach
 * ChecksEditActivity by the same path.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import kz.norvelor.activities.*;
import kz.norvelor.activities.utils.CameraPreview;
import kz.norvelor.reporting.activities.*;

/** Every activity of the manifest opens the way the app starts it, with the views its code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void setUp() throws Exception {
        // Every test here calls reset() before anything else, and sets its own server flags only
        // after it.
        reset();
    }

    @Test
    public void zoneListShowsItsTenMenuItemsAndRouteScreensOpenDownToChecksEdit() throws Exception {
        // The flag is set before login, so the menu and screens built after login see it; the
        // count of ten visible menu items below is checked with it on.
        server.setFlag("isSearchServerAgreementNum", true);
        ZoneListActivity zones = login(1001);
        assertViews(zones, TextView.class, R.id.zone_list_zoneTitle, R.id.period_name, R.id.controller_name);
        // Forces the options menu to be rebuilt; idleUntil with an always-true condition only lets
        // pending main-thread work run before the shadow menu is read.
        zones.invalidateOptionsMenu();
        idleUntil(() -> true);
        Menu menu = shadowOf(zones).getOptionsMenu();
        // Visible items are counted rather than menu.size(), because hidden items still sit in the
        // menu.
        int visible = 0;
        for (int i = 0; i < menu.size(); i++) {
            visible += menu.getItem(i).isVisible() ? 1 : 0;
        }
        assertEquals(10, visible);

        // open picks the list row whose text matches and waits for the given activity class, so
        // each step starts from the screen the previous step opened.
        HouseListActivity houses = open(zones, R.id.tp_list_view, "ТП-101", HouseListActivity.class);
        assertViews(houses, TextView.class, R.id.zone_name, R.id.plan_dates);
        FlatListActivity flats = open(houses, R.id.street_house_list, "ул. Абая дом 12", FlatListActivity.class);
        assertViews(flats, TextView.class, R.id.street_house_name, R.id.plan_dates);
        MeterListActivity meters = open(flats, R.id.flat_list_view, "2", MeterListActivity.class);
        // The meter list's root view turns visible once its data is shown; counting adapter rows
        // before that could see an empty list.
        idleUntil(() -> meters.findViewById(R.id.meter_list_rootView).getVisibility() == View.VISIBLE);
        assertEquals(2, ((ListView) meters.findViewById(R.id.meter_list_view)).getAdapter().getCount());
        assertViews(meters, ImageButton.class, R.id.meter_tc_take_photo_btn, R.id.meter_tc_preview_photo_btn, R.id.meter_tc_desc_btn);
        assertViews(meters, Spinner.class, R.id.meter_tc_spinner);
        // Without the photo API a camera app gets a FileProvider uri of the new image file.
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // An activity answering ACTION_IMAGE_CAPTURE must exist, or the take-photo intent would
        // resolve to nothing. CATEGORY_DEFAULT is needed because implicit startActivity intents
        // only match filters that carry it.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(cameraApp);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
        click(meters, R.id.meter_tc_take_photo_btn);
        // EXTRA_OUTPUT is the location the camera app must write to; its authority shows it was
        // built through the app's FileProvider.
        Uri output = awaitIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("kz.norvelor.activities.fileprovider", output.getAuthority());
        // back() returns to the flat list, whose row "1" opens ChecksEditActivity directly instead
        // of a meter list.
        back();
        ChecksEditActivity edit = open(flats, R.id.flat_list_view, "1", ChecksEditActivity.class);
        // The main view turns visible when the check screen has loaded its meter; the fields below
        // are read only after that.
        idleUntil(() -> edit.getMainView().getVisibility() == View.VISIBLE);
        assertViews(edit, TextView.class, R.id.account_name, R.id.address, R.id.factory_number, R.id.meter_type_name);
        assertViews(edit, ImageButton.class, R.id.next_button, R.id.previous_button, R.id.photo_preview);
        assertViews(edit, Spinner.class, R.id.typical_cases_spinner);
    }

    @Test
    public void menuScreensOpenFromZoneListMenu() throws Exception {
        server.setFlag("isSearchServerAgreementNum", true);
        ZoneListActivity zones = login(1001);
        // Clears earlier toasts, so the assertNull after the loop only sees toasts raised by the
        // menu screens.
        ShadowToast.reset();
        // items and screens are parallel arrays: the item at index i must open the screen at the
        // same index.
        int[] items = {R.id.item_data_exchange, R.id.item_account_search, R.id.item_account_name_search,
                R.id.item_meter_search, R.id.item_server_account_search, R.id.item_device_info, R.id.item_settings};
        Class<?>[] screens = {SendDataActivity.class, SearchAccountActivity.class, SearchAccountNameActivity.class,
                SearchMeterActivity.class, SearchServerAccountActivity.class, AboutActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only if the menu handled the item; back() afterwards puts
            // the zone list in front again for the next click.
            assertTrue(shadowOf(zones).clickMenuItem(items[i]));
            @SuppressWarnings("unchecked")
            Activity screen = await((Class<Activity>) screens[i]);
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
            back();
        }
        assertNull(ShadowToast.getTextOfLatestToast());

        // The QR item starts the scanner's SCAN intent; receiveResult feeds a scan result back as
        // if the scanner app had returned it.
        assertTrue(shadowOf(zones).clickMenuItem(R.id.item_qr));
        Intent scan = awaitIntent();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(zones).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1001001 0112345"));
        SearchMeterActivity found = await(SearchMeterActivity.class);
        ListView rows = found.findViewById(R.id.meter_list_view);
        // The scanned value must match exactly one meter row before the row's views are checked.
        idleUntil(() -> rows.getChildCount() == 1);
        assertViews(found, TextView.class, R.id.account_id, R.id.is_bad_check, R.id.meter_id);
    }

    @Test
    public void reportScreensOpenFromSelectReport() throws Exception {
        openReports();
    }

    @Test
    @Config(qualifiers = "night")
    public void darkThemeReportsAndChecksEditOpen() throws Exception {
        // The night qualifier and the isThemeDark flag together make the screens render with the
        // dark theme.
        server.setFlag("isThemeDark", true);
        ChecksEditActivity edit = checksEdit(openReports());
        // The typical-cases spinner must still render its selected item as a TextView under the
        // dark theme.
        assertTrue(((Spinner) edit.findViewById(R.id.typical_cases_spinner)).getSelectedView() instanceof TextView);
    }

    /**
     * Shared by two tests. It returns the zone list that is in front after leaving the report
     * screens, so a caller can keep navigating from it.
     */
    private static ZoneListActivity openReports() throws Exception {
        ZoneListActivity zones = login(1001);
        ShadowToast.reset();
        assertTrue(shadowOf(zones).clickMenuItem(R.id.item_reporting));
        SelectReportActivity select = await(SelectReportActivity.class);
        // The services layout is filled at runtime; an empty one would mean the report list was
        // not built.
        assertTrue(((LinearLayout) select.findViewById(R.id.services)).getChildCount() > 0);
        int[] buttons = {R.id.checks_by_date_report, R.id.checks_by_tp_report, R.id.checks_by_street_report};
        Class<?>[] screens = {CheckByDateReportActivity.class, CheckByZoneReportActivity.class, CheckByStreetReportActivity.class};
        // buttons and screens are parallel arrays, paired by index.
        for (int i = 0; i < buttons.length; i++) {
            click(select, buttons[i]);
            @SuppressWarnings("unchecked")
            Activity report = await((Class<Activity>) screens[i]);
            ListView rows = report.findViewById(R.id.report_view);
            // Waits first for the adapter, then until every adapter row is laid out as a child, so
            // the totals are read only after the report has rendered.
            idleUntil(() -> rows.getAdapter() != null);
            idleUntil(() -> rows.getChildCount() == rows.getAdapter().getCount());
            assertViews(report, TextView.class, R.id.check_count_total, R.id.typical_case_count_total);
            assertFalse(screens[i].getSimpleName(), report.isFinishing());
            back();
        }
        click(select, R.id.not_sent_checks_report);
        NotSentChecksReportActivity notSent = await(NotSentChecksReportActivity.class);
        // A route that has just loaded has no unsent checks, so the count reads "0".
        assertEquals("0", ((TextView) notSent.findViewById(R.id.not_sent_check_count)).getText().toString());
        assertViews(notSent, TextView.class, R.id.not_sent_photo_count, R.id.not_sent_typical_case_count);
        back();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Leaving SelectReportActivity brings back the zone list, which back() returns.
        return (ZoneListActivity) back();
    }

    @Test
    public void photoScreensOpenFromZoneInfoAndChecksEditCamera() throws Exception {
        // usePhotoAPI makes the check screen take photos in PhotoDialogActivity; useZoneInfo adds
        // the zone info entry to the zone row's context menu.
        server.setFlag("usePhotoAPI", true);
        server.setFlag("useZoneInfo", true);
        // The camera feature and a back-facing camera at index 0 give the in-app camera a camera
        // to open.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ZoneListActivity zones = login(1001);

        ListView zoneList = zones.findViewById(R.id.tp_list_view);
        idleUntil(() -> zoneList.getChildCount() > 0);
        // Long-clicking the first zone row shows a three-item context menu; item 1 opens the zone
        // info image in PhotoPreviewActivity.
        assertTrue(zoneList.getChildAt(0).performLongClick());
        android.app.AlertDialog contextMenu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, contextMenu.getListView().getAdapter().getCount());
        shadowOf(contextMenu).clickOnItem(1);
        PhotoPreviewActivity zoneInfo = await(PhotoPreviewActivity.class);
        assertFalse(zoneInfo.isFinishing());
        assertNotNull(((ImageView) zoneInfo.findViewById(R.id.preview)).getDrawable());
        back();

        ChecksEditActivity edit = checksEdit(zones);
        click(edit, R.id.photo_preview);
        PhotoDialogActivity camera = await(PhotoDialogActivity.class);
        RelativeLayout layout = camera.findViewById(R.id.layout);
        CameraPreview preview = (CameraPreview) layout.getChildAt(0);
        ImageButton shutter = camera.findViewById(R.id.imageButtonTakePhoto);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        // The shutter is pressed by a touch down followed by a touch up, as a finger would.
        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        // The shadow camera does not answer an autofocus request by itself, so the test invokes
        // the success callback if one was requested.
        if (shadowOf(preview.mCamera).hasRequestedAutoFocus()) {
            shadowOf(preview.mCamera).invokeAutoFocusCallback(true, preview.mCamera);
        }
        idleUntil(camera::isFinishing);
        // The result intent's PhotoPath extra names the file the capture is expected to have
        // written.
        Intent shot = shadowOf(camera).getResultIntent();
        // The shadow camera hands over no image bytes; put a picture where a camera would.
        try (FileOutputStream out = new FileOutputStream(shot.getStringExtra("PhotoPath"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the camera's result to the check screen, which then opens PhotoConfirmActivity.
        returnResult(edit, camera);

        PhotoConfirmActivity confirm = await(PhotoConfirmActivity.class);
        assertNotNull(((ImageView) confirm.findViewById(R.id.preview)).getDrawable());
        assertViews(confirm, ImageButton.class, R.id.delete_picture_button, R.id.add_picture_button);
        click(confirm, R.id.save_picture_button);
        // Once the confirm screen's result is delivered, the saved photo shows up as the
        // day_check_picture view, which the wait below checks.
        returnResult(edit, confirm);
        idleUntil(() -> edit.findViewById(R.id.day_check_picture).getVisibility() == View.VISIBLE);

        click(edit, R.id.day_check_picture);
        PhotoPreviewActivity photo = await(PhotoPreviewActivity.class);
        assertFalse(photo.isFinishing());
        assertNotNull(((ImageView) photo.findViewById(R.id.preview)).getDrawable());
    }

    @Test
    public void bleScreensOpenFromChecksEdit() throws Exception {
        // The flag, the BLE system feature and an enabled Bluetooth adapter are set together, so
        // the check screen shows its BLE add button.
        server.setFlag("isEnabledBLE", true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        ChecksEditActivity edit = checksEdit(login(1001));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ble_add_meter).getVisibility());
        click(edit, R.id.ble_add_meter);
        BleMeterSearchActivity search = await(BleMeterSearchActivity.class);
        assertViews(search, ListView.class, R.id.meter_list);
        assertViews(search, TextView.class, R.id.ble_meter_address, R.id.ble_meter_factory_number, R.id.ble_meter_ask_selection);
        // A scanned device is needed to pick one; the add screen gets its address as the search screen passes it.
        Intent intent = new Intent(search, BleMeterAddActivity.class)
                .putExtra(BleMeterAddActivity.EXTRAS_DEVICE_ADDRESS, "00:11:22:33:44:55");
        BleMeterAddActivity add = launch(BleMeterAddActivity.class, intent);
        assertViews(add, TextView.class, R.id.ble_meter_add_address, R.id.ble_meter_add_factory_number, R.id.ble_meter_add_account_name);
        assertFalse(add.isFinishing());
    }

    @Test
    public void sendAllPhotoOpensAfterLogin() throws Exception {
        // The login sets up the app state the screen reads; its returned zone list is not needed.
        login(1001);
        // Nothing in the app starts it; opened with a plain intent.
        SendAllPhotoAcitvity send = launch(SendAllPhotoAcitvity.class, new Intent(app(), SendAllPhotoAcitvity.class));
        assertViews(send, TextView.class, R.id.send_log);
        assertViews(send, Button.class, R.id.send_data_button);
    }

    /**
     * Same path as in the first test: zone row, house row, then flat row "1". It waits for the
     * check screen's main view to turn visible.
     */
    private static ChecksEditActivity checksEdit(ZoneListActivity zones) throws InterruptedException {
        HouseListActivity houses = open(zones, R.id.tp_list_view, "ТП-101", HouseListActivity.class);
        FlatListActivity flats = open(houses, R.id.street_house_list, "ул. Абая дом 12", FlatListActivity.class);
        ChecksEditActivity edit = open(flats, R.id.flat_list_view, "1", ChecksEditActivity.class);
        idleUntil(() -> edit.getMainView().getVisibility() == View.VISIBLE);
        return edit;
    }

    /** The finished activity's result reaches its caller before the caller resumes, as in Android. */
    private static void returnResult(Activity caller, Activity finished) throws InterruptedException {
        // The finished activity's intent is passed as the request intent, so the shadow can match
        // the result to the request code the caller used.
        idleUntil(finished::isFinishing);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        back();
    }

    private static void touch(View v, int action) {
        // The same uptime is used as down time and event time. Point (1, 1) lies inside the view,
        // and meta state 0 means no modifier keys.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static <T extends Activity> T open(Activity from, int listId, String name, Class<T> next) throws InterruptedException {
        pick(from, listId, name);
        return await(next);
    }

    private static void assertViews(Activity activity, Class<? extends View> type, int... ids) {
        for (int id : ids) {
            View v = activity.findViewById(id);
            // The failure message is the id's resource entry name, so a failing check names the
            // view. A missing view is null and fails isInstance.
            assertTrue(activity.getResources().getResourceEntryName(id), type.isInstance(v));
        }
    }
}
