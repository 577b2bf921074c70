package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.norvelor.activities.ZoneListActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void knownControllerDownloadsRouteAndListsZones() throws Exception {
        ZoneListActivity zones = login(1001);
        ListView list = zones.findViewById(R.id.tp_list_view);
        assertEquals(2, list.getAdapter().getCount());
    }
}
