/*
 * Starts the app by getting runtime permissions on Android 6.0 and later, creating the local
 * database tables, and then, after a two-second delay, either downloading the master lists or
 * going straight on. When the MonthMaster check returns true, SaveDataInDB makes one POST and
 * writes the district, month, transport, allowance, leave and financial-year lists into local
 * tables on a background thread. It then opens MainActivity if a token is saved, or LoginActivity
 * if not. createDataBase always runs before gotoNext, so the tables exist before the timer ends
 * and the check and inserts run.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.APIurls;
import utils.CommonMethods;
import utils.DatabaseDPM;
import utils.PermissionUtils;
import utils.WebHandler;
import utils.YourPreference;

public class SplashActivity extends AppCompatActivity {

    private YourPreference yourPreference;
    /**
     * Delay in milliseconds before gotoNextActivity runs, so 2000 keeps the splash up for two
     * seconds after the tables are created.
     */
    private static int SPLASH_TIME_OUT = 2000;
    private ImageView iv_loader;
    /**
     * Reassigned by each get...List parser in turn. The field with the same name inside
     * SaveDataInDB is a separate field and is never touched by these parsers.
     */
    private JSONArray jsonArray;
    private ProgressBar progressBar;

    /**
     * Filled in onCreate before any request, and sent whole with every permission request, so the
     * user sees all seven permissions in one dialog.
     */
    private String[] totalPermission;

    private static final int PERMISSION_ALL = 200;

    private boolean isFirstLook;

    // set once the splash is timed to move on, so the permission result does not time it again
    private boolean movingOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        intilisedId();
        totalPermission = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.USE_FINGERPRINT
        };
        // Below Android 6.0, permissions are granted at install time, so the database and timer
        // start at once without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getAllpermisiion();

        } else {
            createDataBase();
            gotoNext();
        }
    }

    private void intilisedId() {
        progressBar = findViewById(R.id.progressBar);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Called from getAllpermisiion, from onRequestPermissionsResult or directly from onCreate, all
     * on the main thread. Handler() therefore binds to the main looper, and gotoNextActivity runs
     * on the UI thread two seconds later.
     */
    private void gotoNext() {
        if (movingOn) {
            return;
        }
        movingOn = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoNextActivity();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE and USE_FINGERPRINT are checked here. If fingerprint is already
     * granted, the splash moves on whatever the state of the others. If it is not, the full array
     * is requested, and the flow continues in onRequestPermissionsResult.
     */
    private void getAllpermisiion() {
        if (!PermissionUtils.hasPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(SplashActivity.this, totalPermission, PERMISSION_ALL);
        }
        if (!PermissionUtils.hasPermission(SplashActivity.this, Manifest.permission.USE_FINGERPRINT)) {
            ActivityCompat.requestPermissions(SplashActivity.this, totalPermission, PERMISSION_ALL);
        } else {
            createDataBase();
            gotoNext();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Five permissions start as DENIED so that any left out of the result count as denied, and
        // so that perms.get never returns null when unboxed in the check below. An empty result,
        // such as a dismissed dialog, therefore fails the check.
        Map<String, Integer> perms = new HashMap<>();

        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
        perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
        perms.put(Manifest.permission.USE_FINGERPRINT, PackageManager.PERMISSION_DENIED);
        perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        // permissions and grantResults are parallel arrays, so index i of one matches index i of
        // the other. Each result overwrites its default.
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        // All five mapped permissions must be granted. CAMERA and READ_EXTERNAL_STORAGE are not
        // looked at. For example, if everything is granted but READ_PHONE_STATE, the else branch
        // runs.
        if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                perms.get(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED &&
                perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            createDataBase();
            gotoNext();
        } else {
            // Nothing is scheduled on this path, so the activity stays on the splash screen after
            // the toast.
            Toast.makeText(SplashActivity.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Chooses between downloading the masters and moving on at once. On the download path,
     * nextActivity is called later from SaveDataInDB.onPostExecute, and only if the download did
     * not fail.
     */
    private void checkDatabaseMonthaster() {
        boolean isMonthMasterEmpty = CommonMethods.checkDBDataTable("MonthMaster");
        if (isMonthMasterEmpty) {
            new SaveDataInDB().execute();
        } else {
            nextActivity();
        }
    }

    public void gotoNextActivity() {
        checkDatabaseMonthaster();
    }

    private void nextActivity() {
        // A null or empty token sends the user to LoginActivity, and any other value goes to
        // MainActivity. finish() in both branches removes the splash from the back stack.
        String token = YourPreference.getInstance(SplashActivity.this).getData("token");
        if (token != null && !token.equalsIgnoreCase("")) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Exceptions are only printed, so gotoNext still runs after this even if opening or creating
     * the tables failed.
     */
    private void createDataBase() {
        DatabaseDPM dataBaseHelper = new DatabaseDPM(SplashActivity.this);
        try {
            dataBaseHelper.open();
            dataBaseHelper.createTables();
        } catch (Exception sqle) {
            sqle.printStackTrace();
        }
    }

    /**
     * Called from getMonthList on the SaveDataInDB background thread, one row per JSON element.
     */
    public void saveInToLocalDBMonth(String id, String actualmnthid, String monthnamef) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("actualmnthid", actualmnthid);
        contentValues.put("monthnamef", monthnamef);
        DatabaseDPM.insertRow("MonthMaster", contentValues);
    }

    /**
     * A null or empty string inserts nothing. Each element must have districtid and districtname.
     * A JSONException ends the loop, but rows already inserted stay. For example, with five
     * elements where the third lacks districtname, two rows are written. The exception is caught
     * here, so the caller does not see it.
     */
    private void getdistrictList(String districtData) {
        if (districtData != null && !districtData.equalsIgnoreCase("")) {

            JSONObject obj = null;
            try {

                jsonArray = new JSONArray(districtData);
                for (int i = 0; i < jsonArray.length(); i++) {

                    obj = jsonArray.getJSONObject(i);
                    String id = obj.getString("districtid");
                    String districtname = obj.getString("districtname");
                    saveInToLocalDBDistrict(id, districtname);
                    Log.d("uploaded month Master", "    =  Success");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveInToLocalDBDistrict(String id, String districtname) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("DistrictName", districtname);
        DatabaseDPM.insertRow("DistrictMaster", contentValues);
    }

    /**
     * Same shape as getdistrictList, reading keys id and value into FinYrsMaster.
     */
    private void getFinYrsMasterList(String masterList) {

        if (masterList != null && !masterList.equalsIgnoreCase("")) {

            JSONObject obj = null;
            try {

                jsonArray = new JSONArray(masterList);
                for (int i = 0; i < jsonArray.length(); i++) {

                    obj = jsonArray.getJSONObject(i);
                    String id = obj.getString("id");
                    String value = obj.getString("value");
                    saveInToLocalDBFinYrsMaster(id, value);
                    Log.d("uploaded month Master", "    =  Success");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveInToLocalDBFinYrsMaster(String id, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("value", value);
        DatabaseDPM.insertRow("FinYrsMaster", contentValues);
    }

    /**
     * Reads id, leavename and createddate, and a missing key ends the loop.
     * saveInToLocalDBleaveMaster stores only id and leavename.
     */
    private void getLeaveMasterList(String masterList) {

        if (masterList != null && !masterList.equalsIgnoreCase("")) {

            JSONObject obj = null;
            try {

                jsonArray = new JSONArray(masterList);
                for (int i = 0; i < jsonArray.length(); i++) {

                    obj = jsonArray.getJSONObject(i);
                    String id = obj.getString("id");
                    String leavename = obj.getString("leavename");
                    String createddate = obj.getString("createddate");
                    saveInToLocalDBleaveMaster(id, leavename, createddate);
                    Log.d("uploaded month Master", "    =  Success");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveInToLocalDBleaveMaster(String id, String leavename, String createddate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("leavename", leavename);
        DatabaseDPM.insertRow("LeaveMaster", contentValues);
    }

    /**
     * Reads id, allowancen and createdtime for each element. Only id and allowancen reach
     * AllowanceMaster.
     */
    private void getAllowanceMasterList(String masterList) {

        if (masterList != null && !masterList.equalsIgnoreCase("")) {

            JSONObject obj = null;
            try {

                jsonArray = new JSONArray(masterList);
                for (int i = 0; i < jsonArray.length(); i++) {

                    obj = jsonArray.getJSONObject(i);
                    String id = obj.getString("id");
                    String allowancen = obj.getString("allowancen");
                    String createdtime = obj.getString("createdtime");
                    saveInToLocalDBAllowance(id, allowancen, createdtime);
                    Log.d("uploaded month Master", "    =  Success");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveInToLocalDBAllowance(String id, String allowancen, String createdtime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("allowancen", allowancen);
        DatabaseDPM.insertRow("AllowanceMaster", contentValues);
    }

    /**
     * Reads id, transportname and createddate. Only id and transportname are written to
     * transportMaster.
     */
    private void gettransportList(String transportData) {

        if (transportData != null && !transportData.equalsIgnoreCase("")) {

            JSONObject obj = null;
            try {

                jsonArray = new JSONArray(transportData);
                for (int i = 0; i < jsonArray.length(); i++) {

                    obj = jsonArray.getJSONObject(i);
                    String id = obj.getString("id");
                    String transportname = obj.getString("transportname");
                    String createddate = obj.getString("createddate");
                    saveInToLocalDBTransport(id, transportname, createddate);
                    Log.d("uploaded month Master", "    =  Success");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveInToLocalDBTransport(String id, String transportname, String createddate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("transportname", transportname);
        DatabaseDPM.insertRow("transportMaster", contentValues);
    }

    /**
     * Fills MonthMaster, the table whose check in checkDatabaseMonthaster decides whether this
     * download runs on a later launch.
     */
    private void getMonthList(String monthData) {
        if (monthData != null && !monthData.equalsIgnoreCase("")) {

            JSONObject obj = null;
            try {

                jsonArray = new JSONArray(monthData);
                for (int i = 0; i < jsonArray.length(); i++) {

                    obj = jsonArray.getJSONObject(i);
                    String id = obj.getString("id");
                    String actualmnthid = obj.getString("actualmnthid");
                    String monthnamef = obj.getString("monthnamef");
                    saveInToLocalDBMonth(id, actualmnthid, monthnamef);
                    Log.d("uploaded month Master", "    =  Success");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * doInBackground does the network call and every insert off the UI thread. It returns either
     * the raw response or the string "failed", and onPostExecute, on the UI thread, chooses what
     * happens next from that string.
     */
    private class SaveDataInDB extends AsyncTask<String, Void, String> {
        private String response;
        private JSONObject jsonObject;
        private JSONArray jsonArray = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The request body is an empty JSON object, "{}".
                JSONObject apiParams = new JSONObject();
                response = WebHandler.callByPost(apiParams.toString(), APIurls.getAllMaster);
                if (response != null && !response.equalsIgnoreCase("")) {

                    try {
                        jsonObject = new JSONObject(response);
                        String StatusCode = jsonObject.getString("StatusCode");
                        // Only a StatusCode of "200" continues, and any other value becomes
                        // "failed". If any of the seven keys read here is missing, getString
                        // throws, and the outer catch also sets "failed" before any table is
                        // written.
                        if (StatusCode != null && !StatusCode.equalsIgnoreCase("") && StatusCode.equalsIgnoreCase("200")) {
                            String districtData = jsonObject.getString("district");
                            String monthData = jsonObject.getString("month");
                            String transportData = jsonObject.getString("transport");
                            String masterList = jsonObject.getString("AllowanceMaster");
                            String leavemaster = jsonObject.getString("LeaveMaster");
                            String finYrsmaster = jsonObject.getString("FinYrs");
                            // Each parser catches its own JSONException, so a bad section does not
                            // mark the task failed, and the sections after it are still parsed and
                            // inserted.
                            getdistrictList(districtData);
                            getMonthList(monthData);
                            gettransportList(transportData);
                            getAllowanceMasterList(masterList);
                            getLeaveMasterList(leavemaster);
                            getFinYrsMasterList(finYrsmaster);

                        } else {
                            response = "failed";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        response = "failed";
                    }
                } else {
                    response = "failed";
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = "failed";
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Only the exact marker "failed", ignoring case, stops the flow with a toast, leaving
            // the user on the splash screen. Any other returned string counts as success.
            if (response != null && response.equalsIgnoreCase("failed")) {

                Toast.makeText(SplashActivity.this, "failed", Toast.LENGTH_SHORT).show();

            } else {
                nextActivity();
            }
        }
    }
}
