/*
 * Tests the first screen reached from the launcher. It covers the project code field and enter
 * button, the attempt counter for unknown codes, and what happens with the server's known project
 * code. A known code makes the app store the fetched config as JSON in MyApplication.settings,
 * then move on to SplashActivity and AuthActivity. A later launch goes straight to Splash without
 * asking for the code again.
 */
package kz.norvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.AuthActivity;
import kz.norvelor.activities.SplashActivity;
import kz.norvelor.activities.StartActivity;
import kz.norvelor.core.MyApplication;

/**
 * Each test starts from AppDriver.reset() and a launch of the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    @Test
    public void launcherOpensStartWithProjectCodeFieldAndEnterButton() {
        StartActivity activity = AppDriver.launchFromLauncher();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The cast only checks the type; a missing view would fail assertNotNull.
        assertNotNull((EditText) activity.findViewById(R.id.project_edittext));
        Button enter = activity.findViewById(R.id.enter_project);
        assertTrue(enter.isClickable());
    }

    @Test
    public void unknownProjectCodeCountsDownAttemptsThenLocksTheField() throws Exception {
        StartActivity activity = AppDriver.launchFromLauncher();
        EditText code = activity.findViewById(R.id.project_edittext);
        Button enter = activity.findViewById(R.id.enter_project);
        // Each wrong code shows the remaining attempts: 2 after the first failure and 1 after the
        // second. The third failure locks the screen.
        String[] expected = {activity.getString(R.string.try_counter) + " 2", activity.getString(R.string.try_counter) + " 1"};
        for (String text : expected) {
            code.setText("no_such_project");
            enter.performClick();
            // Each toast must appear before the next attempt, so the counts are checked in order.
            AppDriver.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        }
        code.setText("no_such_project");
        enter.performClick();
        // After the third wrong code, the field is disabled, the button shows block_but and it
        // stops taking clicks.
        AppDriver.idleUntil(() -> !code.isEnabled());
        assertEquals(activity.getString(R.string.block_but), enter.getText().toString());
        assertFalse(enter.isClickable());
    }

    @Test
    public void knownProjectCodeStoresConfigOpensSplashThenAuthAndLaterStartsSkipTheCode() throws Exception {
        StartActivity activity = AppDriver.launchFromLauncher();
        AppDriver.type(activity, R.id.project_edittext, AppDriver.server.projectCode());
        AppDriver.click(activity, R.id.enter_project);
        AppDriver.await(SplashActivity.class);
        // The config is kept as a JSON string under the "JSON" key of MyApplication.settings.
        JSONObject stored = new JSONObject(MyApplication.settings.getString("JSON", null));
        // The config URL is the server's base address followed by the project code and ".json".
        assertEquals("http://test.example:7665/" + AppDriver.server.projectCode() + ".json", stored.getString("url"));
        assertEquals(Settings.SERVICE_API, stored.getString("getServiceApi"));
        // The stand-in's VERSION_CODE 29 is the installed build's: the version check lets the user in.
        AppDriver.await(AuthActivity.class);

        // A second launch with the config stored must start SplashActivity next, skipping the code
        // entry.
        AppDriver.launchFromLauncher();
        Intent next = AppDriver.awaitIntent();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
