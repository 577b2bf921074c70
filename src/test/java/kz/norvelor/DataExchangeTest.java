/*
 * Drives the app under Robolectric to check the data exchange started from the zone list. A
 * controller logs in, opens meter 70005, attaches a photo from the gallery, saves day and night
 * readings and then sends them from SendData. The first test checks that the server got both
 * readings and the photo, that the local Tasks and PhotoChecks rows moved to status 2, and that a
 * task added on the server in the meantime was downloaded. The second test checks that a refused
 * upload and an unreachable server both leave the saved rows at status 1. Each test begins with
 * reset() and its own login.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.FlatListActivity;
import kz.norvelor.activities.HouseListActivity;
import kz.norvelor.activities.PhotoConfirmActivity;
import kz.norvelor.activities.SendDataActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;
import standin.StandIn;

/** ZoneList's data exchange: readings and photos saved on ChecksEdit go up, new tasks come down. */
@RunWith(RobolectricTestRunner.class)
public class DataExchangeTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** ТП-102 → пр. Сатпаева 5 → flat 7: meter 70005, day and night tariffs (tasks 900051, 900052), no photo needed. */
    private static ChecksEditActivity openMeter70005(ZoneListActivity zones) throws InterruptedException {
        // Position 1 on the zone list and position 0 on the next two lists lead to the meter named
        // above; the agreement check at the end fails at once if the seeded route order changes.
        pick(zones, R.id.tp_list_view, 1);
        pick(await(HouseListActivity.class), R.id.street_house_list, 0);
        pick(await(FlatListActivity.class), R.id.flat_list_view, 0);
        ChecksEditActivity checks = await(ChecksEditActivity.class);
        // Waits until the save button has a listener, taken here as the screen having finished
        // loading the meter, since clicking a button with no listener does nothing.
        idleUntil(() -> checks.getSaveButton().hasOnClickListeners());
        assertEquals("1001004", MyApplication.getCurrentMeter().getAgreementNum());
        return checks;
    }

    private static void saveReading(ChecksEditActivity checks, String day, String night) throws InterruptedException {
        type(checks, R.id.day_check_edit, day);
        type(checks, R.id.night_check_edit, night);
        click(checks, R.id.save_button);
        // Both tariff tasks of the meter must reach Status_Flag 1. The count runs over all of
        // Tasks, so it also assumes that no other row was saved earlier in the test.
        idleUntil(() -> rows("select count(*) from Tasks where Status_Flag = 1").equals(List.of("2")));
    }

    private static SendDataActivity openSendData(ZoneListActivity zones) throws InterruptedException {
        assertTrue(shadowOf(zones).clickMenuItem(R.id.item_data_exchange));
        return await(SendDataActivity.class);
    }

    private static String send(SendDataActivity send) throws InterruptedException {
        // Clearing the toasts first means the wait below only sees the toast from this send, not
        // one left by an earlier exchange.
        ShadowToast.reset();
        click(send, R.id.send_data_button);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void savedReadingAndPhotoReachServerAreMarkedSentAndNewTasksArrive() throws Exception {
        ZoneListActivity zones = login(1001);
        ChecksEditActivity checks = openMeter70005(zones);

        // The photo comes from the gallery button (the config's isCheckImageLoadEnabled), then PhotoConfirm's save.
        File picture = new File(checks.getCacheDir(), "meter.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64x48 bitmap compressed to JPEG gives the picked file real image content.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(checks, R.id.check_img_load_btn);
        Intent gallery = awaitIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The pause, result and resume order copies how Android hands an activity result to an
        // activity that sat in the background while the picker was open.
        instrumentation.callActivityOnPause(checks);
        shadowOf(checks).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        instrumentation.callActivityOnResume(checks);
        PhotoConfirmActivity confirm = await(PhotoConfirmActivity.class);
        click(confirm, R.id.save_picture_button);
        Intent confirmed = shadowOf(confirm).getResultIntent();
        // The result code and intent that PhotoConfirm set are handed to ChecksEdit by hand here.
        shadowOf(checks).receiveResult(new Intent(checks, PhotoConfirmActivity.class), shadowOf(confirm).getResultCode(), confirmed);
        back();
        // One PhotoChecks row for the day-tariff task 900051 shows the photo was stored. Waiting
        // on the save button again lets ChecksEdit settle before the readings are typed.
        idleUntil(() -> rows("select count(*) from PhotoChecks where Task_ID = 900051").equals(List.of("1")));
        idleUntil(() -> checks.getSaveButton().hasOnClickListeners());

        saveReading(checks, "4450.0", "1900.0");
        // Three backs go from ChecksEdit through the flat and house lists to the zone list, whose
        // menu holds the exchange.
        back();
        back();
        back();
        // Added after the readings were saved, so it can only show up locally if the exchange also
        // downloads tasks; its flat number 9 is checked at the end.
        int newTask = server.addTask(1001, "ТП-102", "пр. Сатпаева", "5", "9");

        SendDataActivity send = openSendData(zones);
        assertEquals(send.getString(R.string.data_exchange_success), send(send));

        List<String> sent = new ArrayList<>();
        for (StandIn.Reading r : server.readings()) {
            // Each reading is flattened to taskId|value|typicalCaseId|accepted and sorted, so the
            // comparison does not depend on upload order.
            sent.add(r.taskId() + "|" + r.checkValue() + "|" + r.typicalCaseId() + "|" + r.accepted());
        }
        assertEquals(List.of("900051|4450.0|0|true", "900052|1900.0|0|true"), sent.stream().sorted().toList());
        assertEquals(1, server.photos().size());
        assertEquals(900051, server.photos().get(0).taskId());
        assertTrue(server.photos().get(0).accepted());
        // Status_Flag goes from 1 after the save to 2 once the server accepted the reading, and
        // the photo row likewise ends at status 2.
        assertEquals(List.of("900051|2", "900052|2"), rows("select Task_ID, Status_Flag from Tasks where Check_Value is not null order by Task_ID"));
        assertEquals(List.of("900051|2"), rows("select Task_ID, Status from PhotoChecks"));
        assertEquals(List.of(newTask + "|9|ТП-102"), rows("select Task_ID, Flat_num, TP_name from Tasks where Task_ID = " + newTask));
    }

    @Test
    public void rejectedOrUnreachableExchangeLeavesReadingsUnsentAndLogsTheError() throws Exception {
        ZoneListActivity zones = login(1001);
        // Readings only and no photo, since this meter needs none.
        saveReading(openMeter70005(zones), "4450.0", "1900.0");
        back();
        back();
        back();
        SendDataActivity send = openSendData(zones);
        TextView log = send.findViewById(R.id.send_log);

        // Result false for each reading: the app keeps the server's status, 1, for the next exchange.
        server.setUploadResult(false);
        send(send);
        assertEquals(List.of(false, false), server.readings().stream().map(StandIn.Reading::accepted).toList());
        assertEquals(List.of("900051|1", "900052|1"), rows("select Task_ID, Status_Flag from Tasks where Check_Value is not null order by Task_ID"));

        // With the server stopped, the toast is the session error and the not-sent text joined by
        // one space.
        server.stop();
        assertEquals(send.getString(R.string.error_data_exchange_session) + " " + send.getString(R.string.data_not_sent), send(send));
        String text = log.getText().toString();
        // The log must hold both the connection error text and the send-data error.
        assertTrue(text, text.contains("Ошибка связи или ошибка на сервере, повторите попытку!"));
        assertTrue(text, text.contains(send.getString(R.string.error_send_data)));
        // Rows still at 1 show that the failed session marked nothing as sent.
        assertEquals(List.of("900051|1", "900052|1"), rows("select Task_ID, Status_Flag from Tasks where Check_Value is not null order by Task_ID"));
    }
}
