/*
 * Shows a photo from the file path in the "photoPath" extra, shrunk for the screen and rotated
 * when needed. The user chooses delete, overwrite or add, and the choice goes back to the caller
 * with RESULT_OK as the "desicion" extra on the starting intent. On every resume the device clock
 * is checked against the current meter's plan check date and against the last recorded server
 * time. Each failed check disables the save and add buttons and shows an alert that opens the
 * system date settings. The buttons are re-enabled only when both checks pass.
 */
package kz.norvelor.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Calendar;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.BitmapUtil;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Months;

public class PhotoConfirmActivity extends BaseActivity {

    ImageButton mDeleteButton;
    ImageButton mSaveButton;
    ImageButton mAddButton;

    private ImageView mImagePreview;
    private String mCurrentPhotoPath;

    /**
     * Looks the preview view up on the first call and reuses the cached reference afterwards.
     */
    private ImageView getImagePreview() {
        if (mImagePreview == null) {
            mImagePreview = (ImageView) findViewById(R.id.preview);
        }
        return mImagePreview;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.photo_confirm);

        // For one provider value the root layout gets a white background instead of the layout
        // default.
        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0) {
            ((LinearLayout)findViewById(R.id.photo_confirm_rootView)).setBackgroundColor(Color.WHITE);
        }

        mDeleteButton = (ImageButton) findViewById(R.id.delete_picture_button);
        mSaveButton = (ImageButton) findViewById(R.id.save_picture_button);
        mAddButton = (ImageButton) findViewById(R.id.add_picture_button);

        // The starting intent must carry extras, and getString yields null when the "photoPath"
        // key is absent.
        mCurrentPhotoPath = (String) getIntent().getExtras().getString("photoPath");

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnActivityResult(v, Params.DELETE);
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnActivityResult(v, Params.OVERWRITE);
            }
        });

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnActivityResult(v, Params.ADD);
            }
        });

        // Decoding happens once per creation, after the path has been read, because setPic depends
        // on mCurrentPhotoPath.
        setPic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the date settings screen re-evaluates both
        // checks and the button states.
        isValidDate();
    }

    /**
     * The two checks run independently, so when both fail two alerts are stacked. The delete
     * button is never disabled here.
     */
    public void isValidDate(){
        if(!checkPlanDate()){
            mSaveButton.setEnabled(false);
            mAddButton.setEnabled(false);
            MyApplication.newAlertDialog_Builder2Theme(PhotoConfirmActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Проверка план.даты")
                .setMessage("Установите системную дату")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                    }
                })
                .show();
        }
        if(!checkByServerDateTime()){
            mSaveButton.setEnabled(false);
            mAddButton.setEnabled(false);
            MyApplication.newAlertDialog_Builder2Theme(PhotoConfirmActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Проверка локального времени")
                .setMessage("Установите системную дату")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                    }
                })
                .show();
        }
        // Both checks are evaluated again rather than cached, and only a double pass re-enables
        // the buttons disabled above.
        if(checkPlanDate() && checkByServerDateTime()){
            mSaveButton.setEnabled(true);
            mAddButton.setEnabled(true);
        }
    }

    /**
     * Returns false when today falls in an earlier month than the plan check date, and true when
     * today is not after that date. Otherwise it is true only while at most one whole month has
     * passed since it. For example, with a plan date of Mar 10: Feb 20 gives false, Mar 5 gives
     * true, Apr 25 gives true (1 month), and May 11 gives false (2 months).
     */
    private boolean checkPlanDate(){
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        // Relies on a current meter having been stored beforehand; the search screen does this
        // when a row is tapped.
        cal2.setTime(MyApplication.getCurrentMeter().getPlanCheckDate());
        if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) return false;
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) < cal2.get(Calendar.MONTH)) return false;
        if (cal1.getTimeInMillis() <= cal2.getTimeInMillis())  return true;
        final DateTime dt1 = new DateTime(cal2.getTime());
        final DateTime dt2 = new DateTime(cal1.getTime());
        int monthDiff = Months.monthsBetween(dt1, dt2).getMonths();
        return monthDiff <= 1;
    }

    /**
     * When a server time has been recorded (a nonzero marker), projects it forward by the time
     * elapsed since then and compares that with the device clock. A gap of one whole hour or more
     * in either direction fails. For example, server time 12:00 recorded 30 minutes ago gives an
     * expected 12:30: a device clock of 13:20 passes (0 hours), while 13:45 fails (1 hour).
     */
    private boolean checkByServerDateTime(){
        if(MyApplication.getServerTimeGot()!=0) {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(MyApplication.getServerTime());
            // The elapsed time is measured with the monotonic since-boot clock, so changing the
            // wall clock does not distort the projected server time.
            long timeDiffOld = SystemClock.elapsedRealtime() - MyApplication.getServerTimeGot();
            long mNewTime = cal2.getTimeInMillis() + timeDiffOld;
            cal2.setTimeInMillis(mNewTime);
            DateTime dt1 = new DateTime(cal2.getTime());
            DateTime dt2 = new DateTime(cal1.getTime());
            int i = Hours.hoursBetween(dt1, dt2).getHours();
            int absCnt;
            if (i < 0) absCnt = i*(-1); else absCnt = i;
            if(absCnt >= 1) return false;
        }
        return true;
    }

    private void returnActivityResult(View view, int decision){
        // Disabling the tapped button keeps a second tap from firing before finish takes effect.
        view.setEnabled(false);
        // Reusing the starting intent returns the caller's own extras, including the photo path,
        // alongside the decision.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("desicion", decision);
        setResult(Activity.RESULT_OK, resultIntent );
        finish();
    }

    private void setPic() {

        // The first pass only reads the image dimensions and allocates no pixel memory.
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmpFactoryOptions);
        int photoW = bmpFactoryOptions.outWidth;
        int photoH = bmpFactoryOptions.outHeight;

        // inSampleSize is a subsampling step, so a factor of 4 decodes a 4000x3000 photo as
        // 1000x750.
        int scaleFactor = BitmapUtil.getScaleFactor4Display(this, mCurrentPhotoPath, photoW, photoH);

        /* Set bitmap options to scale the image decode target */
        bmpFactoryOptions.inSampleSize = scaleFactor;
        bmpFactoryOptions.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(mCurrentPhotoPath, bmpFactoryOptions);

        bmp = BitmapUtil.rotateIfNeeded(mCurrentPhotoPath, bmp);

        getImagePreview().setImageBitmap(bmp);
    }

    /**
     * Decision codes that the caller reads back from the "desicion" result extra.
     */
    public class Params {
        public static final int ADD = 666;
        public static final int OVERWRITE = 777;
        public static final int DELETE = 111;
    }

}
