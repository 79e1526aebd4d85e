/*
 * An Android screen that shows a travel-allowance claim for review and uploads it as a single JSON
 * POST. The claim comes from static lists and fields that this class reads but does not fill
 * itself; it only replaces the lists with empty ones after a successful upload. onCreate finds the
 * views and then binds the data. The upload button runs SendTAClaim, which shows a blocking
 * dialog, reads the user id, builds the payload off the UI thread and embeds bill images through
 * converttoBase64String and getRealPathFromURI. It then reads the StatusCode in the reply and
 * shows the result. Both toolbar back and the system back button reopen TAClaimMasterActivity.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter.DailyLodingPreviewAdapter;
import dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter.TransportPreviewAdapter;
import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.LodingDailyModel;
import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.TransportModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.APIurls;
import utils.CommonMethods;
import utils.StatusBarColor;
import utils.WebHandler;
import utils.YourPreference;

public class PerviewTAClaimActivity extends AppCompatActivity {
    /**
     * Static, so the lists outlive any one instance of this activity. After a 200 reply they are
     * replaced with new empty lists, and any other class that still holds the old list objects
     * does not see that change.
     */
    public static ArrayList<TransportModel> transportList = new ArrayList<>();
    public static ArrayList<LodingDailyModel> lodingDailyList = new ArrayList<>();
    /**
     * userId is not read in onCreate; getUserDetails fills it in onPreExecute, just before the
     * payload is built.
     */
    public static String placeofvisit, periodofvisitFrom, periodofvisitTo, userId;
    private TransportPreviewAdapter adapter;
    private ListView listView_daily_loding, listView_travelling;
    private TextView tv_place_of_visit, tv_place_of_visit_date_from_to;
    private Button btn_final_upload;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perview_taclaim);

        // This has to run before bindData, because bindData writes to the TextViews and ListViews
        // found here and would get null references otherwise.
        intilisedID();

        bindData();

    }

    private void bindData() {

        tv_place_of_visit.setText("Place of Visit:  " + placeofvisit);
        tv_place_of_visit_date_from_to.setText("From : " + periodofvisitFrom + "   To:  " + periodofvisitTo);


        // An adapter is set only when the list has entries, so an empty list leaves that ListView
        // with no adapter at all.
        if (transportList.size() > 0) {
            adapter = new TransportPreviewAdapter(PerviewTAClaimActivity.this, transportList);

            listView_travelling.setAdapter(adapter);

        }

        if (lodingDailyList.size() > 0) {

            DailyLodingPreviewAdapter lodingAdapter = new DailyLodingPreviewAdapter(PerviewTAClaimActivity.this, lodingDailyList);
            listView_daily_loding.setAdapter(lodingAdapter);
            lodingAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Sets up the toolbar and its back navigation, looks up every view that bindData and
     * SendTAClaim use, and attaches the upload listener.
     */
    private void intilisedID() {

        Toolbar myChildToolbar =
                findViewById(R.id.toolbar);
        setSupportActionBar(myChildToolbar);

        StatusBarColor.setStatusBarColor(PerviewTAClaimActivity.this);
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar is expected to be non-null here because setSupportActionBar was just
        // given the toolbar.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        myChildToolbar.setNavigationIcon(R.drawable.ic_action_back);
        myChildToolbar.setTitle("TA Claim");

        myChildToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PerviewTAClaimActivity.this, TAClaimMasterActivity.class);
                startActivity(intent);
                // finish() closes this preview, so going back from the master screen does not land
                // on it again.
                finish();
            }
        });

        tv_place_of_visit = findViewById(R.id.tv_place_of_visit);
        tv_place_of_visit_date_from_to = findViewById(R.id.tv_place_of_visit_date_from_to);

        listView_daily_loding = findViewById(R.id.listView_daily_loding);
        listView_travelling = findViewById(R.id.listView_travelling);

        btn_final_upload = findViewById(R.id.btn_final_upload);

        btn_final_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The upload starts only when at least one list has entries; when both are empty
                // the tap does nothing and shows no message.
                if (transportList.size() > 0 || lodingDailyList.size() > 0) {
                    new SendTAClaim().execute();

                }
            }
        });


    }

    /**
     * Reads the "UserId" preference into the static userId; onPreExecute calls it on the UI thread
     * before doInBackground builds the payload.
     */
    public void getUserDetails() {
        userId = YourPreference.getInstance(PerviewTAClaimActivity.this).getData("UserId");
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed normally finishes the activity, and the explicit Intent then opens
        // the master screen in its place.
        super.onBackPressed();
        Intent intent = new Intent(PerviewTAClaimActivity.this, TAClaimMasterActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Uploads the claim in three phases: onPreExecute on the UI thread, the JSON build and POST in
     * the background, and result handling back on the UI thread.
     */
    private class SendTAClaim extends AsyncTask<String, Void, String> {

        /**
         * These objects are reused across the loops, so after each loop the field holds only the
         * last item built. The null checks after the loops work because a field stays null exactly
         * when no item of that kind was added.
         */
        private JSONObject jsonObject, dailyJSONObject, lodingJSONObject, trevellinhJSONOBject;
        private JSONArray arrayDaily, arrayLoding, arrayTrevelling;
        private String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PerviewTAClaimActivity.this);
            pDialog.setMessage("Uploading ...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
            getUserDetails();
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                arrayDaily = new JSONArray();
                arrayLoding = new JSONArray();
                arrayTrevelling = new JSONArray();

                for (LodingDailyModel model : lodingDailyList) {

                    // Daily is tested first, so a type containing both words goes only to the
                    // daily array. A type containing neither word is skipped and never sent.
                    if (model.getTypeofExpense().contains("Daily")) {

                        dailyJSONObject = new JSONObject();
                        dailyJSONObject.put("allowanceID", "2");
                        dailyJSONObject.put("depDatetime", model.dateDept);
                        dailyJSONObject.put("arrivalDatetime", model.dateArrival);
                        dailyJSONObject.put("amount", model.amount);
                        dailyJSONObject.put("rate", model.rate);
                        dailyJSONObject.put("days", model.days);
                        // billString holds either the Base64 JPEG text or JSONObject.NULL, which
                        // serializes as JSON null. JSONObject.NULL is also what
                        // converttoBase64String returns when encoding fails.
                        if (model.filename != null && !model.filename.equalsIgnoreCase(""))
                            dailyJSONObject.put("billString", converttoBase64String(model.filename));
                        else
                            dailyJSONObject.put("billString", JSONObject.NULL);
                        arrayDaily.put(dailyJSONObject);


                    } else if (model.getTypeofExpense().contains("Lodging")) {
                        lodingJSONObject = new JSONObject();
                        lodingJSONObject.put("allowanceID", "3");
                        lodingJSONObject.put("depDatetime", model.dateDept);
                        lodingJSONObject.put("arrivalDatetime", model.dateArrival);
                        lodingJSONObject.put("amount", model.amount);
                        lodingJSONObject.put("rate", model.rate);
                        lodingJSONObject.put("days", model.days);
                        if (model.filename != null && !model.filename.equalsIgnoreCase(""))
                            lodingJSONObject.put("billString", converttoBase64String(model.filename));
                        else
                            lodingJSONObject.put("billString", JSONObject.NULL);
                        arrayLoding.put(lodingJSONObject);


                    }


                }

                // Every transport entry is sent as allowanceID "1"; daily entries use "2" and
                // lodging entries use "3".
                for (TransportModel model : transportList) {
                    trevellinhJSONOBject = new JSONObject();
                    trevellinhJSONOBject.put("allowanceID", "1");
                    trevellinhJSONOBject.put("Datetime", model.datetime);
                    trevellinhJSONOBject.put("DatetimeD", model.datetimeD);
                    trevellinhJSONOBject.put("modeofTransportId", model.transportId);
                    trevellinhJSONOBject.put("fromplace", model.from);
                    trevellinhJSONOBject.put("todate", model.to);
                    trevellinhJSONOBject.put("amount", model.amount);
                    trevellinhJSONOBject.put("distance", model.distance);
                    if (model.Imagepath != null && !model.Imagepath.equalsIgnoreCase("")) {
                        trevellinhJSONOBject.put("isBillUploaded", "true");
                        trevellinhJSONOBject.put("billString", converttoBase64String(model.Imagepath));
                        // isBillUploaded is first set to "true" and then reset to "false" when
                        // encoding returned JSONObject.NULL, because isNull treats that value as
                        // null. An unreadable image therefore ends up as isBillUploaded "false"
                        // with billString null.
                        if (trevellinhJSONOBject.isNull("billString"))
                            trevellinhJSONOBject.put("isBillUploaded", "false");
                    } else {
                        trevellinhJSONOBject.put("isBillUploaded", "false");
                        trevellinhJSONOBject.put("billString", JSONObject.NULL);
                    }
                    arrayTrevelling.put(trevellinhJSONOBject);
                }

                // When there are no daily items, a single all-null placeholder is added, so each
                // array always holds at least one object. For example, two transport items and no
                // lodging items give TravellingAllowance two entries, while dailyAllowance and
                // LodingAllowance get one null-filled object each.
                if (dailyJSONObject == null) {
                    dailyJSONObject = new JSONObject();
                    dailyJSONObject.put("allowanceID", JSONObject.NULL);
                    dailyJSONObject.put("depDatetime", JSONObject.NULL);
                    dailyJSONObject.put("arrivalDatetime", JSONObject.NULL);
                    dailyJSONObject.put("days", JSONObject.NULL);
                    dailyJSONObject.put("amount", JSONObject.NULL);
                    // Only this daily placeholder carries a distance key; real daily entries and
                    // the lodging placeholder have none.
                    dailyJSONObject.put("distance", JSONObject.NULL);
                    dailyJSONObject.put("rate", JSONObject.NULL);
                    dailyJSONObject.put("billString", JSONObject.NULL);
                    arrayDaily.put(dailyJSONObject);
                }


                if (lodingJSONObject == null) {
                    lodingJSONObject = new JSONObject();
                    lodingJSONObject.put("allowanceID", JSONObject.NULL);
                    lodingJSONObject.put("depDatetime", JSONObject.NULL);
                    lodingJSONObject.put("arrivalDatetime", JSONObject.NULL);
                    lodingJSONObject.put("days", JSONObject.NULL);
                    lodingJSONObject.put("amount", JSONObject.NULL);
                    lodingJSONObject.put("rate", JSONObject.NULL);
                    lodingJSONObject.put("billString", JSONObject.NULL);
                    arrayLoding.put(lodingJSONObject);
                }


                if (trevellinhJSONOBject == null) {
                    trevellinhJSONOBject = new JSONObject();
                    trevellinhJSONOBject.put("allowanceID", JSONObject.NULL);
                    trevellinhJSONOBject.put("Datetime", JSONObject.NULL);
                    trevellinhJSONOBject.put("DatetimeD", JSONObject.NULL);
                    trevellinhJSONOBject.put("modeofTransportId", JSONObject.NULL);
                    trevellinhJSONOBject.put("fromplace", JSONObject.NULL);
                    trevellinhJSONOBject.put("todate", JSONObject.NULL);
                    trevellinhJSONOBject.put("amount", JSONObject.NULL);
                    trevellinhJSONOBject.put("isBillUploaded", JSONObject.NULL);
                    trevellinhJSONOBject.put("billString", JSONObject.NULL);
                    arrayTrevelling.put(trevellinhJSONOBject);
                }


                // The top-level payload holds the API name, app version, user, visit details and
                // the three allowance arrays. It is sent to addTAClaim as a JSON string.
                jsonObject = new JSONObject();
                jsonObject.put("api", APIurls.api);
                jsonObject.put("version", CommonMethods.getVersion(PerviewTAClaimActivity.this));
                jsonObject.put("userId", userId);
                jsonObject.put("placeofVisit", placeofvisit);
                jsonObject.put("periodVisitFromDate", periodofvisitFrom);
                jsonObject.put("periodVisitToDate", periodofvisitTo);
                jsonObject.put("dailyAllowance", arrayDaily);

                jsonObject.put("LodingAllowance", arrayLoding);
                jsonObject.put("TravellingAllowance", arrayTrevelling);
                response = WebHandler.callByPost(jsonObject.toString(), APIurls.addTAClaim);

            } catch (Exception e) {

                e.getLocalizedMessage();
                e.getMessage();
                response = "";
            }

            return response;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // The dialog is dismissed first, so it is closed on every outcome below.
            pDialog.dismiss();

            // A null or empty response skips parsing and shows the same "Failed to connect.!"
            // dialog as an exception or an unknown status code.
            if (res != null && !res.equalsIgnoreCase("")) {


                Log.d("status code", res);

                try {

                    jsonObject = new JSONObject(res);

                    // getString throws when a key is missing, so a reply without StatusCode or
                    // Message drops to the catch block and shows the failure dialog.
                    String stacode = jsonObject.getString("StatusCode");
                    String message = jsonObject.getString("Message");

                    // An empty StatusCode matches no branch, so nothing is shown to the user.
                    if (stacode != null && !stacode.equalsIgnoreCase("")) {

                        if (stacode.equalsIgnoreCase("200")) {

                            // These values are never used afterward, but getString still throws
                            // when either key is absent. That makes a 200 reply without both keys
                            // land in the failure dialog, and the lists are then not cleared.
                            String travelling = jsonObject.getString("Travelling");
                            String dailloading = jsonObject.getString("DailyLoding");

                            // Replacing both static lists with empty ones and rebinding the
                            // adapters empties the preview. It also makes the check on the upload
                            // button fail, so a second tap cannot send the same claim again.
                            transportList = new ArrayList<TransportModel>();
                            adapter = new TransportPreviewAdapter(PerviewTAClaimActivity.this, transportList);
                            listView_travelling.setAdapter(adapter);
                            adapter.notifyDataSetChanged();


                            lodingDailyList = new ArrayList<LodingDailyModel>();

                            DailyLodingPreviewAdapter lodingAdapter = new DailyLodingPreviewAdapter(PerviewTAClaimActivity.this, lodingDailyList);
                            listView_daily_loding.setAdapter(lodingAdapter);
                            lodingAdapter.notifyDataSetChanged();

                            CommonMethods commonMethods = new CommonMethods(PerviewTAClaimActivity.this);
                            commonMethods.showMessageDialog("Successfully Submitted you TA/DA Claim. For more details contact to WDC Data Center.", null);
                            commonMethods.showToast(PerviewTAClaimActivity.this, "Successfully Submitted you TA/DA Claim. For more details contact to WDC Data Center.");


                        } else if (stacode.equalsIgnoreCase("202")) {

                            // Status 202 shows the server's TAClaimPeriod text as both a dialog
                            // and a toast, and leaves the lists untouched so the user can adjust
                            // the claim.
                            String msg = jsonObject.getString("TAClaimPeriod");
                            CommonMethods commonMethods = new CommonMethods(PerviewTAClaimActivity.this);
                            commonMethods.showMessageDialog(msg, null);
                            commonMethods.showToast(PerviewTAClaimActivity.this, msg);

                        } else {

                            CommonMethods commonMethods = new CommonMethods(PerviewTAClaimActivity.this);
                            commonMethods.showMessageDialog("Failed to connect.!", null);

                        }

                    }

                } catch (Exception e) {
                    try {
                        e.getMessage();
                    } catch (Exception ex) {
                        ex.getLocalizedMessage();
                        ex.getMessage();
                    }
                    new CommonMethods(PerviewTAClaimActivity.this).showMessageDialog("Failed to connect.!", null);

                }

            } else {
                new CommonMethods(PerviewTAClaimActivity.this).showMessageDialog("Failed to connect.!", null);
            }
        }
    }


    /**
     * Turns a stored image path into Base64 JPEG text. It parses the path as a Uri, resolves it to
     * a file path, decodes the bitmap, compresses it at quality 60 and encodes it with
     * Base64.DEFAULT, which adds line breaks. Its return type is Object so that it can return
     * either the String or JSONObject.NULL.
     */
    private Object converttoBase64String(String filePath) {

        Object encodedString = JSONObject.NULL;

        try {
            Uri uri = Uri.parse(filePath);
            String path = getRealPathFromURI(uri);
            // decodeFile returns null when the path is null or the file cannot be decoded. The
            // compress call then throws, the catch block leaves encodedString as JSONObject.NULL,
            // and that is what is returned.
            Bitmap bm = BitmapFactory.decodeFile(path);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 60, baos); //bm is the bitmap object
            byte[] byteArrayImage = baos.toByteArray();

            encodedString = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        } catch (Exception e) {
            e.getStackTrace();
        }
        return encodedString;
    }

    /**
     * Resolves a content Uri to a file-system path through the MediaStore DATA column. When the
     * query yields no cursor, it falls back to the Uri's own path; for example,
     * Uri.parse("/sdcard/a.jpg") has the path "/sdcard/a.jpg".
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path = null;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            // getColumnIndex returns -1 when the DATA column is absent, and an empty cursor fails
            // moveToFirst. In either case path stays null. The cursor is closed on every non-null
            // route.
            int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (cursor.moveToFirst() && column_index >= 0)
                path = cursor.getString(column_index);
            cursor.close();
        }

        return path;
    }
}
