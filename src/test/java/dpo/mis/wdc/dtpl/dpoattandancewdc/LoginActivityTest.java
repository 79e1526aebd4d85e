/*
 * Tests fingerprint login, the in-time shown after it, and log-out, on Robolectric with a faked
 * phone. openLogin turns on the fingerprint feature, sets the device IMEI and reaches login
 * through the splash. When a fix is given, it simulates that location and returns the fingerprint
 * shadow so a test can make a touch succeed or fail. Checks read the stored preferences, the
 * UserDetails table, the started activities and services, and the user's history from the server.
 * The @Before method zeroes both static location fixes, because they survive from one test to the
 * next.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import utils.APIurls;
import utils.DatabaseDPM;
import utils.WebHandler;
import utils.YourPreference;

public class LoginActivityTest extends AppTestBase {
    /**
     * Two-digit hour and minute with AM or PM, for example "09:05 AM"; stored and reported times
     * are matched against it.
     */
    private static final String TIME = "\\d\\d:\\d\\d [AP]M";
    /**
     * Set by openLogin so later checks can read what the login screen started.
     */
    private LoginActivity login;

    /**
     * Runs before every test, so a test that simulates no location starts with both coordinates at
     * zero; the unknown-device test depends on this.
     */
    @Before
    public void noFixYet() {
        // the fixes are static and outlive a test
        LoginActivity.latitude = LoginActivity.longitude = 0;
        TrackerService.latitude = TrackerService.longitude = 0;
    }

    /** Splash on to the login screen of a phone with a fingerprint sensor and this IMEI, located when fix is set. */
    private ShadowFingerprintManager openLogin(String imei, Location fix) throws Exception {
        // Turning on the fingerprint system feature lets the login screen use the sensor.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
        // The intent that the splash returns is used to build the login screen.
        login = Robolectric.buildActivity(LoginActivity.class, runSplash()).setup().get();
        if (fix != null) {
            // The looper is idled so the simulated fix reaches the location listeners before any
            // touch.
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The shadow lets a test make a touch succeed or fail.
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private static Location patna() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The shown address rounds this fix to two decimals: 25.6112 becomes 25.61 and 85.1442
        // becomes 85.14.
        fix.setLatitude(25.6112);
        fix.setLongitude(85.1442);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** A registered touch that has opened MainActivity. */
    private void fingerprintLogin() throws Exception {
        openLogin(IMEI, patna()).authenticationSucceeds();
        // Login finishes in the background, so the test waits until a token is stored.
        waitUntil(() -> !YourPreference.getInstance(app).getData("token").isEmpty());
        assertEquals(MainActivity.class.getName(), nextActivity(login));
    }

    /** The screen of the given class that the activity opened (MainActivity first asks about battery use). */
    private static Intent opened(Activity activity, Class<?> screen) {
        Intent next;
        // Each call removes one started intent, so the intents skipped before a match are used up;
        // null means none of the remaining intents was for the class.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void registeredTouchSavesTheSessionAndOpensMain() throws Exception {
        fingerprintLogin();

        YourPreference preference = YourPreference.getInstance(app);
        // The stored token is the text "yes", and the user and district ids come from the login
        // reply.
        assertEquals("yes", preference.getData("token"));
        assertEquals("11", preference.getData("UserId"));
        assertEquals("1", preference.getData("districtId"));
        assertTrue(preference.getData("time").matches(TIME));
        // The address is built from the rounded Patna fix.
        assertEquals("Lat 25.61, Lng 85.14", preference.getData("address"));
        // Exactly one UserDetails row holds the signed-in user's id, password, district and name.
        Cursor user = DatabaseDPM.getAllRows("UserDetails", "UID = '11'");
        assertEquals(1, user.getCount());
        assertEquals("dpm.patna", user.getString(user.getColumnIndex("userID")));
        assertEquals("patna@123", user.getString(user.getColumnIndex("password")));
        assertEquals("1", user.getString(user.getColumnIndex("DistrictId")));
        assertEquals("Ravi Kumar", user.getString(user.getColumnIndex("UserName")));
        user.close();
    }

    @Test
    public void unknownDeviceGetsTheMessageAndTheSensorIsArmedAgain() throws Exception {
        // An IMEI that is not registered, and no location simulated at all.
        ShadowFingerprintManager sensor = openLogin("000000000000000", null);
        sensor.authenticationSucceeds();
        // no fix at all: the touch starts tracking and waits for a location instead of sending zeros
        assertEquals(TrackerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        String message = dialogMessage("");
        assertEquals("Location not found yet, please touch again", message);

        // Once a fix exists, a touch reaches the server, which refuses the device; no screen opens
        // and no token is stored.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(patna());
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        ShadowFingerprintManager.reset();
        assertEquals("Device not registered", dialogMessage(message));
        assertNull(nextActivity(login));
        assertEquals("", YourPreference.getInstance(app).getData("token"));

        // Registering the IMEI and touching the same sensor again succeeds, which shows the sensor
        // was armed again after the refusal.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        sensor.authenticationSucceeds();
        waitUntil(() -> "11".equals(YourPreference.getInstance(app).getData("UserId")));
        assertEquals(MainActivity.class.getName(), nextActivity(login));
    }

    @Test
    public void refusedTouchLeavesTheLoginScreen() throws Exception {
        // A failed touch starts no screen and no service, stores no token and keeps the login
        // screen open.
        openLogin(IMEI, patna()).authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(nextActivity(login));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("", YourPreference.getInstance(app).getData("token"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void attendanceTileShowsTheInTimeAndAddress() throws Exception {
        fingerprintLogin();
        // A dashboard built after login; tile 0 opens the attendance screen, which shows the
        // in-time and address saved at login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.grid);
        grid.performItemClick(null, 0, 0);

        Activity attendance = Robolectric.buildActivity(MarkAttendanceActivity.class, opened(main, MarkAttendanceActivity.class)).setup().get();
        assertTrue(((TextView) attendance.findViewById(R.id.tv_in_time)).getText().toString().matches(TIME));
        assertEquals("Lat 25.61, Lng 85.14", ((TextView) attendance.findViewById(R.id.tv_address)).getText().toString());
    }

    /**
     * Selects the log-out drawer item on a new dashboard directly, without opening the drawer.
     */
    private MainActivity logOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_log_out));
        return main;
    }

    @Test
    public void logOutClearsTheSessionAndRecordsTheOutTime() throws Exception {
        fingerprintLogin();
        MainActivity main = logOut();
        // Log-out finishes in the background, so the test waits for the token to be cleared.
        waitUntil(() -> YourPreference.getInstance(app).getData("token").isEmpty());

        assertEquals("", YourPreference.getInstance(app).getData("UserId"));
        Cursor users = DatabaseDPM.getAllRows("UserDetails", null);
        // A null cursor or an empty one both mean no user rows remain.
        assertTrue(users == null || users.getCount() == 0);
        assertTrue(main.isFinishing());
        assertNotNull(opened(main, LoginActivity.class));

        // Reads this month's history from the server to check that log-out recorded an out-time
        // next to today's in-time.
        JSONObject ask = new JSONObject().put("userId", "11").put("monthId", String.valueOf(LocalDate.now().getMonthValue()));
        JSONArray days = new JSONObject(WebHandler.callByPost(ask.toString(), APIurls.getUserHistroy)).getJSONArray("report");
        assertEquals(1, days.length());
        JSONObject today = days.getJSONObject(0);
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH)), today.getString("date"));
        assertTrue(today.getString("intime").matches(TIME));
        assertTrue(today.getString("outtime").matches(TIME));
        // Login and log-out both happen within this test, so the recorded duration is 0:00.
        assertEquals("0:00", today.getString("workduration"));
    }

    @Test
    public void refusedLogOutKeepsTheSession() throws Exception {
        grantAllPermissions();
        // The stored password is wrong, so the log-out request is refused and the session must
        // stay.
        loggedInAs("11", "dpm.patna", "wrong", "1", "Ravi Kumar");
        MainActivity main = logOut();
        // The latest dialog is the wait dialog shown during log-out; once it closes, the refusal
        // has been handled.
        final Dialog wait = ShadowDialog.getLatestDialog();
        waitUntil(() -> !wait.isShowing());

        assertEquals("11", YourPreference.getInstance(app).getData("UserId"));
        assertNull(opened(main, LoginActivity.class));
        assertFalse(main.isFinishing());
    }
}
