/*
 * Lets a user record an operator's monthly absent days, holidays and a remark, and post them to a
 * web service. On start it fills the month spinner from the local MonthMaster table on a
 * background task. When the device is online it also fetches the operator list from the server,
 * filling the operator spinner and a parallel list of detail models. Submitting validates the
 * form, turns the chosen month name into its stored id through a table query and the chosen
 * operator name into its id through the detail models, then posts these with the stored user id. A
 * successful save clears the text fields and resets both spinners; the up arrow and back button
 * both return to MainActivity and close this screen.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.OpratorDetailModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.APIurls;
import utils.CommonMethods;
import utils.DatabaseDPM;
import utils.StatusBarColor;
import utils.WebHandler;
import utils.YourPreference;

public class OpratorAttaindanceActivity extends AppCompatActivity {
    private Spinner sp_month,sp_operator_name;
    private EditText et_absent,et_holiday,et_remark;
    private Button btn_submit;
    /**
     * Spinner contents: monthList starts with the select placeholder, and operatorList holds only
     * the names from the server, in the order the server sends them.
     */
    private ArrayList<String> monthList, operatorList;
    /**
     * Parallel to operatorList, so entry i holds the id and district id for the name at index i;
     * it is replaced wholesale each time the operator fetch finishes and is null until the first
     * fetch completes.
     */
    private ArrayList<OpratorDetailModel> operatorDetailsList;
    /**
     * Set by the submit handler just before SaveOpetaorAttendanceToServer starts; that task's
     * doInBackground sends this field as DPMId, so it must be assigned before execute is called.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oprator_attaindance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        StatusBarColor.setStatusBarColor(OpratorAttaindanceActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle("Operator Attendance");
        // The up arrow starts MainActivity and then finishes this activity, the same path
        // onBackPressed takes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpratorAttaindanceActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        intilisedID();

        // Month loading needs no network, so it runs even offline; operators come only from the
        // server, so offline the operator spinner stays empty and validation stops any submission.
        new FatchDateFromDB().execute();
        if (CommonMethods.isOnline(this)) {

            new GetOpratorName().execute();
        } else {
            CommonMethods.showToast(this, "Internet Not Available");
        }

    }

    private void intilisedID() {

        sp_month = findViewById(R.id.sp_month);
        sp_operator_name=findViewById(R.id.sp_operator_name);
        et_absent=findViewById(R.id.et_absent);
        et_holiday=findViewById(R.id.et_holiday);
        et_remark=findViewById(R.id.et_remark);
        btn_submit=findViewById(R.id.btn_submit);

       btn_submit.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Ids are resolved only after validation passes, but getMonthID and getOperatorId
               // can still return null (no match) or an empty string (an exception), and those
               // values go into the request unchanged.
               if (isValidate()) {
                   String monthId = getMonthID(sp_month.getSelectedItem().toString().trim());
                   String operatorId = getOperatorId(sp_operator_name.getSelectedItem().toString().trim());
                   String absent = et_absent.getText().toString().trim();
                   String holiday = et_holiday.getText().toString().trim();
                   String remark = et_remark.getText().toString().trim();

                   userId = getLoginUserId();

                   new SaveOpetaorAttendanceToServer(monthId, operatorId, absent, holiday, remark).execute();

               }

           }
       });

    }

    /**
     * Reads the stored login id from preferences and also caches it in the userId field that the
     * save task reads.
     */
    private String getLoginUserId() {
        userId = YourPreference.getInstance(this).getData("UserId");
        return userId;
    }

    /**
     * Scans every model without breaking, so with duplicate names (compared ignoring case) the
     * last match's id wins. Returns null when no name matches, and an empty string if the scan
     * throws, for example while operatorDetailsList is still null.
     */
    private String getOperatorId(String operatorName) {
        String operatorId = null;
        try {

            for (OpratorDetailModel model : operatorDetailsList) {
                    if (operatorName.equalsIgnoreCase(model.getOperatorName())) {
                        operatorId = model.getId();
                    }
            }

        } catch (Exception ignored) {
            ignored.getMessage();
            return "";
        }
        return operatorId;

    }

    /**
     * Looks up the month's stored id by its display name in MonthMaster, doubling single quotes so
     * a name containing one stays a valid SQL literal (O'X becomes 'O''X'). Returns null when no
     * row matches and an empty string on any exception.
     */
    private String getMonthID(String monthName) {
        Cursor cursor = null;
        String actualMonthId = null;
        try {
            String query = "Select * from MonthMaster where monthnamef = '" + monthName.replace("'", "''") + "'";
            cursor = DatabaseDPM.query(query);

            if (cursor != null && cursor.getCount() > 0) {
                actualMonthId = cursor.getString(cursor.getColumnIndex("actualmnthid"));
                }
            cursor.close();

        } catch (Exception e) {
            try {

                e.getLocalizedMessage();
                return "";
            } catch (Exception exp) {
                exp.getMessage();
                return "";
            }
        }

        return actualMonthId;
    }
    /**
     * Checks the fields in a fixed order and toasts only the first problem; it returns true only
     * when a month and an operator are chosen and all three text fields are non-empty. The
     * operator check also guards against a null selection, which occurs when the operator list
     * never loaded.
     */
    private boolean isValidate() {
        boolean flag = false;

        if (sp_month.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select))) {
            Toast.makeText(OpratorAttaindanceActivity.this, "Plz Select Month", Toast.LENGTH_LONG).show();
        } else if (sp_operator_name.getSelectedItem() == null || sp_operator_name.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select))) {
            Toast.makeText(OpratorAttaindanceActivity.this, "Plz Select Operator", Toast.LENGTH_LONG).show();
        }
         else if (et_absent.getText().toString().length() == 0) {
            Toast.makeText(OpratorAttaindanceActivity.this, "Plz fill day of Absent", Toast.LENGTH_LONG).show();
        } else if (et_holiday.getText().toString().length() == 0) {
            Toast.makeText(OpratorAttaindanceActivity.this, "Plz fill day of holiday", Toast.LENGTH_LONG).show();
        }else if (et_remark.getText().toString().length() == 0) {
            Toast.makeText(OpratorAttaindanceActivity.this, "Plz fill remark", Toast.LENGTH_LONG).show();
        }else {
            flag = true;
        }
        return flag;
    }
    /**
     * Posts one attendance record; the constructor captures the form values on the main thread, so
     * doInBackground never touches views.
     */
    private class SaveOpetaorAttendanceToServer extends AsyncTask<String, Void, String> {

        private String response, monthId, operatorId, absent,holiday, remark;
        private JSONObject jsonObject;
        ProgressDialog pDialog;

        public SaveOpetaorAttendanceToServer(String monthId, String operatorId, String absent,String holiday, String remark) {
            this.absent = absent;
            this.monthId = monthId;
            this.operatorId = operatorId;
            this.holiday=holiday;
            this.remark = remark;

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog blocks further taps until onPostExecute dismisses it, so
            // the submit button cannot start a second request while one is running.
            pDialog = new ProgressDialog(OpratorAttaindanceActivity.this);
            pDialog.setMessage("Uploading Details...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Builds the JSON body (MonthId, DPMId, OperId, AbsentDay, Holiday, Remarks, plus api and
         * version) and posts it; any exception yields an empty string, which onPostExecute reports
         * as a connection failure.
         */
        protected String doInBackground(String... params) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("MonthId", monthId);
                jsonObject.put("DPMId",userId);
                jsonObject.put("OperId",operatorId);
                jsonObject.put("AbsentDay", absent);
                jsonObject.put("Holiday", holiday);
                jsonObject.put("Remarks", remark);
                jsonObject.put("api", APIurls.api);
                jsonObject.put("version", CommonMethods.getVersion(OpratorAttaindanceActivity.this));
                response = WebHandler.callByPost(jsonObject.toString().trim(), APIurls.DEOAttendance);
            } catch (Exception ex) {
                ex.getMessage();
                ex.getStackTrace();
                return "";
            }
            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // A null or empty result means the call failed or threw. A body lacking StatusCode or
            // Message makes getString throw, which lands in the catch and shows the exception
            // message instead.
            if (result != null&& !result.equalsIgnoreCase("")) {
                Log.d("status code", result);
                try {
                    jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.getString("StatusCode");
                    String message = jsonObject.getString("Message");
                    // StatusCode may arrive as a JSON number or a string, since getString returns
                    // either as text; only "200" counts as success.
                    if (statusCode.equalsIgnoreCase("200")) {
                        CommonMethods.showToast(OpratorAttaindanceActivity.this, message);
                        new CommonMethods(OpratorAttaindanceActivity.this).showMessageDialog(message, null);
                        // On success the form resets: the text fields are cleared, the month
                        // spinner is rebuilt from the table so it returns to the select
                        // placeholder, and the operator spinner gets a fresh adapter over the same
                        // list, moving its selection back to the first name without another server
                        // call.
                        et_absent.setText("");
                        et_holiday.setText("");
                        et_remark.setText("");
                        new FatchDateFromDB().execute(); // fetching month fromDb
                       addToOperatorList(operatorList); // adding operator name

                    } else {
                        CommonMethods.showToast(OpratorAttaindanceActivity.this, message);
                        new CommonMethods(OpratorAttaindanceActivity.this).showMessageDialog(message, null);
                    }

                } catch (Exception e) {
                    e.getStackTrace();
                    CommonMethods.showToast(OpratorAttaindanceActivity.this, e.getMessage());
                    new CommonMethods(OpratorAttaindanceActivity.this).showMessageDialog(e.getMessage(), null);
                }
            } else {
                CommonMethods.showToast(OpratorAttaindanceActivity.this, "failed to connect");
                new CommonMethods(OpratorAttaindanceActivity.this).showMessageDialog("failed to connect", null);
            }
        }
    }
    /**
     * Fetches the operators for the logged-in user and their district; the same district id is
     * sent as both distId and additionalDistId.
     */
    private class GetOpratorName extends AsyncTask<String, Void, String> {
        private String user_id, response = "";
        private JSONObject jsonObject;
        private JSONArray jsonArray;
        ProgressDialog pDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(OpratorAttaindanceActivity.this);
            pDialog.setMessage("Fetching Details...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected String doInBackground(String... params) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("userId", getUserDetails());
                jsonObject.put("distId",getUserdistrict());
                jsonObject.put("additionalDistId", getUserdistrict());
                jsonObject.put("api", APIurls.api);
                jsonObject.put("version", CommonMethods.getVersion(OpratorAttaindanceActivity.this));
                response = WebHandler.callByPost(jsonObject.toString().trim(), APIurls.getSEforDPM);
            } catch (Exception ex) {
                ex.getMessage();
                return "";
            }
            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Both lists are replaced before parsing, so a failed or empty response leaves them
            // empty rather than holding stale entries. When the result itself is empty, nothing is
            // shown and the spinner keeps its previous adapter.
            operatorList = new ArrayList<>();
            operatorDetailsList = new ArrayList<>();
            if (result != null&& !result.equalsIgnoreCase("")) {
                Log.d("status code", result);
                try {
                    jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.getString("StatusCode");
                    String message = jsonObject.getString("Message");
                    if (statusCode.equalsIgnoreCase("200")) {
                        // Oprator is read as a string and then parsed as a JSON array in a
                        // separate try, so an array parsing error only toasts and still falls
                        // through to the size check below.
                        String operatorArray = jsonObject.getString("Oprator");
                        if (operatorArray != null&& !operatorArray.equalsIgnoreCase("")) {
                            try {

                                jsonArray = new JSONArray(operatorArray);
                                // Each element must have opratorid, operatorname and opratordisid;
                                // a missing key throws JSONException and stops the loop, keeping
                                // the entries already added.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsnObj = jsonArray.getJSONObject(i);
                                    String operatorId = jsnObj.getString("opratorid");
                                    String operatorName = jsnObj.getString("operatorname");
                                    String operatorDistrictId = jsnObj.getString("opratordisid");

                                    operatorList.add(operatorName);
                                    operatorDetailsList.add(new OpratorDetailModel(operatorId,operatorName,operatorDistrictId));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonMethods.showToast(OpratorAttaindanceActivity.this, e.getMessage());
                            }
                        } else {
                            CommonMethods.showToast(OpratorAttaindanceActivity.this, "No data found");
                            new CommonMethods(OpratorAttaindanceActivity.this).showMessageDialog("No data found", null);
                        }
                        // Only a non-empty list replaces the spinner adapter. An empty list shows
                        // "No data found", twice when Oprator was itself empty, once from each
                        // branch.
                        if (operatorList.size() > 0) {
                            addToOperatorList(operatorList);
                        } else {
                            CommonMethods.showToast(OpratorAttaindanceActivity.this, "No data found");
                            new CommonMethods(OpratorAttaindanceActivity.this).showMessageDialog("No data found", null);
                        }
                    } else {
                        CommonMethods.showToast(OpratorAttaindanceActivity.this, message);
                        new CommonMethods(OpratorAttaindanceActivity.this).showMessageDialog(message, null);
                    }
                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                    CommonMethods.showToast(OpratorAttaindanceActivity.this, ex.getMessage());
                    new CommonMethods(OpratorAttaindanceActivity.this).showMessageDialog(ex.getMessage(), null);
                }
            }
        }
    }
    /**
     * Reads all MonthMaster rows off the main thread into monthList, then hands the list to the
     * spinner in onPostExecute, which runs on the main thread.
     */
    private class FatchDateFromDB extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {

            // monthList is reassigned here on the background thread; it is read only in
            // onPostExecute, which runs after doInBackground returns.
            monthList = new ArrayList<>();
            // The placeholder goes first, so index 0 is always the select entry that isValidate
            // rejects.
            monthList.add(getString(R.string.select));
            Cursor cursor = DatabaseDPM.getAllRows("MonthMaster", null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        monthList.add(cursor.getString(cursor.getColumnIndex("monthnamef")));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            addMonthList(monthList);


        }
    }
    /**
     * Sets a new adapter on each call, which resets the month selection to index 0, the
     * placeholder.
     */
    private void addMonthList(ArrayList<String> list) {
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        monthAdapter.notifyDataSetChanged();
        sp_month.setAdapter(monthAdapter);

    }
    /**
     * Uses the same preference key as getLoginUserId, but the operator fetch calls this one,
     * leaving the userId field untouched.
     */
    public String getUserDetails() {
        return YourPreference.getInstance(this).getData("UserId");
    }
    private String getUserdistrict() {
        return YourPreference.getInstance(this).getData("districtId");
    }
    /**
     * Binds the given list to the operator spinner; the new adapter also resets the selection to
     * the first entry.
     */
    private void addToOperatorList(ArrayList<String> list) {
        ArrayAdapter<String> operatorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        operatorAdapter.notifyDataSetChanged();
        sp_operator_name.setAdapter(operatorAdapter);

    }
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(OpratorAttaindanceActivity.this,MainActivity.class));
        finish();
    }
}
