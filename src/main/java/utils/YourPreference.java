/*
 * Hands out one shared instance bound to the application context, and reads and writes strings in
 * the DPMAttendance preferences file.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved session values (token, UserId, districtId, time, address, ...), kept in one
 * SharedPreferences file. An unset key reads as "".
 */
public class YourPreference {
    private static YourPreference yourPreference;
    private final Context context;
    private final SharedPreferences sharedPreferences;

    private YourPreference(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("DPMAttendance", Context.MODE_PRIVATE);
    }

    public static YourPreference getInstance(Context context) {
        // Using the application context keeps no activity alive through the static field. A
        // different application context replaces the instance, so the instance never reads from a
        // stale one.
        Context appContext = context.getApplicationContext();
        if (yourPreference == null || yourPreference.context != appContext) {
            yourPreference = new YourPreference(appContext);
        }
        return yourPreference;
    }

    public void saveDataString(String key, String value) {
        // apply writes to disk in the background: the value reads back at once, but it may not be
        // on disk yet.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getData(String key) {
        return sharedPreferences.getString(key, "");
    }
}
