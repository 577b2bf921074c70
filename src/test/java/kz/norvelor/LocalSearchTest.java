/*
 * Checks the zone list's local search screens and its QR scan path against the route downloaded at
 * login. Agreement, name and factory-number searches each open their own SearchActivity screen,
 * and results are read from the meter list's adapter as Meter_IDs joined by spaces. A tapped row
 * makes its meter and flat current and opens ChecksEdit, while a search that finds nothing shows a
 * toast naming the query and empties the list. A scanned code opens the meter search on its second
 * token, and when no scanner app answers, a store page opens instead.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.ChecksEditActivity;
import kz.norvelor.activities.SearchAccountActivity;
import kz.norvelor.activities.SearchAccountNameActivity;
import kz.norvelor.activities.SearchActivity;
import kz.norvelor.activities.SearchMeterActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;

/** Local search from the zone list menu, and the QR search. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {
    private ZoneListActivity zones;

    @Before
    public void setUp() throws Exception {
        reset();
        zones = login(1001);
    }

    @Test
    public void agreementSearchListsTheAccountsMetersAndATappedRowOpensChecksEditOnIt() throws Exception {
        // Agreement 1001002 lists two meters, 70002 and then 70003.
        shadowOf(zones).clickMenuItem(R.id.item_account_search);
        SearchAccountActivity search = await(SearchAccountActivity.class);
        type(search, R.id.search_text, "1001002");
        click(search, R.id.search_button);
        assertEquals("70002 70003", meterIds(search));

        tapMeter(search, "70003");
        ChecksEditActivity edit = await(ChecksEditActivity.class);
        // Opening ChecksEdit finishes the search screen and makes the tapped meter current, with
        // factory number 4455667 in flat 2.
        assertTrue(search.isFinishing());
        assertEquals("4455667", MyApplication.getCurrentMeter().getFactoryNumber());
        assertEquals("2", MyApplication.getCurrentFlat().getFlatNum());
        // Waits until the loaded screen shows the same factory number.
        idleUntil(() -> "4455667".equals(((TextView) edit.findViewById(R.id.factory_number)).getText().toString()));
    }

    @Test
    public void nameSearchMatchesTheStartAndFactorySearchAnyPartOfTheNumber() throws Exception {
        shadowOf(zones).clickMenuItem(R.id.item_account_name_search);
        SearchAccountNameActivity byName = await(SearchAccountNameActivity.class);
        // This surname finds the same two meters as agreement 1001002.
        type(byName, R.id.search_text, "Смирнова");
        click(byName, R.id.search_button);
        assertEquals("70002 70003", meterIds(byName));
        back();

        shadowOf(zones).clickMenuItem(R.id.item_meter_search);
        SearchMeterActivity byMeter = await(SearchMeterActivity.class);
        // "5566" sits inside factory number 4455667, so only 70003 matches.
        type(byMeter, R.id.search_text, "5566");
        click(byMeter, R.id.search_button);
        assertEquals("70003", meterIds(byMeter));
    }

    @Test
    public void searchesThatFindNothingSayWhatWasNotFoundAndClearTheList() throws Exception {
        shadowOf(zones).clickMenuItem(R.id.item_account_search);
        SearchAccountActivity byAccount = await(SearchAccountActivity.class);
        // A successful search fills the list first, so the empty result after it shows the list is
        // actively cleared.
        type(byAccount, R.id.search_text, "1001002");
        click(byAccount, R.id.search_button);
        type(byAccount, R.id.search_text, "1002001");
        click(byAccount, R.id.search_button);
        assertEquals("Лицевой счёт «1002001» не найден", ShadowToast.getTextOfLatestToast());
        assertEquals("", meterIds(byAccount));
        back();

        shadowOf(zones).clickMenuItem(R.id.item_account_name_search);
        SearchAccountNameActivity byName = await(SearchAccountNameActivity.class);
        type(byName, R.id.search_text, "Омаров");
        click(byName, R.id.search_button);
        assertEquals("Абонент «Омаров» не найден", ShadowToast.getTextOfLatestToast());
        back();

        shadowOf(zones).clickMenuItem(R.id.item_meter_search);
        SearchMeterActivity byMeter = await(SearchMeterActivity.class);
        type(byMeter, R.id.search_text, "0667890");
        click(byMeter, R.id.search_button);
        assertEquals("ПУ с зав. № «0667890» не найден", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedAgreementAndFactoryNumberOpenTheMeterSearchOnTheFactoryNumber() throws Exception {
        shadowOf(zones).clickMenuItem(R.id.item_qr);
        Intent scan = awaitIntent();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals("QR_CODE_MODE", scan.getStringExtra("SCAN_MODE"));

        // "1001001 0445678" holds the agreement and then the factory number; the factory number
        // goes into the search field and finds meter 70005.
        shadowOf(zones).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1001001 0445678"));
        SearchMeterActivity search = await(SearchMeterActivity.class);
        assertEquals("0445678", ((TextView) search.findViewById(R.id.search_text)).getText().toString());
        assertEquals("70005", meterIds(search));

        // A code of one token carries no factory number: the search opens with an empty one.
        shadowOf(zones).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1001001"));
        assertEquals("", ((TextView) await(SearchMeterActivity.class).findViewById(R.id.search_text)).getText().toString());
    }

    @Test
    public void withoutAScannerAppTheMarketPageOfOneOpens() throws Exception {
        // Only this store intent is made to resolve, so no app answers the SCAN intent.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teacapps.barcodescanner"));
        onlyStoreAnswers(market);

        shadowOf(zones).clickMenuItem(R.id.item_qr);
        Intent started = awaitIntent();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(market.getData(), started.getData());
    }

    /** The Meter_IDs of the listed rows, in list order. */
    private static String meterIds(SearchActivity search) {
        ListView list = search.findViewById(R.id.meter_list_view);
        ListAdapter adapter = list.getAdapter();
        StringBuilder ids = new StringBuilder();
        // A null adapter counts as an empty list and gives "".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row view is built by the adapter so its meter_id text can be read.
            TextView id = adapter.getView(i, null, list).findViewById(R.id.meter_id);
            ids.append(i > 0 ? " " : "").append(id.getText());
        }
        return ids.toString();
    }

    private static void tapMeter(SearchActivity search, String meterId) {
        ListView list = search.findViewById(R.id.meter_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.meter_id)).getText().toString().equals(meterId)) {
                // performItemClick fires the list's item-click listener the way a tap would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Reached only when no row shows that Meter_ID.
        fail("no row for meter " + meterId);
    }
}
