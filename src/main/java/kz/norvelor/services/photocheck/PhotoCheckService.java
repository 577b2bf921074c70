/*
 * Stores, fetches and uploads photos attached to check records through abstract hooks that
 * subclasses implement, and stamps captions onto photo images. upsertPhotoImage asks the subclass
 * whether a photo already exists for a record, then routes to update or insert. addPhotoComment is
 * a standalone static step: it decodes image bytes, paints a white band along the bottom, writes
 * the controller name, the current time and a location or status line on it in black, and
 * re-encodes the result. It also records in the shared static PHOTO_SOURCE whether the last
 * stamped image came from the database.
 */
package kz.norvelor.services.photocheck;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import kz.norvelor.activities.StartActivity;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.utils.BitmapUtil;
import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.entities.CheckInfo;
import kz.norvelor.entities.SendItemPhoto;

public abstract class PhotoCheckService {

    /**
     * Null-safe check of the record's own flag, so a null info counts as having no photo. This is
     * not the overload that upsertPhotoImage calls.
     */
    public boolean hasPhoto(CheckInfo info){
        return info != null && info.hasPhoto;
    }

    /**
     * Because o is typed Object, the call below binds to the abstract hasPhoto(Object), not the
     * CheckInfo overload, so the subclass decides between updating an existing row and inserting a
     * new one. Exceptions from either hook reach the caller.
     */
    public void  upsertPhotoImage(Object o, byte[] photo) throws Exception {
        if(hasPhoto(o)){
            updatePhotoImage(o,photo);
        }else{
            insertPhotoImage(o,photo);
        }
    }



    protected abstract void     insertPhotoImage(Object o, byte[] key) throws Exception;
    protected abstract void     updatePhotoImage(Object o, byte[] key) throws Exception;

    public abstract Bitmap      getPhoto(Object o);
    public abstract void        updatePhotoStatus(Object o, int flag);
    public abstract void        delete(Object o);
    public abstract boolean     hasPhoto(Object o);
    public abstract boolean     hasPhoto2Send();
    public abstract List<SendItemPhoto> getPhoto4Send();
    public abstract List<SendItemPhoto> getAllPhotoForCurrentPeriod();


    /**
     * Two independent code sets that both use 0 and 1: the first three describe a photo's change
     * and send state, and the last two form a separate status. Compare values only within their
     * own group.
     */
    public class PhotoFlags {
        public static final int NO_PHOTO        = 0;
        public static final int PHOTO_CHANGED   = 1;
        public static final int PHOTO_SENDED    = 2;

        public static final int PHOTO_SOUNDED   = 0;
        public static final int PHOTO_UPLOADED  = 1;
    }


    /**
     * Shared by all callers and threads, and overwritten by every addPhotoComment call with its
     * bitfromDB argument.
     */
    public static boolean PHOTO_SOURCE;
    public static byte[] addPhotoComment(byte[] source, boolean bitfromDB) {

        if(bitfromDB){
            PHOTO_SOURCE = true;
        }else{
            PHOTO_SOURCE = false;
        }

        // The decoded bitmap is copied as a mutable ARGB_8888 bitmap because a Canvas can draw
        // only on a mutable one. Undecodable input makes decodeByteArray return null, so this line
        // then throws; a null source throws as well.
        Bitmap bi = BitmapFactory.decodeByteArray(source, 0, source.length).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bi);
        Paint ndPaint = new Paint();
        Paint dPaint = new Paint();
        Paint detailsPaint = new Paint();

        ndPaint.setColor(Color.WHITE);
        ndPaint.setStyle(Paint.Style.FILL);
        ndPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ndPaint.setTextSize(18);
        ndPaint.setTypeface(Typeface.SANS_SERIF);

        dPaint.setColor(Color.WHITE);
        dPaint.setStyle(Paint.Style.FILL);
        dPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        dPaint.setTextSize(14);
        dPaint.setTypeface(Typeface.SANS_SERIF);

        detailsPaint.setColor(Color.WHITE);
        detailsPaint.setStyle(Paint.Style.FILL);
        detailsPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        detailsPaint.setTextSize(14);
        detailsPaint.setTypeface(Typeface.SANS_SERIF);


