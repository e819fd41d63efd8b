/*
 * Shows short or long toasts on the activity's UI thread, skipping empty text.
 */
package com.dalverex.Jp.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Activity activity, String text) {
        // Only "" is skipped; null text still reaches Toast.makeText. runOnUiThread runs the
        // lambda at once when already on the UI thread and posts it otherwise.
        if ("".equals(text)) return;
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    public static void showLong(Activity activity, String text) {
        if ("".equals(text)) return;

        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
    }

}
