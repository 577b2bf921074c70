/*
 * Exercises searching accounts on the server from SearchServerAccountActivity, reached from the
 * zone list menu after a login with isSearchServerAgreementNum on. A found account brings up a
 * CheckboxDialogFragment listing its meters. Checking items and confirming stores them locally,
 * writes a log line to search_send_log and fills the result list. Tapping a row there opens
 * ChecksEditActivity for that meter. An account the server does not find opens no dialog and only
 * writes the server's message to the log.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.SearchServerAccountActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.fragment.CheckboxDialogFragment;
import kz.norvelor.db.MeterRepository;

/** Server (out-of-route) account search. */
@RunWith(RobolectricTestRunner.class)
public class ServerSearchTest {
    private SearchServerAccountActivity search;

    @Before
    public void setUp() throws Exception {
        reset();
        server.setFlag("isSearchServerAgreementNum", true);
        ZoneListActivity zones = login(1001);
        shadowOf(zones).clickMenuItem(R.id.item_server_account_search);
        search = await(SearchServerAccountActivity.class);
    }

    @Test
    public void outOfRouteMetersCheckedInTheDialogAreLoadedAndATappedOneOpens() throws Exception {
        // The account number goes into the first search field, and the second search button sends
        // it to the server.
        type(search, R.id.search_text_1, "1009001");
        click(search, R.id.search_button_2);
        idleUntil(() -> dialog() != null);
        AlertDialog dialog = (AlertDialog) dialog().getDialog();
        ListView items = dialog.getListView();
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Дог.№\"1009001\",\nПУ \"0990001\"", items.getAdapter().getItem(0).toString());
        // Both dialog items are checked; the position is passed as the id, so item 0 has id 0 and
        // item 1 has id 1.
        items.performItemClick(null, 0, 0);
        items.performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ListView list = search.findViewById(R.id.meter_list_view);
        // The list is filled asynchronously; the wait ends only when it shows exactly one row
        // whose meter_id reads "70902".
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.meter_id)).getText().toString().equals("70902"));
        // Both checked meters are now stored for the account, even though the list shows one row.
        assertEquals(2, ((MeterRepository) MyApplication.Registry.get("MeterRepository")).getMeterListByAccountId("1009001").size());
        assertTrue(((TextView) search.findViewById(R.id.search_send_log)).getText().toString().contains("Дог.№\"1009001\", ПУ \"0990002\" добавлен в маршрут"));

        // Tapping the row makes its meter the current one, which is how ChecksEditActivity knows
        // which meter to show.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        await(ChecksEditActivity.class);
        assertEquals("0990002", MyApplication.getCurrentMeter().getFactoryNumber());
    }

    @Test
    public void anAccountTheServerDoesNotFindOpensNoDialogAndItsMessageIsLogged() throws Exception {
        type(search, R.id.search_text_1, "1009999");
        click(search, R.id.search_button_2);
        TextView log = search.findViewById(R.id.search_send_log);
        idleUntil(() -> log.getText().toString().contains("Не найден Дог.№\"1009999\""));
        // The dialog lookup stays null because the fragment was never added.
        assertNull(dialog());
    }

    /**
     * Finds the dialog by its "CheckboxDialog" tag; the result is null until the fragment is
     * shown.
     */
    private DialogFragment dialog() {
        return (CheckboxDialogFragment) search.getSupportFragmentManager().findFragmentByTag("CheckboxDialog");
    }
}
