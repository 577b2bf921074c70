/*
 * Shows a toast with the given text; the two-argument form uses Toast.LENGTH_LONG.
 */
package kz.norvelor.core.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showText(Context context, String text) {
        showText(context, text, Toast.LENGTH_LONG);
    }

    public static void showText(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
