package kz.norvelor.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kz.norvelor.Settings;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * JPEG-encodes the bitmap, lowering the quality from 100 towards PHOTO_JPEG_MIN_QUALITY until
     * the result fits PHOTO_JPEG_MAX_SIZE. A null bitmap (missing photo) gives an empty array.
     */
    public static byte[] bitmapToByteArray(Bitmap bm) {
        if (bm == null) {
            return new byte[0];
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        while (stream.size() > Settings.PHOTO_JPEG_MAX_SIZE && quality > Settings.PHOTO_JPEG_MIN_QUALITY) {
            quality = Math.max(quality - 10, Settings.PHOTO_JPEG_MIN_QUALITY);
            stream.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        return stream.toByteArray();
    }

    /**
     * Decodes the file subsampled, applies the EXIF rotation, then scales it down so the long side
     * fits PHOTO_WIDTH and the short side PHOTO_HEIGHT, keeping the aspect ratio. Null if the file
     * cannot be decoded.
     */
    public static Bitmap shrinkBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize(options.outWidth, options.outHeight,
                Settings.PHOTO_WIDTH, Settings.PHOTO_HEIGHT);
        Bitmap bmp = BitmapFactory.decodeFile(path, decodeOptions);
        if (bmp == null) {
            return null;
        }
        bmp = rotateIfNeeded(path, bmp);

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        float scale = Math.min((float) Settings.PHOTO_WIDTH / Math.max(w, h),
                (float) Settings.PHOTO_HEIGHT / Math.min(w, h));
        if (scale >= 1f) {
            return bmp;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
        if (scaled != bmp) {
            bmp.recycle();
        }
        return scaled;
    }

    /**
     * Places both images side by side, scaled to the smaller of the two heights.
     */
    public static Bitmap mergeBitmaps(Bitmap stored, Bitmap added) {
        if (added == null) {
            return stored;
        }
        if (stored == null) {
            return added;
        }
        int height = Math.min(stored.getHeight(), added.getHeight());
        int storedWidth = Math.round((float) stored.getWidth() * height / stored.getHeight());
        int addedWidth = Math.round((float) added.getWidth() * height / added.getHeight());
        Bitmap result = Bitmap.createBitmap(storedWidth + addedWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(stored, null, new Rect(0, 0, storedWidth, height), null);
        canvas.drawBitmap(added, null, new Rect(storedWidth, 0, storedWidth + addedWidth, height), null);
        return result;
    }

    public static int[] byteArrayToUnsigned(byte[] bytes) {
        int[] result = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i] & 0xFF;
        }
        return result;
    }

    /**
     * Power-of-two inSampleSize that keeps the photo at least display size, comparing long side
     * with long side and short side with short side.
     */
    public static int getScaleFactor4Display(Context ctx, String path, int photoW, int photoH) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return sampleSize(photoW, photoH, Math.max(metrics.widthPixels, metrics.heightPixels),
                Math.min(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * The largest power of two that keeps the image's long side at least minLong and its short
     * side at least minShort; 1 when either minimum is not positive.
     */
    private static int sampleSize(int width, int height, int minLong, int minShort) {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        int sampleSize = 1;
        while (minLong > 0 && minShort > 0
                && longSide / (sampleSize * 2) >= minLong
                && shortSide / (sampleSize * 2) >= minShort) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Rotates by the EXIF orientation of the file. Returns bmp itself when no rotation is needed
     * or the EXIF data cannot be read.
     */
    public static Bitmap rotateIfNeeded(String path, Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bmp;
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bmp;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }
}