        // Each line height is the bottom minus the top of its font metrics, measured with the
        // final text sizes: 18 for the name and 14 for the date.
        Paint.FontMetrics fmNd = ndPaint.getFontMetrics();
        float heightNd = fmNd.bottom - fmNd.top;

        Paint.FontMetrics fmD = dPaint.getFontMetrics();
        float heightD = fmD.bottom - fmD.top;

        float lineheight = heightNd + heightD;
        // The band starts one name line plus one date line above the bottom, moved 5 px down; e.g.
        // with heights 21 and 17 on a 480 px image, posY = 480 - 38 + 5 = 447.
        int posY = (int) (bi.getHeight() - lineheight) + 5;

        Rect rect = new Rect(0, posY, bi.getWidth(), bi.getHeight());
        // The band is filled while ndPaint is still white, and the colors switch to black only
        // afterwards, so this call must stay before the recoloring.
        canvas.drawRect(rect, ndPaint);
        ndPaint.setColor(Color.BLACK);
        ndPaint.setFakeBoldText(true);
        dPaint.setColor(Color.BLACK);
        dPaint.setFakeBoldText(false);
        dPaint.setTextAlign(Paint.Align.RIGHT);
        detailsPaint.setColor(Color.BLACK);
        detailsPaint.setFakeBoldText(false);
        detailsPaint.setTextAlign(Paint.Align.RIGHT);

        float x = 0;
        // The name (at the left edge) and the timestamp (right-aligned at the full width) share
        // one baseline, which sits one date-line height plus 3 px above the bottom.
        float y = bi.getHeight() - (heightD) - 3;
        canvas.drawText(MyApplication.getCurrentController().getName(), x, y, ndPaint);

        x = bi.getWidth();
        canvas.drawText(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(DateUtil.now()), x, y, dPaint );

        x = bi.getWidth();
        // The status line is right-aligned, with its baseline 2 px above the bottom, below the
        // name and date.
        y = bi.getHeight() - 2;

        // Coordinates are printed only when GPS is enabled, a location service exists, it can
        // supply a location, latitude and longitude are both non-zero and the image is not from
        // the database. Every other case prints fixed fallback text; database images carry the app
        // version only in the full-location case.
        if(MyApplication.isEnabledGPS()) {
            if(MyApplication.locationService != null) {
                if (MyApplication.locationService.canGetLocation() &&
                        MyApplication.locationService.getLatitude() != 0 &&
                        MyApplication.locationService.getLongitude() != 0) {

                    if (!bitfromDB) {
                        // Keeps up to five decimal places, e.g. 43.2389512 becomes 43.23895.
                        DecimalFormat df = new DecimalFormat("#.#####");
                        canvas.drawText("Lat " + df.format(MyApplication.locationService.getLatitude()) + ",   Lng " + df.format(MyApplication.locationService.getLongitude()) + "   ver." + StartActivity.getAppVersion(), x, y, detailsPaint);
                    } else {
                        canvas.drawText("Загружено. " + "   ver." + StartActivity.getAppVersion(), x, y, detailsPaint);
                    }
                } else {
                    if (!bitfromDB) {
                        canvas.drawText("No GPS.   ver." + StartActivity.getAppVersion(), x, y, detailsPaint);
                    } else {
                        canvas.drawText("Загружено. ", x, y, detailsPaint);
                    }
                }
            } else {
                if(!bitfromDB) {
                    canvas.drawText("No GPS.   ver." + StartActivity.getAppVersion(), x, y, detailsPaint);
                } else {
                    canvas.drawText("Загружено. ", x, y, detailsPaint);
                }
            }
        } else {
            if(!bitfromDB) {
                canvas.drawText("No GPS.   ver." + StartActivity.getAppVersion(), x, y, detailsPaint);
            } else {
                canvas.drawText("Загружено. ", x, y, detailsPaint);
            }
        }

        canvas.save();
        // BitmapUtil re-encodes the stamped copy, and that result is what is returned.
        return BitmapUtil.bitmapToByteArray(bi);
    }
}
