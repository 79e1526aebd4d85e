/*
 * Lets a user pick a month and view the tour plan entries the server returns for it. On start, a
 * background task fills the month spinner from the local MonthMaster table, with a placeholder
 * entry first. Choosing a month looks up its id in the same table and stores it in actualMonthID.
 * The submit button checks the placeholder, that id and connectivity, then starts a background
 * POST. The parsed entries are reversed and bound to the list view. Back and the toolbar arrow
 * both open MainActivity and finish this screen.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter.TourHistoryDetailAdapter;
import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.TourPlanModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.APIurls;
import utils.CommonMethods;
import utils.DatabaseDPM;
import utils.StatusBarColor;
import utils.WebHandler;
import utils.YourPreference;

public class TourPlanReviewActivity extends AppCompatActivity {
    private ListView content_tour_review;
    private ProgressDialog pDialog;
    private ArrayList<TourPlanModel> tourlist;
    private Spinner sp_month;
    private ArrayList<String> monthList;
    /**
     * Set only by the spinner listener when a MonthMaster row matches. It keeps its last value
     * when a lookup finds nothing, and the submit button reads it.
     */
    private String actualMonthID;
    private Button btn_submit;
    private YourPreference yourPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_plan_review);
        intinilisedID();
        // Runs the month query off the UI thread. The spinner gets its adapter only in the task's
        // onPostExecute, so until then it has no items.
        new FatchDateFromDB().execute();
    }

    private void intinilisedID() {

        // region tool bar code ....
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarColor.setStatusBarColor(this);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle("Tour Plan Review");
        // The back arrow and onBackPressed both open MainActivity and finish, so this screen does
        // not stay under it on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TourPlanReviewActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        content_tour_review = findViewById(R.id.tour_list_view);
        sp_month = findViewById(R.id.sp_month);
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder is compared after trimming and ignoring case. It is checked
                // before the id because actualMonthID keeps an old value when the placeholder is
                // picked again.
                if (!sp_month.getSelectedItem().toString().trim().equalsIgnoreCase(getString(R.string.select))) {

                    if (actualMonthID != null && !actualMonthID.equalsIgnoreCase("")) {

                        if (CommonMethods.isOnline(TourPlanReviewActivity.this)) {
                            new GetListofTourPlan(actualMonthID).execute();
                        } else {
                            new CommonMethods(TourPlanReviewActivity.this).showMessageDialog("Internet not available", null);
                        }
                    } else {
                        new CommonMethods(TourPlanReviewActivity.this).showMessageDialog("month id is not found", null);
                    }

                } else {
                    new CommonMethods(TourPlanReviewActivity.this).showMessageDialog("please Select Month", null);
                }

            }
        });

        sp_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected = parent.getItemAtPosition(position).toString();
                if (!selected.equalsIgnoreCase(getString(R.string.select))) {
                    try {
                        // Single quotes in the name are doubled so a month name with an apostrophe
                        // stays inside the SQL string literal, e.g. O'X becomes 'O''X'.
                        Cursor mCursor = DatabaseDPM.getAllRows("MonthMaster", "monthnamef = '" + selected.replace("'", "''") + "'");
                        if (mCursor != null) {
                            if (mCursor.getCount() > 0) {
                                // Only the row the cursor is on is read. When no row matches,
                                // actualMonthID is left unchanged.
                                actualMonthID = mCursor.getString(mCursor.getColumnIndex("actualmnthid"));
                            }
                        }
                        mCursor.close();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private class FatchDateFromDB extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Cursor cursor;
            // The list is rebuilt on every run, with the placeholder at index 0 so the spinner
            // starts on it.
            monthList = new ArrayList<>();
            monthList.add(getString(R.string.select));

            cursor = DatabaseDPM.getAllRows("MonthMaster", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Each pass reads the current row and then moves, so the first value read
                    // comes from the row getAllRows leaves the cursor on.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        monthList.add(cursor.getString(cursor.getColumnIndex("monthnamef")));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread, so the spinner adapter can be set here.
            addMonthList(monthList);
        }
    }

    /**
     * A new adapter replaces any earlier one. The spinner starts on position 0, the placeholder,
     * which the selection listener ignores.
     */
    private void addMonthList(ArrayList<String> monthList) {
        ArrayAdapter arrayAdapter;

        arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, monthList);
        arrayAdapter.notifyDataSetChanged();

        sp_month.setAdapter(arrayAdapter);
    }

    /**
     * Reads the stored user id from YourPreference; the request task reads the same key directly.
     */
    public String getUserDetails() {
        return YourPreference.getInstance(this).getData("UserId");
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then MainActivity is opened explicitly.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    // region consume server api's Async class to fetch data ...

    private class GetListofTourPlan extends AsyncTask<String, Void, String> {
        private JSONObject jsonObject;
        private String response;
        private TourPlanModel tourplanGetSet;
        /**
         * Copied at construction, so changing the spinner while a request is running does not
         * change the month that is sent.
         */
        private String actualMonthID;

        public GetListofTourPlan(String actualMonthID) {
            this.actualMonthID = actualMonthID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(TourPlanReviewActivity.this);
            pDialog.setMessage("Getting ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            yourPreference = YourPreference.getInstance(TourPlanReviewActivity.this);
            try {
                // The request body carries monthId, the api value, the app version and the stored
                // UserId.
                jsonObject = new JSONObject();
                jsonObject.put("monthId", actualMonthID);
                jsonObject.put("api", APIurls.api);
                jsonObject.put("version", CommonMethods.getVersion(TourPlanReviewActivity.this));
                jsonObject.put("userId", yourPreference.getData("UserId"));

                response = WebHandler.callByPost(jsonObject.toString(), APIurls.getListofTourPlan);
            } catch (Exception e) {
                e.getStackTrace();
                // Any failure while building or sending the request returns an empty string, which
                // onPostExecute reports as "Failed to Connect".
                return "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed first so it closes on every outcome, including the error dialogs below.
            pDialog.dismiss();
            tourlist = new ArrayList<>();
            JSONArray jArray = null;
            if (result != null && !result.equalsIgnoreCase("")) {
                try {
                    jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.getString("StatusCode");
                    String Message = jsonObject.getString("Message");

                    // StatusCode is compared as text, so only "200" counts as success. Any other
                    // code shows the server's Message instead of updating the list.
                    if (statusCode.equalsIgnoreCase("200")) {
                        // tourList is read as a string and then parsed again as a JSON array.
                        String tourList = jsonObject.getString("tourList");
                        jArray = new JSONArray(tourList);
                        tourlist = new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_ob = jArray.getJSONObject(i);
                            tourplanGetSet = new TourPlanModel();

                            // Each key is read with getString, which throws if the key is missing.
                            // The catch below then drops the whole response with a "Failed to
                            // Connect" dialog, and the list is left as it was.
                            tourplanGetSet.Id = json_ob.getString("id");
                            tourplanGetSet.Place = json_ob.getString("place");
                            tourplanGetSet.Purpose = json_ob.getString("purpose");
                            tourplanGetSet.Remarks = json_ob.getString("remarks");
                            tourplanGetSet.TourDt = json_ob.getString("tourdt");
                            tourplanGetSet.Approve = json_ob.getString("approve");
                            tourplanGetSet.ApproveBy = json_ob.getString("approveby");
                            tourplanGetSet.ApprovedDt = json_ob.getString("approveddt");
                            tourplanGetSet.ApproveStatus = json_ob.getString("approvestatus");
                            tourplanGetSet.Reason = json_ob.getString("reason");
                            tourplanGetSet.ReasonStatus = json_ob.getString("reasonstatus");
                            tourplanGetSet.ReasonDt = json_ob.getString("reasondt");

                            tourlist.add(tourplanGetSet);
                        }
                        // The adapter is set only after every entry has parsed. An empty array
                        // still replaces the list view with an empty list.
                        setToListTo(tourlist);
                    } else {
                        new CommonMethods(TourPlanReviewActivity.this).showMessageDialog(Message, null);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    new CommonMethods(TourPlanReviewActivity.this).showMessageDialog("Failed to Connect", null);
                }
            } else {
                new CommonMethods(TourPlanReviewActivity.this).showMessageDialog("Failed to Connect", null);
            }
        }
    }

    private void setToListTo(ArrayList<TourPlanModel> tourlist) {
        // Reverses in place, so server order A, B, C is shown as C, B, A.
        Collections.reverse(tourlist);
        // A new adapter is built for each result, replacing whatever the list view showed before.
        TourHistoryDetailAdapter conAdapter = new TourHistoryDetailAdapter(TourPlanReviewActivity.this, tourlist);
        conAdapter.notifyDataSetChanged();
        conAdapter.notifyDataSetInvalidated();
        content_tour_review.setAdapter(conAdapter);
    }

    // endregion -- consume server api's end
}
