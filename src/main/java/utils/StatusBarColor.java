/*
 * Paints the given activity's status bar in the app's primary dark color.
 */
package utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import dpo.mis.wdc.dtpl.dpoattandancewdc.R;

public class StatusBarColor {

    public static void setStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }
}
