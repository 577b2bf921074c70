/*
 * Checks that error records kept in the app's local ErrorLog table are uploaded at the app's next
 * start, and kept when that upload fails. Records are written the way the app's catch blocks write
 * them, and then the launcher runs again so SplashActivity's startup work sends them. The first
 * test expects the server to get the stack trace and information and the local table to empty. The
 * second stops the server and expects the record to stay while the app still reaches AuthActivity.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static org.junit.Assert.*;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.norvelor.activities.AuthActivity;
import kz.norvelor.activities.SplashActivity;
import kz.norvelor.activities.StartActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.MyUncaughtExceptionHandler;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.entities.ErrorLog;
import standin.StandIn;

/** App.sqlite's ErrorLog goes to the server's ErrorLog at the next start (Splash's version check runs ErrorLogSendTask). */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogUploadTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Recorded as the app's catch blocks record one. */
    private static void recordError() {
        ErrorLog log = new ErrorLog();
        // The trailing "| test" tags this record, and the upload check looks for it at the end of
        // the information string.
        log.Information = MyUncaughtExceptionHandler.CreateInformationStringStatic(MyApplication.getInstance()) + "| test";
        MyUncaughtExceptionHandler.setException(log, new IllegalStateException("meter reading failed"));
        AppRepositoryHelper.insertErrorLog(log);
        // Exactly one row confirms the table was empty before, so later size checks count only
        // this record.
        assertEquals(1, AppRepositoryHelper.getErrorLogs().size());
    }

    private static void enterProjectCode() throws InterruptedException {
        StartActivity start = launchFromLauncher();
        type(start, R.id.project_edittext, server.projectCode());
        click(start, R.id.enter_project);
        // Waits for the JSON preference to be written after the project code is entered.
        idleUntil(() -> MyApplication.settings.getString("JSON", null) != null);
    }

    @Test
    public void errorRecordedReachesServerAtNextStartAndLeavesTheTable() throws Exception {
        enterProjectCode();
        await(SplashActivity.class);
        await(AuthActivity.class);
        recordError();

        // The second launch triggers the upload; the record was made after the first start had
        // passed Splash.
        launchFromLauncher();
        await(SplashActivity.class);
        idleUntil(() -> server.errorLogs().size() == 1);
        StandIn.ErrorLogEntry sent = server.errorLogs().get(0);
        assertTrue(sent.stackTrace(), sent.stackTrace().startsWith("java.lang.IllegalStateException: meter reading failed"));
        assertTrue(sent.information(), sent.information().endsWith("| test"));
        // The local rows are removed after the upload, so the empty table is waited for rather
        // than asserted at once.
        idleUntil(() -> AppRepositoryHelper.getErrorLogs().isEmpty());
    }

    @Test
    public void serverDownAtStartKeepsTheErrorAndStillOpensAuth() throws Exception {
        enterProjectCode();
        recordError();
        // Stopped after the record is made and before Splash is awaited, so the startup upload
        // meets an unreachable server.
        server.stop();
        await(SplashActivity.class);
        await(AuthActivity.class);
        // ErrorLogSendTask is queued on AsyncTask's serial executor behind the version check: let it finish.
        CountDownLatch done = new CountDownLatch(1);
        // A no-op queued on the same serial executor runs only after every task ahead of it, so
        // its countdown means the upload attempt has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(1, AppRepositoryHelper.getErrorLogs().size());
    }
}
