/*
 * First screen of the app: it gets the project configuration JSON and then hands off to
 * SplashActivity. A configuration saved in preferences is loaded straight away; otherwise the user
 * types a project code and the file is downloaded over HTTP with Volley. Failed downloads use up
 * three attempts and then lock input behind a countdown. The remaining time is saved under
 * "FREEZE" on every tick, so reopening the screen resumes the lock. next() clears the lock state,
 * calls MyApplication.MyAppStart and finishes this screen; it also sets MyApplication.settings and
 * object, which other screens read.
 */
package kz.norvelor.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import kz.norvelor.R;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {
    /**
     * Goes down by one on each failed download. When a lockout ends it is set to 1, so the next
     * failure locks again at once.
     */
    private int number_Of_Remaining_Login_Attempts = 3;
    /**
     * longFREEZE is the remaining lock time last saved, in ms; timer_freeze is the length of the
     * next countdown and grows by 5000 with each lock.
     */
    private long longFREEZE, timer_freeze;
    private CountDownTimer countDownTimer;
    private RequestQueue requestQueue;

    Button button;
    EditText editText;

    /**
     * Elapsed-realtime timestamp taken in onCreate and made public for other code; it is not read
     * here.
     */
    public  static long startTimeMillis;
    /**
     * Static so the value set on click is the one Getting_Json requests and stores in the
     * configuration.
     */
    private static String url;

    final private static int REQUEST_CODE = 0;

    /**
     * Requires MyApplication.object to be set. A missing "version" key is caught and gives null.
     */
    public static String getAppVersion() {
        String vers = null;
        try {
            vers = MyApplication.object.getString("version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vers;
    }

    /**
     * Looks the view up once and caches it; LogPas and the timer callbacks reuse it.
     */
    private Button getButton() {
        if (button == null) {
            button = findViewById(R.id.enter_project);
        }
        return button;
    }

    private EditText getEditText() {
        if (editText == null) {
            editText = findViewById(R.id.project_edittext);
        }
        return editText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        // Forces light mode whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        //Needed Permissions
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.CLEAR_APP_CACHE,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN

                }, REQUEST_CODE);

        startTimeMillis = SystemClock.elapsedRealtime();

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Must run before any code that uses MyApplication.settings, such as
        // SettingsActivity.Drop.
        MyApplication.settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //Проверка на заморозку приложения LOGPAS а также блокировку ввода
        if (MyApplication.settings.contains("FREEZE")) {
            longFREEZE = MyApplication.settings.getLong("FREEZE", 0);
            timer_freeze = longFREEZE;
            // A nonzero value is the unfinished remaining time. LogPas adds 5000 to it, so a
            // stored 12000 resumes as a 17000 ms countdown.
            if (longFREEZE != 0) LogPas();
        }

        //Проверка на конфигурационный файл
        if (MyApplication.settings.contains("JSON")) {

            try {
                // next() runs whether or not parsing succeeds.
                MyApplication.object = new JSONObject(MyApplication.settings.getString("JSON", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            next();
        }

        getButton().setOnClickListener(view -> {

            if (hasConnection(getApplicationContext())) {
                try {
                    // Builds the config URL from the fixed server base and the typed code; code
                    // 123 asks for /123.json.
                    url = "http://test.example:7665/" + project_code_number() + ".json";
                    Getting_Json();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showText(StartActivity.this, String.valueOf(e), Toast.LENGTH_SHORT);
                }
            } else {
                new AlertDialog.Builder(StartActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.no_Internet)
                        .setMessage(R.string.need_Internet)
                        .setPositiveButton(android.R.string.ok,
                                (arg0, arg1) -> arg0.dismiss()).show();
            }
        });
    }

    /**
     * Returns true as soon as Wi-Fi, mobile, or any other active network reports connected,
     * checked in that order; it returns false only when all three are absent or disconnected.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Resets the attempt and lock state both in memory and in storage, so a later visit starts
     * unlocked with three attempts.
     */
    public void next() {
        timer_freeze = 0;
        longFREEZE = 0;
        number_Of_Remaining_Login_Attempts = 3;
        MyApplication.getEditor().putLong("FREEZE", longFREEZE);
        MyApplication.getEditor().apply();
        MyApplication.MyAppStart();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    public void project_code_number_Error() {
        // Pre-decrement: starting from 3, the first two failures show 2 and then 1 attempts left,
        // and the third reaches 0 and locks.
        if (--number_Of_Remaining_Login_Attempts == 0) {
            LogPas();
        } else {
            ToastUtil.showText(this,getString(R.string.try_counter) + " " + number_Of_Remaining_Login_Attempts, Toast.LENGTH_SHORT);
        }
    }

    /**
     * timer_freeze is never reset here or in onFinish, so successive lockouts in one session last
     * 5 s, 10 s, 15 s and so on. The previous timer is cancelled so only one countdown runs.
     */
    public void LogPas() {
        TextView mTimer = findViewById(R.id.tv);
        getEditText().setEnabled(false);
        getButton().setText(R.string.block_but);
        getButton().setClickable(false);
        timer_freeze = timer_freeze + 5000;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timer_freeze, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left and saves the remaining ms on every tick, so closing
                // the app keeps the lock.
                mTimer.setText(StartActivity.this.getString(R.string.seconds_left) + " " + millisUntilFinished / 1000);
                longFREEZE = millisUntilFinished;
                MyApplication.getEditor().putLong("FREEZE", longFREEZE);
                MyApplication.getEditor().apply();
            }

            public void onFinish() {
                mTimer.setText(null);
                MyApplication.getEditor().putLong("FREEZE", 0);
                MyApplication.getEditor().apply();
                // After a lockout only one attempt is allowed before the next lock.
                number_Of_Remaining_Login_Attempts = 1;
                getButton().setText(R.string.enter);
                getButton().setClickable(true);
                getEditText().setEnabled(true);
            }
        }.start();
    }

    public void Getting_Json() {

        StringRequest sr = new StringRequest(Request.Method.GET, url, response -> {
            try {
                // When the response names no charset, Volley's StringRequest decodes it as
                // ISO-8859-1. Re-encoding to those bytes and decoding as UTF-8 recovers UTF-8
                // text, such as Cyrillic.
                MyApplication.object = new JSONObject(new String(response.getBytes("ISO-8859-1"), "UTF-8"));
                // Adds the request URL to the configuration before it is saved, so it can be read
                // later.
                MyApplication.object.put("url", url);
                MyApplication.getEditor().putString("JSON", MyApplication.object.toString());
                MyApplication.getEditor().apply();
                next();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showText(StartActivity.this, String.valueOf(e), Toast.LENGTH_SHORT);
            }
        }, error -> project_code_number_Error());

        // Created once and reused across clicks; onDestroy stops it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(sr);
    }

    @Override
    protected void onDestroy() {
        // Stops ticks from writing preferences or touching views after destruction; the last tick
        // has already saved the remaining time.
        if (countDownTimer != null) countDownTimer.cancel();
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    private String project_code_number() {
        // Returns the raw text, untrimmed, which goes straight into the URL path.
        return getEditText().getText().toString();
    }
}
