/*
 * Drives SplashActivity under Robolectric and checks two things: which screen it opens next, and
 * what it leaves in the local database. With no saved token, a first start should fill the master
 * tables and open login. A saved token should open main instead. An unreachable master service or
 * a refused permission should keep the splash screen up. A permission granted from the dialog
 * should open login exactly once. The last test works on DatabaseDPM directly, across a close and
 * a reopen. count reads tables through the static DatabaseDPM.query.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import utils.APIurls;
import utils.DatabaseDPM;
import utils.YourPreference;

public class SplashActivityTest extends AppTestBase {

    /**
     * The table name is concatenated into the SQL, so only fixed test table names are passed.
     * getInt(0) is read without moving the cursor first, so query must hand back a cursor already
     * on its single count row.
     */
    private static int count(String table) {
        Cursor cursor = DatabaseDPM.query("SELECT count(*) FROM " + table);
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void firstStartLoadsTheMastersAndOpensLogin() throws Exception {
        // runSplash yields the intent the splash started, and its component class names the next
        // screen.
        String next = runSplash().getComponent().getClassName();

        assertEquals(LoginActivity.class.getName(), next);
        // Only twelve months and three allowances are exact counts. The other masters are only
        // required to be non-empty.
        assertEquals(12, count("MonthMaster"));
        assertTrue(count("DistrictMaster") > 0);
        assertTrue(count("transportMaster") > 0);
        assertEquals(3, count("AllowanceMaster"));
        assertTrue(count("LeaveMaster") > 0);
        assertTrue(count("FinYrsMaster") > 0);
        // Months are filtered by the string '3', and that row must carry the full name March in
        // monthnamef.
        Cursor march = DatabaseDPM.getAllRows("MonthMaster", "actualmnthid = '3'");
        assertEquals("March", march.getString(march.getColumnIndex("monthnamef")));
        march.close();
    }

    @Test
    public void savedTokenOpensMain() throws Exception {
        // A token of yes in YourPreference is enough to send the splash to MainActivity rather
        // than LoginActivity.
        YourPreference.getInstance(app).saveDataString("token", "yes");

        assertEquals(MainActivity.class.getName(), runSplash().getComponent().getClassName());
    }

    @Test
    public void unreachableServiceShowsFailedAndStays() throws Exception {
        // getAllMaster is a static field that later tests share, so it is saved here and restored
        // in finally.
        String saved = APIurls.getAllMaster;
        // Binding to port 0 on loopback lets the system pick a free port. Closing it at once
        // leaves a port where connections are refused, so the master call fails quickly instead of
        // waiting on a timeout.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        APIurls.getAllMaster = "http://127.0.0.1:" + closed.getLocalPort() + "/getAllMaster";
        try {
            grantAllPermissions();
            final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            // Advances the main looper clock by three seconds so that delayed splash work runs.
            // The test then waits until the failed toast appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            waitUntil(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));

            // After the failure the activity must still be running and MonthMaster must hold no
            // rows.
            assertFalse(splash.get().isFinishing());
            assertEquals(0, count("MonthMaster"));
        } finally {
            APIurls.getAllMaster = saved;
        }
    }

    @Test
    public void storageGrantedInTheDialogOpensLoginOnce() throws Exception {
        // Only fingerprint is granted up front, so setup makes the splash request permissions. The
        // requested list is captured before everything is granted.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        grantAllPermissions();

        // A new int[] is all zeros, and zero equals PERMISSION_GRANTED, so every requested
        // permission reads as granted for request code 200.
        splash.onRequestPermissionsResult(200, asked, new int[asked.length]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> splash.isFinishing());
        // After finishing, another 1.5 seconds of real time passes so that a late second
        // navigation would show up before the started activities are counted.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);

        int logins = 0;
        // nextActivity is read until it returns null. A second start of LoginActivity would make
        // logins 2 and fail the check.
        for (String next; (next = nextActivity(splash)) != null; ) {
            logins += next.equals(LoginActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, logins);
        assertEquals(12, count("MonthMaster"));
    }

    @Test
    public void refusedPermissionShowsDenied() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Only the first permission is denied; the others stay 0, meaning granted. One denial is
        // enough for the denied toast, and the activity keeps running.
        results[0] = PackageManager.PERMISSION_DENIED;

        splash.onRequestPermissionsResult(200, asked, results);

        assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void databaseReopensAfterCloseAndUpdatesARowByItsId() {
        // Creates the tables, then closes and reopens the same object to show that the static
        // calls below still work after a reopen.
        DatabaseDPM database = new DatabaseDPM(app).open();
        database.createTables();
        database.close();
        database.open();
        ContentValues user = new ContentValues();
        user.put("userID", "dpm.patna");
        // The first row in the empty table comes back as 1, and that value is the id string passed
        // to updateRow.
        assertEquals(1, DatabaseDPM.insertRow("UserDetails", user));
        user.put("userID", "dpm.gaya");

        // Updates the row with id 1 to the new userID. Reading back the first row then gives
        // dpm.gaya.
        assertTrue(DatabaseDPM.updateRow("UserDetails", "1", user));
        Cursor saved = DatabaseDPM.query("SELECT userID FROM UserDetails");
        assertEquals("dpm.gaya", saved.getString(0));
        saved.close();
    }
}
