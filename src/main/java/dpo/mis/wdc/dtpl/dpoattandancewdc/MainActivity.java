/*
 * Serves as the home screen once a user is signed in. A six-tile grid and a navigation drawer each
 * start another screen and finish this one. On creation it asks to skip battery optimisation,
 * loads the stored user's login name and password from the local UserDetails table into static
 * fields, and on Android 6.0 and later requests a fixed set of permissions. Logging out first
 * requests a location fix. LogOutAsynTask then posts the credentials, coordinates and device id to
 * the login endpoint and, on status 200, clears stored session values and opens LoginActivity. A
 * missing stored user id also leads straight to logout.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.material.navigation.NavigationView;

import dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter.CustomGrid;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.APIurls;
import utils.CommonMethods;
import utils.DatabaseDPM;
import utils.PermissionUtils;
import utils.SingleShotLocationProvider;
import utils.WebHandler;
import utils.YourPreference;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {


    /**
     * Armed by the first Back press and cleared one second later; a second press while it is true
     * leaves to the home screen.
     */
    private Boolean exit = false;
    private SliderLayout mDemoSlider;
    /**
     * Filled by gpsLatlng and sent as strings in the logout request; a latitude of zero is treated
     * as no fix.
     */
    private float latitude, longitude;
    /**
     * Static, so the values outlive a single instance; getUserDetails fills them and
     * LogOutAsynTask sends them.
     */
    public static String userName, password;
    private String[] totalPermission;
    private static final int PERMISSION_ALL = 200;



    private YourPreference yourPreference;

    /**
     * Grid tile labels; the index must match imageId and the position checks in the click
     * listener, so reordering one means reordering all three.
     */
    private String[] web = {
            "Attendance",
            "Operator Attendance",
            "Tour Plan",
            "TA/DA",
            "Apply Leave",
            "History"
    };

    /**
     * Icons paired by index with web and passed together to CustomGrid.
     */
    private int[] imageId = {
            R.drawable.icon_profile,
            R.drawable.icon_notice,
            R.drawable.icon_survey,
            R.drawable.icon_survey,
            R.drawable.upload_server,
            R.drawable.attendance_icon
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        CustomGrid adapter = new CustomGrid(MainActivity.this, web, imageId);
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions 0 to 5 follow the order of web; each branch finishes this activity so
                // the chosen screen replaces it.
                if (position == 0) {
                    startActivity(new Intent(MainActivity.this, MarkAttendanceActivity.class));
                    finish();
                }else if (position == 1) {
                startActivity(new Intent(MainActivity.this, OpratorAttaindanceActivity.class));
                finish();
            }else if (position == 2) {
                    startActivity(new Intent(MainActivity.this, TourPlanEntryActivity.class));
                    finish();
                }
                else if (position == 3) {
                    startActivity(new Intent(MainActivity.this, TAClaimMasterActivity.class));
                    finish();
                }
                else if (position == 4) {
                    startActivity(new Intent(MainActivity.this, ElClSlActivity.class));
                    finish();
                }
                else if (position == 5) {
                    startActivity(new Intent(MainActivity.this, AtaindanceDetailActivity.class));
                    finish();
                }


            }
        });
        // Prompts about battery optimisation before the stored user is checked.
        startLocationService();

        getUserDetails();
        // The full set is asked for in one request whenever write storage or fingerprint access is
        // missing.
        totalPermission = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.USE_FINGERPRINT};

        // Runtime permission requests apply only from Android 6.0 (API 23).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getAllpermisiion();
        }
    }

    /**
     * On Android 6.0 and later, if the app is not yet exempt from battery optimisation, opens the
     * system dialog asking for that exemption; otherwise it does nothing and starts no service.
     */
    private void startLocationService() {

        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!powerManager.isIgnoringBatteryOptimizations(this.getPackageName())) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The system dialog needs this app's own package given as a package: URI.
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                startActivity(intent);
            }
        }
    }

    /**
     * Ends the session when the stored sessionDate differs from CommonMethods.getDate, compared
     * case-insensitively; a missing or empty date is first set to today. Example: a date stored
     * yesterday differs from today, so sessionDate is cleared and logout opens LoginActivity.
     */
    private void checkloginStatus() {
        YourPreference yourPreference = YourPreference.getInstance(MainActivity.this);
        String sessionDate = yourPreference.getData("sessionDate");
        CommonMethods commonMethods = new CommonMethods(MainActivity.this);
        String currentDate = commonMethods.getDate();
        if (sessionDate != null && !sessionDate.equalsIgnoreCase("")) {
            if (!sessionDate.equalsIgnoreCase(currentDate)) {
                // Cleared before logout so the next login stores a fresh date.
                yourPreference.saveDataString("sessionDate", "");
                logout();
            }
        } else {
            yourPreference.saveDataString("sessionDate", new CommonMethods(MainActivity.this).getDate());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The first press shows a toast and arms exit; a second press within one second sends
            // the user to the launcher home screen and finishes.
            if (exit) {
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(a);
                finish(); // finish activity
            } else {
                Toast.makeText(this, "Press Back again to Exit.",
                        Toast.LENGTH_SHORT).show();
                exit = true;
                // Disarms exit after 1000 ms so a later lone press shows the toast again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exit = false;
                    }
                }, 1 * 1000);
            }
        }
    }

    /**
     * Looks up the stored UserId in UserDetails and copies its userID and password into the static
     * fields; with no matching row the fields keep earlier values. Any exception is swallowed
     * after the cursor is closed. An empty or missing id sends the user to login, but only after
     * the lookup has run.
     */
    public void getUserDetails() {
        YourPreference yourPreference = YourPreference.getInstance(MainActivity.this);
        String uid = yourPreference.getData("UserId");
        Cursor cursor = null;
        try {
            cursor = DatabaseDPM.getAllRows(" UserDetails", " UID = '" + uid + "'");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // No move call precedes this read, so the cursor position left by
                    // DatabaseDPM.getAllRows decides which row is used.
                    userName = cursor.getString(cursor.getColumnIndex("userID"));
                    password = cursor.getString(cursor.getColumnIndex("password"));

                }
                cursor.close();
            }
        } catch (Exception e) {
            e.getMessage();
            if (cursor != null) cursor.close();
        }
        if (uid == null || uid.equalsIgnoreCase("")) logout();
    }

    /**
     * Screen items start their activity and finish this one, while log out and share keep it. The
     * drawer is closed in every case, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_notice) {

            Intent i = new Intent(MainActivity.this, NoticeActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_attendance) {
            Intent intent = new Intent(MainActivity.this, AtaindanceDetailActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_daily_entry) {
            Intent i = new Intent(MainActivity.this, DailyBasicEntryActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_expenses_details) {
            Intent i = new Intent(MainActivity.this, ActivityExpencesActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_tour_plan_review) {
            Intent i = new Intent(MainActivity.this, TourPlanReviewActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_log_out) {
            // Fills latitude and longitude, which doInBackground reads when it builds the request.
            gpsLatlng();

            new LogOutAsynTask().execute();
        } else if (id == R.id.nav_share) {
            share();
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(MainActivity.this, ChangeDetailsActivity.class));
            finish();
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Offers a plain-text share through the system chooser; the download text goes in the subject
     * and a short title in the body.
     */
    private void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "download WDC Attendance Mobile App Share from google play store https://play.google.com/store/apps/details?id=dpo.mis.wdc.dtpl.dpoattandancewdc&hl=en ");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "WDC Attendance Mobile App Share");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * Asks SingleShotLocationProvider for one fix and stores it through the callback; if the
     * request throws, the static coordinates of TrackerService are used instead.
     */
    private void gpsLatlng() {
        try {
            SingleShotLocationProvider.requestSingleUpdate(this,
                    new SingleShotLocationProvider.LocationCallback() {
                        @Override
                        public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                            Log.d("Location", "my location is " + location.toString());
                            // Narrowed to float, which keeps about seven significant digits.
                            latitude = (float) location.latitude;
                            longitude =  (float)location.longitude;
                        }
                    });
        } catch (Exception e) {
            e.getMessage();
            latitude = (float) TrackerService.latitude;
            longitude = (float) TrackerService.longitude;
        }

        // No fix yet: fall back to the tracker service's last known position
        if (latitude == 0.0) {
            latitude = (float) TrackerService.latitude;
            longitude = (float) TrackerService.longitude;
        }

    }


    /**
     * The slider and page-change callbacks are required by the implemented interfaces and do
     * nothing here.
     */
    @Override
    public void onSliderClick(BaseSliderView sliderView) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Public with a View argument so it can act as a click handler; it opens the same history
     * screen as tile 5 and the attendance drawer item.
     */
    public void onHistory(View view) {
        Intent intent = new Intent(MainActivity.this, AtaindanceDetailActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Runs one logout call. It shows a blocking progress dialog, builds a JSON body off the UI
     * thread, and posts it with WebHandler.callByPost to APIurls.loginUrl with IsLogout set to the
     * string true. It then reads the reply as a JSON array back on the UI thread.
     */
    private class LogOutAsynTask extends AsyncTask<String, Void, String> {
        String response = "";
        private JSONObject jsonObject;
        ProgressDialog pDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Refreshes userName and password from the database before sending; if no UserId is
            // stored, this call itself runs logout.
            getUserDetails();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Please Wait ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("username", userName);
                jsonObject.put("pass", password);
                jsonObject.put("api", APIurls.api);
                // Sent as strings; they are 0.0 when neither the fix nor the tracker supplied a
                // value.
                jsonObject.put("lat", String.valueOf(latitude));
                jsonObject.put("lng", String.valueOf(longitude));
                // Empty when the phone-state permission is missing or the lookup throws.
                jsonObject.put("imei", getDeviceImei());
                jsonObject.put("IsLogout","true");

            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                // An empty result makes onPostExecute show the connection failure toast.
                return "";
            }
            try {
                response = WebHandler.callByPost(jsonObject.toString(), APIurls.loginUrl);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                // response is still empty when the post threw, giving the same failure path.
                return response;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing so every outcome closes the dialog.
            pDialog.dismiss();
            try {
                String statusCode = "", message = "";
                if (s != null && !s.equalsIgnoreCase("")) {
                    Log.d("status code", s);
                    JSONArray jsonArray = new JSONArray(s);
                    // Only the last element's StatusCode and Message survive the loop. getString
                    // throws on a missing key, which lands in the catch and shows the failure
                    // toast. Example: a reply holding one object with StatusCode 200 leads to
                    // logout.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        statusCode = jsonObject.getString("StatusCode");
                        message = jsonObject.getString("Message");
                        jsonObject.getString("Id");
                    }


                    if (statusCode != null && !statusCode.equalsIgnoreCase("")) {
                        // Only 200 counts as success; any other code shows the server's Message.
                        if (statusCode.equalsIgnoreCase("200")) {
                            YourPreference yourPreference = YourPreference.getInstance(MainActivity.this);
                            yourPreference.saveDataString("token", "");
                            yourPreference.saveDataString("UserId", "");
                            yourPreference.saveDataString("districtId", "");
                            // sessionDate is cleared only here; logout itself resets just token
                            // and UserId.
                            yourPreference.saveDataString("sessionDate", null);
                            // logout finishes this activity before the toast is shown with this
                            // activity as its context.
                            logout();
                            CommonMethods.showToast(MainActivity.this, "Log out Successfully");
                        } else {
                            CommonMethods.showToast(MainActivity.this, message);
                        }
                    } else {
                        CommonMethods.showToast(MainActivity.this, "Failed to Connect. ");
                    }
                } else {

                    CommonMethods.showToast(MainActivity.this, "Failed to Connect. ");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Login Exception", String.valueOf(e));
                CommonMethods.showToast(MainActivity.this, "Failed to Connect. ");

            }

        }
    }

    /**
     * Clears the stored token and user id, calls DatabaseDPM.deleteRow on UserDetails with a null
     * condition, and replaces this screen with LoginActivity. It is reached after a server logout
     * and also locally when no user id is stored.
     */
    private void logout() {
        YourPreference yourPreference = YourPreference.getInstance(MainActivity.this);
        yourPreference.saveDataString("token", "");
        yourPreference.saveDataString("UserId", "");
        DatabaseDPM.deleteRow("UserDetails", null);
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Returns the telephony device id, or an empty string when READ_PHONE_STATE is not granted or
     * the call throws. The permission check must come before getDeviceId, which needs that
     * permission.
     */
    private String getDeviceImei() {
        String deviceUniqueIdentifier = null;
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            deviceUniqueIdentifier = tm.getDeviceId();
            Log.d("msg", "DeviceImei " + deviceUniqueIdentifier);
            return deviceUniqueIdentifier;
        } catch (Exception e) {
            e.getStackTrace();
            return "";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Both checks send the same request for the whole permission set, so when write storage and
     * fingerprint are both missing the request is issued twice.
     */
    private void getAllpermisiion() {

        /////////////// Write permission

        if (!PermissionUtils.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, totalPermission, PERMISSION_ALL);

        }
        ////////////////////// Finger Print
        if (!PermissionUtils.hasPermission(this, android.Manifest.permission.USE_FINGERPRINT)) {

            ActivityCompat.requestPermissions(this, totalPermission, PERMISSION_ALL);
        }
    }
    /**
     * Starts with all five watched permissions marked granted and overwrites them with the results
     * just returned, so a permission absent from this callback counts as granted. Example: results
     * deny only READ_PHONE_STATE, its entry becomes denied and the toast shows.
     * READ_EXTERNAL_STORAGE is requested but not checked here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Map<String, Integer> perms = new HashMap<>();
        perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
        perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
        perms.put(android.Manifest.permission.USE_FINGERPRINT, PackageManager.PERMISSION_GRANTED);
        perms.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
        // permissions and grantResults are parallel arrays of equal length.
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);

        if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || perms.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || perms.get(android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED
                || perms.get(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED


                )

            Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
    }

}
