/*
 * Checks the About screen opened from the zone list's device-info menu item. It shows the device
 * id and app version, and shows the logo for the provider that reset() sets. Setting a different
 * provider before opening the screen hides the logo instead.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.norvelor.activities.AboutActivity;
import kz.norvelor.activities.ZoneListActivity;

/** About. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Before
    public void setUp() throws Exception {
        // Starts each test with a fresh server and wiped databases, and resets the provider to
        // "test_main", which the first test's logo check depends on.
        reset();
    }

    @Test
    public void aboutShowsDeviceIdConfigVersionAndProviderLogo() throws Exception {
        ZoneListActivity zones = login(1001);
        shadowOf(zones).clickMenuItem(R.id.item_device_info);
        AboutActivity about = await(AboutActivity.class);

        // Checking that the id is non-empty first stops the equality below from passing on two
        // empty strings.
        assertFalse(Settings.DEVICE_ID.isEmpty());
        assertEquals(Settings.DEVICE_ID, ((TextView) about.findViewById(R.id.device_id)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        ImageView logo = about.findViewById(R.id.logo_id);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // getCreatedFromResId checks which drawable resource was loaded, not just that an image is
        // set.
        assertEquals(R.drawable.logo_egm, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void providerWithoutLogoHidesIt() throws Exception {
        ZoneListActivity zones = login(1001);
        // The provider changes after login but before the About screen is created, so only that
        // screen sees "krek".
        Settings.PROVIDER = "krek";
        shadowOf(zones).clickMenuItem(R.id.item_device_info);
        AboutActivity about = await(AboutActivity.class);
        assertEquals(View.GONE, about.findViewById(R.id.logo_id).getVisibility());
    }
}
