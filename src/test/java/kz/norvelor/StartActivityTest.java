package kz.norvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.norvelor.activities.StartActivity;
import kz.norvelor.core.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    static StartActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, as Volley answers from its own threads. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launcherOpensStartWithProjectCodeFieldAndEnterButton() {
        StartActivity activity = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull((EditText) activity.findViewById(R.id.project_edittext));
        Button enter = activity.findViewById(R.id.enter_project);
        assertTrue(enter.isClickable());
    }

    @Test
    public void unknownProjectCodeCountsDownAttemptsThenLocksTheField() throws Exception {
        StartActivity activity = launch();
        EditText code = activity.findViewById(R.id.project_edittext);
        Button enter = activity.findViewById(R.id.enter_project);
        String[] expected = {activity.getString(R.string.try_counter) + " 2", activity.getString(R.string.try_counter) + " 1"};
        for (String text : expected) {
            code.setText("no_such_project");
            enter.performClick();
            idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        }
        code.setText("no_such_project");
        enter.performClick();
        idleUntil(() -> !code.isEnabled());
        assertEquals(activity.getString(R.string.block_but), enter.getText().toString());
        assertFalse(enter.isClickable());
    }
}
