package kz.norvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kz.norvelor.activities.AuthActivity;
import kz.norvelor.activities.SplashActivity;
import kz.norvelor.activities.StartActivity;
import kz.norvelor.activities.ZoneListActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.entities.CountableObject;
import kz.norvelor.db.helpers.RepositoryHelper;
import standin.StandIn;

/**
 * Drives the app as a user does, from the launcher on: follows the intents that it starts, runs
 * its looper while its tasks answer from their threads, and keeps the stand-in server running.
 */
public final class AppDriver {
    public static final String DATABASES = "/data/data/kz.norvelor/databases";
    public static StandIn server;
    private static final Deque<ActivityController<?>> stack = new ArrayDeque<>();

    private AppDriver() {
    }

    /** A fresh stand-in and a device as after installing: no databases, no statics of a former run. */
    public static StandIn reset() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StandIn.start();
        stack.clear();
        // AppCompat recreates every activity it knows at a change of night mode: a new process knows none.
        Field delegates = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
        File[] files = new File(DATABASES).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().startsWith("App.sqlite")) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                db.execSQL("delete from Options");
                db.execSQL("delete from ErrorLog");
                db.close();
            } else if (f.isFile()) {
                f.delete();
            }
        }
        MyApplication.object = null;
        MyApplication.isUserAuthenticated = false;
        MyApplication.ServerTime = null;
        MyApplication.set_currentZoneNoChecks(false);
        MyApplication.set_currentHouseNoChecks(false);
        MyApplication.set_currentFlatNoChecks(false);
        MyApplication.setIsNeed2ReCheckSorting(false);
        MyApplication.setIsBadChecks(false);
        MyApplication.setCheckInfoUI(null);
        MyApplication.locationService = null;
        kz.norvelor.activities.ChecksEditActivity.is_GPS_Loaded = false;
        Settings.PROVIDER = "test_main";
        Field editor = MyApplication.class.getDeclaredField("editor");
        editor.setAccessible(true);
        editor.set(null, null);
        Field scanner = MyApplication.class.getDeclaredField("mBlueToothCycledLeScaner");
        scanner.setAccessible(true);
        scanner.set(null, null);
        // FileProvider keeps each authority's roots for the process; each test has its own external cache dir.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        MyApplication.settings = android.preference.PreferenceManager.getDefaultSharedPreferences(app());
        MyApplication.RestoreData();
        Application app = app();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts an activity as Android does: the one in front pauses first and stops once the new one shows. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<?> previous = stack.isEmpty() ? null : stack.peek();
        if (previous != null) {
            previous.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                stack.remove(previous);
                previous.destroy();
            }
        }
        stack.push(controller);
        return controller.get();
    }

    /** Leaves the activity in front (as its finish or the back key does) and resumes the one below. */
    public static Activity back() {
        stack.pop().pause().stop().destroy();
        return stack.isEmpty() ? null : stack.peek().restart().resume().get();
    }

    public static StartActivity launchFromLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), StartActivity.class.getName());
        return launch(StartActivity.class, intent);
    }

    /** Waits until the app starts an activity of the given class, and starts it as Android does. */
    public static <T extends Activity> T await(Class<T> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return launch(cls, found[0]);
    }

    /** Waits for the next intent the app starts, whatever it is. */
    public static Intent awaitIntent() throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** From the launcher: the stand-in's project code, then the controller's login; returns the zone list once it shows zones. */
    public static ZoneListActivity login(int controllerId) throws InterruptedException {
        StartActivity start = launchFromLauncher();
        type(start, R.id.project_edittext, server.projectCode());
        click(start, R.id.enter_project);
        await(SplashActivity.class);
        AuthActivity auth = await(AuthActivity.class);
        type(auth, R.id.controller_id, String.valueOf(controllerId));
        click(auth, R.id.auth_button);
        ZoneListActivity zones = await(ZoneListActivity.class);
        ListView list = zones.findViewById(R.id.tp_list_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return zones;
    }

    public static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        assertNotNull(edit);
        edit.setText(text);
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Stores a small JPEG as the task's photo through the app's photo service, as PictureSaveTask does (Status 1: to send). */
    public static void storePhoto(int taskId) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        ((kz.norvelor.services.photocheck.PhotoCheckService) MyApplication.Registry.get("PhotoCheckService")).upsertPhotoImage(taskId, jpeg.toByteArray());
    }

    /** Clicks the row of the list that bears the given name, once the list has loaded. */
    public static void pick(Activity activity, int listId, String name) throws InterruptedException {
        ListView list = activity.findViewById(listId);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(name + " not in " + names(list), list.performItemClick(null, position(list, name), 0));
    }

    public static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((CountableObject) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        fail(name + " not in " + names(list));
        return -1;
    }

    public static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.append('[').append(((CountableObject) list.getAdapter().getItem(i)).getName()).append(']');
        }
        return names.toString();
    }

    /** Waits until the list has the row, then taps it as a user does. */
    public static void pick(Activity activity, int listId, int position) throws InterruptedException {
        ListView list = activity.findViewById(listId);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        assertTrue(shadowOf(list).performItemClick(position));
    }

    /** An outside app (camera, gallery) answers the activity in front: it stops meanwhile and gets the result before it resumes. */
    public static void answer(Intent request, int resultCode, Intent data) {
        ActivityController<?> front = stack.peek();
        front.pause().stop().restart();
        shadowOf(front.get()).receiveResult(request, resultCode, data);
        front.resume();
    }

    /** Like back() once the activity in front has finished itself: the one below gets its result before it resumes. */
    public static Activity backWithResult() {
        ActivityController<?> top = stack.pop();
        Activity done = top.pause().get();
        ActivityController<?> below = stack.peek().restart();
        shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        below.resume();
        top.stop().destroy();
        return below.get();
    }

    /** Runs the main looper until no AsyncTask runs or waits and the looper has nothing left: a test ends with the app at rest. */
    public static void settle() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Another app's screen (a recognizer, a camera) covers the activity in front and answers it: the
     * activity stops, restarts, gets the answer (e.g. shadowOf(activity).receiveResult(...)) and resumes.
     */
    public static void coverAndAnswer(Runnable answer) {
        ActivityController<?> front = stack.peek();
        front.pause().stop().restart();
        answer.run();
        front.resume();
    }

    /** The install intent lets the package installer read the package: the app's content URI for the file, with the read grant. */
    public static void assertInstallerCanRead(Intent install, File apk) {
        assertEquals(FileProvider.getUriForFile(app(), "kz.norvelor.activities.fileprovider", apk), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The rows of a query on the route database, each as its columns joined by "|". */
    public static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RepositoryHelper.executeCursor(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** No outside app is installed but a store that opens the given market link. */
    public static void onlyStoreAnswers(Intent market) {
        shadowOf(app()).checkActivities(true);
        android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, store);
    }
}
