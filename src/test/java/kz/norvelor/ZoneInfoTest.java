/*
 * Tests the zone list's long-press context menu, which appears only when the server flag
 * useZoneInfo is on. Its scheme item opens PhotoPreviewActivity with the TP image stored at login.
 * Its update item fetches an image that is missing from the TP table. longPress opens the menu for
 * a row and returns the dialog. choose clicks an item by the text of a string resource and fails
 * the test when no item matches.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.PhotoPreviewActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.db.ZoneRepository;
import kz.norvelor.db.helpers.RepositoryHelper;

/** The zone's context menu (useZoneInfo) shows the zone scheme from the server's Tp and refreshes it. */
@RunWith(RobolectricTestRunner.class)
public class ZoneInfoTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Long-presses the zone row; returns the context menu's dialog, or null when no menu opens. */
    private static AlertDialog longPress(ZoneListActivity zones, int position) {
        ListView list = zones.findViewById(R.id.tp_list_view);
        // Clearing the recorded dialogs first makes getLatestDialog return null when no menu
        // opens, instead of returning an older dialog.
        ShadowDialog.reset();
        list.showContextMenuForChild(list.getChildAt(position));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog menu, int itemTitle) {
        String title = app().getString(itemTitle);
        // Items are matched by their displayed title, so the test does not depend on their order
        // in the menu.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (menu.getListView().getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        fail("no menu item " + title);
    }

    @Test
    public void zoneInfoShowsTheSchemeDownloadedAtLogin() throws Exception {
        server.setFlag("useZoneInfo", true);
        ZoneListActivity zones = login(1001);

        choose(longPress(zones, 0), R.string.tp_scheme);
        PhotoPreviewActivity preview = await(PhotoPreviewActivity.class);

        // Row 0 is zone ТП-101, and its name reaches the preview as the TP_Name extra.
        assertEquals("ТП-101", preview.getIntent().getStringExtra("TP_Name"));
        ImageView image = preview.findViewById(R.id.preview);
        // A 320-pixel-wide bitmap in the preview shows that the stored scheme image was decoded
        // and displayed.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void withoutZoneInfoLongPressOpensNoMenu() throws Exception {
        ZoneListActivity zones = login(1001);

        // With useZoneInfo left unset, no dialog appears after the long press.
        assertNull(longPress(zones, 0));
    }

    @Test
    public void zoneUpdateFetchesAMissingScheme() throws Exception {
        server.setFlag("useZoneInfo", true);
        ZoneListActivity zones = login(1001);
        // Emptying the TP table removes the schemes saved at login, so the preview has nothing to
        // show.
        RepositoryHelper.executeNonQuery("delete from TP");

        choose(longPress(zones, 1), R.string.tp_scheme);
        PhotoPreviewActivity empty = await(PhotoPreviewActivity.class);
        // With no image, the preview finishes at once and shows the no_data toast.
        assertTrue(empty.isFinishing());
        assertEquals(app().getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        back();

        choose(longPress(zones, 1), R.string.update_tp);
        // The update runs asynchronously, so the test idles until ZoneRepository holds a non-empty
        // image for ТП-102.
        idleUntil(() -> ZoneRepository.getImage("ТП-102").length > 0);
        choose(longPress(zones, 1), R.string.tp_scheme);
        PhotoPreviewActivity preview = await(PhotoPreviewActivity.class);
        assertEquals("ТП-102", preview.getIntent().getStringExtra("TP_Name"));
        assertNotNull(((ImageView) preview.findViewById(R.id.preview)).getDrawable());
        assertFalse(preview.isFinishing());
    }
}
