/*
 * Checks the reports menu under two reporting repositories that the server's config chooses
 * between. With the local ReportingRepository, totals are counted from Tasks rows written by
 * record. With the default config, totals are what the report server holds, so only readings sent
 * through data exchange count. The helpers open the reports screen from the zone list's menu, pick
 * a report by its radio button, wait for its list to get an adapter and join the totals' texts
 * into one string. Other tests stop the server to see a report close with the connection message,
 * and call three providers' repositories directly.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.SendDataActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.db.TaskRepository;
import kz.norvelor.entities.StatusFlags;
import kz.norvelor.reporting.IReportingRepository;
import kz.norvelor.reporting.Astana.ReportingRepositoryAstana;
import kz.norvelor.reporting.Energoservis.ReportingRepositoryEnergoservis;
import kz.norvelor.reporting.KREK.ReportingRepositoryAktobe;
import kz.norvelor.reporting.activities.CheckByDateReportActivity;
import kz.norvelor.reporting.activities.CheckByStreetReportActivity;
import kz.norvelor.reporting.activities.CheckByZoneReportActivity;
import kz.norvelor.reporting.activities.NotSentChecksReportActivity;
import kz.norvelor.reporting.activities.SelectReportActivity;
import kz.norvelor.reporting.rows.CheckByZoneRow;

/** Reports: computed from the route database, or posted to the provider's report server. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void localReportsCountTheTickedServicesOfTheRouteDatabase() throws Exception {
        // Selects the repository that computes reports from the route database rather than from
        // the server.
        server.setConfig("getReportingRepository", "ReportingRepository");
        ZoneListActivity zones = login(1001);
        record(900011, 1600.0, 0);
        // Task 900051 gets typical case 1 with no value, counted as a typical case rather than a
        // check.
        record(900051, null, 1);
        SelectReportActivity select = openReports(zones);
        ((CheckBox) select.findViewById(1)).setChecked(false); // water: only electricity (service 3) counts

        Activity byTp = report(select, R.id.checks_by_tp_report, CheckByZoneReportActivity.class);
        assertEquals(2, ((ListView) byTp.findViewById(R.id.report_view)).getAdapter().getCount());
        // Totals read 5 planned accounts, 10 planned checks, 1 reading, 1 typical case and 10
        // percent, which matches 1 reading out of 10 planned checks.
        assertEquals("5 10 1 1 10", totals(byTp, R.id.plan_account_count_total, R.id.plan_check_count_total, R.id.check_count_total,
                R.id.typical_case_count_total, R.id.percent_total));
        // back returns to the selection screen so the next radio button can be clicked.
        back();
        Activity byDate = report(select, R.id.checks_by_date_report, CheckByDateReportActivity.class);
        assertEquals("1 1 1", totals(byDate, R.id.account_count_total, R.id.check_count_total, R.id.typical_case_count_total));
        back();
        Activity byStreet = report(select, R.id.checks_by_street_report, CheckByStreetReportActivity.class);
        assertEquals("5 10 1 1", totals(byStreet, R.id.plan_account_count_total, R.id.plan_check_count_total, R.id.check_count_total,
                R.id.typical_case_count_total));
        back();
        click(select, R.id.not_sent_checks_report);
        Activity notSent = await(NotSentChecksReportActivity.class);
        // Not sent: the reading and the typical case recorded above, with no photos.
        assertEquals("1 0 1", totals(notSent, R.id.not_sent_check_count, R.id.not_sent_photo_count, R.id.not_sent_typical_case_count));
    }

    @Test
    public void serverReportsCountTheReadingsTheServerHolds() throws Exception {
        ZoneListActivity zones = login(1001); // the stand-in's config names ReportingRepositoryKrek
        record(900011, 1600.0, 0);
        shadowOf(zones).clickMenuItem(R.id.item_data_exchange);
        SendDataActivity send = await(SendDataActivity.class);
        click(send, R.id.send_data_button);
        // Waits until the server holds the one reading and the send log shows the session end, so
        // the later report sees it.
        idleUntil(() -> server.readings().size() == 1 && ((TextView) send.findViewById(R.id.send_log)).getText().toString()
                .contains(send.getString(R.string.data_exchange_session_end)));
        back();
        record(900021, 8800.0, 0); // not sent: the server does not count it

        SelectReportActivity select = openReports(zones);
        Activity byTp = report(select, R.id.checks_by_tp_report, CheckByZoneReportActivity.class);
        // The server counts only the sent reading of 900011, so the check count is 1, not the 2
        // recorded locally.
        assertEquals("6 11 1 0", totals(byTp, R.id.plan_account_count_total, R.id.plan_check_count_total, R.id.check_count_total,
                R.id.typical_case_count_total));
        back();
        Activity byDate = report(select, R.id.checks_by_date_report, CheckByDateReportActivity.class);
        assertEquals("1 1 0", totals(byDate, R.id.account_count_total, R.id.check_count_total, R.id.typical_case_count_total));
    }

    @Test
    public void anUnreachableReportServerClosesTheReportWithTheConnectionMessage() throws Exception {
        ZoneListActivity zones = login(1001);
        SelectReportActivity select = openReports(zones);
        // The server is stopped after the selection screen opens, so only the report's own request
        // fails.
        server.stop();
        click(select, R.id.checks_by_street_report);
        Activity byStreet = await(CheckByStreetReportActivity.class);
        // The report activity finishes itself, and the toast carries the connection error text.
        idleUntil(byStreet::isFinishing);
        assertEquals("Ошибка подключения к мобильным данным или WI-FI", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOtherProvidersReportRepositoriesReadTheirServersAnswers() throws Exception {
        login(1001);
        for (IReportingRepository repo : new IReportingRepository[]{new ReportingRepositoryAktobe(),
                new ReportingRepositoryEnergoservis(), new ReportingRepositoryAstana()}) {
            // The class name is passed as the assertion message to tell which repository failed.
            String name = repo.getClass().getSimpleName();
            List<CheckByZoneRow> byTp = repo.getCheckByTpReport("3");
            assertEquals(name, "ТП-101 ТП-102", byTp.get(0).mZoneName + " " + byTp.get(1).mZoneName);
            assertEquals(name, 6, byTp.get(0).mPlanCheckCount);
            assertEquals(name, "пр. Сатпаева", repo.getCheckByStreetReport("3").get(0).mStreetName);
            // Each provider's date report for service 3 comes back empty.
            assertEquals(name, 0, repo.getCheckByDateReport("3").size());
        }
    }

    /** Saves a reading (or a typical case) as ChecksEdit does: dated now, waiting to be sent. */
    private static void record(int taskId, Double value, int typicalCaseId) {
        ((TaskRepository) MyApplication.Registry.get("TaskRepository")).update(taskId, 1, value, typicalCaseId, new Date(), StatusFlags.MODIFIED);
    }

    private static SelectReportActivity openReports(ZoneListActivity zones) throws InterruptedException {
        shadowOf(zones).clickMenuItem(R.id.item_reporting);
        return await(SelectReportActivity.class);
    }

    /**
     * Clicks a report's radio button and returns the report activity once its list has an adapter,
     * so totals are read after loading.
     */
    private static Activity report(SelectReportActivity select, int radio, Class<? extends Activity> cls) throws InterruptedException {
        click(select, radio);
        Activity report = await(cls);
        ListView list = report.findViewById(R.id.report_view);
        idleUntil(() -> list.getAdapter() != null);
        return report;
    }

    /**
     * Joins the texts of the given TextViews with single spaces, in the order of ids; totals
     * showing 1, 0 and 1 give "1 0 1".
     */
    private static String totals(Activity activity, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) activity.findViewById(id)).getText());
        }
        return s.toString();
    }
}
