/*
 * Checks controller login. A known controller ID downloads the route into the local database and
 * fills the zone list. An unknown ID or an unreachable server shows a toast and leaves the user on
 * AuthActivity, still not authenticated. zoneRow reads one row's name and four counters as text
 * joined by spaces.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.AuthActivity;
import kz.norvelor.activities.SplashActivity;
import kz.norvelor.activities.StartActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static String zoneRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        int[] ids = {R.id.countableobject_name, R.id.countableobject_plan_account_count, R.id.countableobject_plan_check_count,
                R.id.countableobject_account_count, R.id.countableobject_check_count};
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            // Each view's text is joined with single spaces, and the first gets no leading space.
            text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }

    @Test
    public void knownControllerDownloadsRouteAndListsZones() throws Exception {
        ZoneListActivity zones = login(1001);
        // The stand-in's SQL made the route database; its actions and notes filled it.
        assertEquals(List.of("11|1001|0"), rows("select count(*), min(Controller_ID), count(Check_Value) from Tasks"));
        assertEquals(List.of("50001|+7 701 1234567", "50005|+7 777 7654321"), rows("select Account_ID, Notify from AccountNotify order by Account_ID"));
        assertEquals(List.of("1001|Иванов Иван|11|2"),
                rows("select Controller_ID, Controller_Name, Last_Tracking_Number, Last_Notify_Tracking_Number from Controllers"));
        ListView list = zones.findViewById(R.id.tp_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // name | plan accounts, plan meters | fact accounts, fact meters
        assertEquals("ТП-101 4 7 0 0", zoneRow(list, 0));
        assertEquals("ТП-102 2 4 0 0", zoneRow(list, 1));
    }

    @Test
    public void unknownControllerOrServerDownShowsTheCodesMessageAndStaysOnAuth() throws Exception {
        StartActivity start = launchFromLauncher();
        type(start, R.id.project_edittext, server.projectCode());
        click(start, R.id.enter_project);
        await(SplashActivity.class);
        AuthActivity auth = await(AuthActivity.class);

        type(auth, R.id.controller_id, "4242");
        click(auth, R.id.auth_button);
        // 4242 is not a controller the server knows.
        idleUntil(() -> auth.getString(R.string.no_such_controller).equals(ShadowToast.getTextOfLatestToast()));

        // Stopping the server turns the same attempt with a valid ID into the connection failure
        // message.
        server.stop();
        type(auth, R.id.controller_id, "1001");
        click(auth, R.id.auth_button);
        idleUntil(() -> auth.getString(R.string.unable_to_get_the_controller_from_the_server).equals(ShadowToast.getTextOfLatestToast()));

        // No activity start was recorded, so neither failure leaves AuthActivity.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(auth.isFinishing());
        assertFalse(MyApplication.isUserAuthenticated);
    }
}
