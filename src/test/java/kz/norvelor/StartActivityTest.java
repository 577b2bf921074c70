package kz.norvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.StartActivity;
import kz.norvelor.core.MyApplication;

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
        assertNotNull((EditText) activity.findViewById(R.id.project_edittext));
        Button enter = activity.findViewById(R.id.enter_project);
        assertTrue(enter.isClickable());
    }

    @Test
    public void unknownProjectCodeCountsDownAttemptsThenLocksTheField() throws Exception {
        StartActivity activity = AppDriver.launchFromLauncher();
        EditText code = activity.findViewById(R.id.project_edittext);
        Button enter = activity.findViewById(R.id.enter_project);
        String[] expected = {activity.getString(R.string.try_counter) + " 2", activity.getString(R.string.try_counter) + " 1"};
        for (String text : expected) {
            code.setText("no_such_project");
            enter.performClick();
            AppDriver.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        }
        code.setText("no_such_project");
        enter.performClick();
        AppDriver.idleUntil(() -> !code.isEnabled());
        assertEquals(activity.getString(R.string.block_but), enter.getText().toString());
        assertFalse(enter.isClickable());
    }
}
