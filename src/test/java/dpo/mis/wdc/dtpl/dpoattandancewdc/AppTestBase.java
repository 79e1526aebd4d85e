package dpo.mis.wdc.dtpl.dpoattandancewdc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

import dpmserver.DpmServer;
import utils.DatabaseDPM;
import utils.YourPreference;

/**
 * Starts the stand-in DPM web service once per test JVM and points the app at it, and gives each
 * test a fresh database. Masters are loaded the way the app loads them: by running SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String IMEI = "356938035643809";
    protected static DpmServer server;
    protected Application app;

    @Before
    public void startServerAndDatabase() throws Exception {
        if (server == null) {
            server = DpmServer.start("stubs/dpm-master.json");
            System.setProperty("dpm.mainUrl", server.mainUrl());
        }
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // DatabaseDPM keeps its static handle from an earlier test's Application
        Field db = DatabaseDPM.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
    }

    protected void grantAllPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_FINGERPRINT);
    }

    /** Runs SplashActivity until it has moved on; returns the intent of the screen it opened. */
    protected Intent runSplash() throws Exception {
        grantAllPermissions();
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return splash.get().isFinishing();
            }
        });
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    /** Loads the masters through SplashActivity and saves the session the fingerprint login leaves. */
    protected void loggedInAs(String id, String userId, String password, String districtId, String userName) throws Exception {
        runSplash();
        YourPreference preference = YourPreference.getInstance(app);
        preference.saveDataString("token", "yes");
        preference.saveDataString("UserId", id);
        preference.saveDataString("districtId", districtId);
        new FingerprintHandler(app).saveInToLocalDBUserDetails(id, userId, password, districtId, userName);
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** The message of the newest CommonMethods.showMessageDialog, once one is showing. */
    protected static String dialogMessage(final String before) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.message) != null
                        && !((TextView) dialog.findViewById(R.id.message)).getText().toString().equals(before);
            }
        });
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString();
    }

    /** MainActivity as the logged-in user opens it (battery optimisation already waived, so no settings screen first). */
    protected MainActivity main() {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void clickTile(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.grid);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    protected static void clickDrawer(MainActivity main, int itemId) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
    }

    /** Clicks the calendar icon and sets the date in the DatePickerDialog it shows. */
    protected static void pickDate(View calendarIcon, LocalDate date) {
        calendarIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the activity opened next, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getName() + " but got " + next);
        }
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /** What the stand-in server kept of one kind of write (its list field, e.g. "claims", "expenses"). */
    @SuppressWarnings("unchecked")
    protected static List<JSONObject> received(String kind) throws Exception {
        Field field = DpmServer.class.getDeclaredField(kind);
        field.setAccessible(true);
        return (List<JSONObject>) field.get(server);
    }

    /** Writes a small real PNG (40 x 30) to the file, as a camera or gallery would hold it. */
    protected static File png(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
