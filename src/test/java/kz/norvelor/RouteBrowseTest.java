/*
 * Walks the route screens from the zone list to a meter's readings with the RouteSteps helpers and
 * checks what each list shows. Tests cover the full path and the lists skipped when a house has
 * one flat or a flat one meter. They also cover the no-checks filters at each level, the prompt
 * for a zone planned later, street mode against TP mode, and self-sorted house order. Tasks rows
 * are changed with SQL after login and before the screen that reads them. List contents are read
 * only after idleUntil sees the expected state.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static kz.norvelor.RouteSteps.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.FlatListActivity;
import kz.norvelor.activities.HouseListActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;

/** Browsing the route from the zone list down to a meter's readings. */
@RunWith(RobolectricTestRunner.class)
public class RouteBrowseTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }


    @Test
    public void zoneHouseFlatMeterOpensTheMetersReadings() throws Exception {
        // Flat 2 has two meters, so both the flat and the meter are picked from lists.
        ChecksEditActivity edit = openMeter(login(1001), "ТП-101", "ул. Абая дом 12", "2", "4455667");
        assertEquals("4455667", ((TextView) edit.findViewById(R.id.factory_number)).getText().toString());
        assertEquals("Смирнова Ольга, 1001002", edit.getAccountName().getText().toString());
    }

    @Test
    public void oneFlatOrOneMeterSkipsItsList() throws Exception {
        ZoneListActivity zones = login(1001);
        // A private house: one flat with one meter, straight from the house list.
        ChecksEditActivity edit = openMeter(zones, "ТП-101", "ул. Абая дом 14", null, null);
        assertEquals("0334567", ((TextView) edit.findViewById(R.id.factory_number)).getText().toString());
        // back leaves the readings straight for the house list, with no flat or meter list
        // between.
        HouseListActivity houses = (HouseListActivity) back();
        pick(houses, R.id.street_house_list, "ул. Абая дом 12");
        // Flat 1 has one meter: the flat list opens its readings.
        pick(await(FlatListActivity.class), R.id.flat_list_view, "1");
        edit = loaded(await(ChecksEditActivity.class));
        assertEquals("0112345", ((TextView) edit.findViewById(R.id.factory_number)).getText().toString());
    }

    @Test
    public void noChecksFiltersHideWhatIsRead() throws Exception {
        ZoneListActivity zones = login(1001);
        // ТП-102, the private house 14 and flat 1 of house 12 have all their readings.
        sql("update Tasks set Check_Value = Previous_Value + 1 where TP_name = 'ТП-102' or House_Num = '14'"
                + " or (House_Num = '12' and Flat_num = '1')");
        // With those tasks given a value one above the previous, only ТП-101 keeps unread meters,
        // so the zone filter leaves it alone.
        ListView zoneList = zones.findViewById(R.id.tp_list_view);
        click(zones, R.id.zone_list_no_checks);
        idleUntil(() -> names(zoneList).equals("[ТП-101]"));

        pick(zones, R.id.tp_list_view, "ТП-101");
        HouseListActivity houses = await(HouseListActivity.class);
        ListView houseList = houses.findViewById(R.id.street_house_list);
        idleUntil(() -> houseList.getAdapter() != null && houseList.getAdapter().getCount() == 2);
        // The house filter starts unticked even though the zone filter is on.
        assertFalse(((CheckBox) houses.findViewById(R.id.house_list_no_checks)).isChecked());
        click(houses, R.id.house_list_no_checks);
        // House 14 is fully read, so house 12 is the only one left.
        idleUntil(() -> names(houseList).equals("[ул. Абая дом 12]"));

        pick(houses, R.id.street_house_list, "ул. Абая дом 12");
        FlatListActivity flats = await(FlatListActivity.class);
        ListView flatList = flats.findViewById(R.id.flat_list_view);
        idleUntil(() -> flatList.getAdapter() != null && flatList.getAdapter().getCount() == 2);
        click(flats, R.id.flat_list_no_checks);
        // Flat 1 of house 12 is read, leaving flat 2.
        idleUntil(() -> names(flatList).equals("[2]"));

        // Back on the zones, clearing the zone filter clears the house and flat filters too.
        back();
        // Two backs return from the flats through the houses to the zone list.
        back();
        click(zones, R.id.zone_list_no_checks);
        idleUntil(() -> zoneList.getAdapter().getCount() == 2);
        // The flags are checked in MyApplication rather than on the finished screens.
        assertFalse(MyApplication.is_currentHouseNoChecks());
        assertFalse(MyApplication.is_currentFlatNoChecks());
    }

    @Test
    public void zoneStartingLaterAsksBeforeOpening() throws Exception {
        ZoneListActivity zones = login(1001);
        // ТП-102's plan date moves to tomorrow, making it a zone that starts later.
        sql("update Tasks set Plan_Check_Date = date('now', '+1 day') where TP_name = 'ТП-102'");
        ListView zoneList = zones.findViewById(R.id.tp_list_view);
        Object before = zoneList.getAdapter();
        click(zones, R.id.zone_list_no_checks); // reloads the zones with their dates
        // Waits for a new adapter object, the sign that the zones were reloaded.
        idleUntil(() -> zoneList.getAdapter() != before);
        pick(zones, R.id.tp_list_view, "ТП-102");
        AlertDialog dialog = alertDialog();
        assertEquals(zones.getString(R.string.tp_start_date_less_than_now),
                message(dialog));
        // No activity is started while the dialog waits for an answer.
        assertNull(org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity());
        // Yes opens the zone anyway.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        HouseListActivity houses = await(HouseListActivity.class);
        assertEquals("ТП-102", ((TextView) houses.findViewById(R.id.zone_name)).getText().toString());
    }

    @Test
    public void streetModeListsStreetsAndTpModeRestoresTheTpNames() throws Exception {
        // The flags set before login choose street zones over TP zones.
        server.setFlag("isTPZone", false);
        server.setFlag("isStreetZone", true);
        ZoneListActivity zones = login(1001);
        ListView zoneList = zones.findViewById(R.id.tp_list_view);
        assertEquals(zones.getString(R.string.street), ((TextView) zones.findViewById(R.id.zone_list_zoneTitle)).getText().toString());
        assertEquals("[ул. Абая][пр. Сатпаева]", names(zoneList));
        // In street mode, the TP name is still kept in Stored_TP_Name of task 900011.
        assertEquals("ТП-101", task(900011, "Stored_TP_Name"));
        pick(zones, R.id.tp_list_view, "пр. Сатпаева");
        ListView houseList = await(HouseListActivity.class).findViewById(R.id.street_house_list);
        idleUntil(() -> names(houseList).equals("[пр. Сатпаева дом 5]"));

        // Street mode off in the settings: the restart they ask for reads the flags again.
        MyApplication.settings.edit().putInt("IsStreetZone", 1).commit();
        MyApplication.refreshCurrentFactory();
        back();
        idleUntil(() -> names(zoneList).equals("[ТП-101][ТП-102]"));
        // Back in TP mode, the task's TP_name reads ТП-101 again.
        assertEquals("ТП-101", task(900011, "TP_name"));
    }

    @Test
    public void selfSortingPutsHousesInNumberOrder() throws Exception {
        server.setFlag("isSelfSorting", true);
        // Adds a task at house 9, so the order is tested against text order, where "12" and "14"
        // sort before "9".
        server.addTask(1001, "ТП-101", "ул. Абая", "9", "3");
        ZoneListActivity zones = login(1001);
        // With self-sorting on, the sorting needs no second check after login.
        assertFalse(MyApplication.isNeed2ReCheckSorting());
        pick(zones, R.id.tp_list_view, "ТП-101");
        ListView houseList = await(HouseListActivity.class).findViewById(R.id.street_house_list);
        idleUntil(() -> houseList.getAdapter() != null && houseList.getAdapter().getCount() == 3);
        // Numeric order puts 9 before 12 and 14.
        assertEquals("[ул. Абая дом 9][ул. Абая дом 12][ул. Абая дом 14]", names(houseList));
    }
}
