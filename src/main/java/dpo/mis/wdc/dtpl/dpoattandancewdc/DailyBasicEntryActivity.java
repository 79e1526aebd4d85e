/*
 * Collects one dated visit entry (date, place, objective and details) from a form and posts it as
 * JSON to the server. onCreate sets up the toolbar and calls intilisedId, which wires the date
 * picker and the submit button. Submitting runs isValidate, checks connectivity and asks for
 * confirmation; UploadToServer then posts the form off the UI thread and shows the server's
 * message. The form is cleared only when the reply carries StatusCode "200". Both the toolbar
 * arrow and the back key open MainActivity and finish this screen.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;

import java.util.Calendar;

import org.json.JSONObject;

import utils.APIurls;
import utils.CommonMethods;
import utils.StatusBarColor;
import utils.WebHandler;
import utils.YourPreference;

public class DailyBasicEntryActivity extends AppCompatActivity {
    private EditText et_details_entry, et_objective, et_place_name;
    private TextView tv_from_date_period_of_visit;
    /**
     * Holds the date as formatted by getStdDate for display; submission reads the label text
     * rather than this field.
     */
    private String ActivityDate;

    private ImageView  iv_from_date;

    // Make a new Calender to get the Current Date and Time
    private Calendar cal, myCalendar, toCalender;

    private SwitchDateTimeDialogFragment dateTimeTrevelling;
    private static final String TAG_DATETIME_FRAGMENT = "TAG_DATETIME_FRAGMENT";
    private static int fromYear, fromMonth, fromDaysMonth, toYear, toMonth, toDaysMonth;
    private DatePickerDialog.OnDateSetListener date;


    private DatePickerDialog.OnDateSetListener toDate;

    private Button btn_add_ta_claim, btn_upload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_basic_entry);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarColor.setStatusBarColor(DailyBasicEntryActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle("Daily Entry");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DailyBasicEntryActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        // Views and listeners must be bound after setContentView, or findViewById would return
        // null.
        intilisedId();
    }

    private void intilisedId() {
        iv_from_date = findViewById(R.id.iv_from_date);

        et_place_name = findViewById(R.id.et_place_name);
        et_objective = findViewById(R.id.et_objective);
        et_details_entry = findViewById(R.id.et_details_entry);
        tv_from_date_period_of_visit = findViewById(R.id.tv_from_date_period_of_visit);

        findViewById(R.id.btn_add_ta_claim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation runs first so no dialog or network check happens while a field is
                // empty.
                if (isValidate()) {
                    if(CommonMethods.isOnline(DailyBasicEntryActivity.this)) {
                        showAlertDailog();
                    }
                    else {
                        new CommonMethods(DailyBasicEntryActivity.this).showMessageDialog("Internet Not Available ",null);
                    }
                }
            }


        });


        // All three calendars start at the current moment; only myCalendar is read afterwards, as
        // the picker's starting date.
        cal = Calendar.getInstance();
        myCalendar = Calendar.getInstance();
        toCalender = Calendar.getInstance();

        // Stores the picked date and shows it only if it passes the date check
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // myCalendar is updated even when the date is later rejected, so the next picker
                // opens on the rejected date.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // DatePicker months are zero-based, hence the +1; for example dayOfMonth 5 and
                // monthOfYear 2 give "5/3/" followed by the year, with no zero padding.
                String finalCompltedDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                fromDaysMonth = dayOfMonth;
                fromMonth = monthOfYear;
                fromYear = year;
                boolean comp = new CommonMethods(DailyBasicEntryActivity.this).dateCompare(finalCompltedDate);
                // Only a date accepted by dateCompare reaches the label; otherwise the label keeps
                // its earlier text, which may still be empty and will fail validation.
                if (comp) {
                    ActivityDate = new CommonMethods(DailyBasicEntryActivity.this).getStdDate(finalCompltedDate);
                    tv_from_date_period_of_visit.setText(ActivityDate);
                } else {
                    Toast.makeText(DailyBasicEntryActivity.this, "Please Select Day After Today", Toast.LENGTH_SHORT).show();
                }

            }
        };

        iv_from_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCalenderView_from_date();
            }

        });


    }


    private void onCalenderView_from_date() {
        // The year, month and day fields are read from myCalendar, so the picker opens on today at
        // first and on the last picked date after that.
        new DatePickerDialog(this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();


    }

    private void showAlertDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DailyBasicEntryActivity.this);
        builder.setMessage("Please Review all the details.when you press OK then given data is finally submitted. Do Cancel for change details.");
        builder.setCancelable(true);
        builder.setPositiveButton("Submit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // All values are trimmed here, but the same fields were checked untrimmed
                        // in isValidate.
                        String date=tv_from_date_period_of_visit.getText().toString().trim();
                        String place=et_place_name.getText().toString().trim();
                        String objective=et_objective.getText().toString().trim();
                        String details=et_details_entry.getText().toString().trim();

                        // An AsyncTask can execute only once, so each confirmed submit builds a
                        // new instance. The constructor fields carry the data, and no varargs are
                        // passed.
                        new UploadToServer(date,place,objective,details).execute();
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks run in form order and stop at the first empty field, which gets a toast and, for edit
     * texts, an inline error. A value of only spaces has non-zero length and passes.
     */
    private boolean isValidate() {
        boolean flag = false;

        if (tv_from_date_period_of_visit.getText().toString().length() == 0) {
            Toast.makeText(DailyBasicEntryActivity.this, "Plz Date of Visit ", Toast.LENGTH_LONG).show();
        } else if (et_place_name.getText().toString().length() == 0) {
            Toast.makeText(DailyBasicEntryActivity.this, "Plz Enter Place of Visit ", Toast.LENGTH_LONG).show();
            et_place_name.setError("Plz Enter Place of Visit");
        } else if (et_objective.getText().toString().length() == 0) {
            Toast.makeText(DailyBasicEntryActivity.this, "Plz Enter Objective", Toast.LENGTH_LONG).show();
            et_objective.setError("Plz Enter Objective");
        } else if (et_details_entry.getText().toString().length() == 0) {
            Toast.makeText(DailyBasicEntryActivity.this, "Plz Enter Details of Visit Area", Toast.LENGTH_LONG).show();
            et_details_entry.setError("Plz Enter Details of Visit Area");
        } else flag = true;
        return flag;
    }

    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; MainActivity is started explicitly so
        // that it becomes the screen shown.
        super.onBackPressed();
        startActivity(new Intent(DailyBasicEntryActivity.this, MainActivity.class));
        finish();
    }

    private class UploadToServer extends AsyncTask<String, Void, String> {

        private JSONObject jsonObject;
        /**
         * Not cancelable, so the user cannot leave the blocking dialog until onPostExecute
         * dismisses it.
         */
        private ProgressDialog pDialog;
        /**
         * Starts empty; if the call throws before assignment, doInBackground returns null instead.
         */
        private String response = "";
        private String date,objective,placeOfVisit,details;

        public UploadToServer(String date, String placeOfVisit, String objective, String details) {
            this.date=date;
            this.placeOfVisit=placeOfVisit;
            this.objective=objective;
            this.details=details;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(DailyBasicEntryActivity.this);
            pDialog.setMessage("Saving ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            // The user id is read from stored preferences under "UserId" and sent with each entry.
            YourPreference yourPreference = YourPreference.getInstance(DailyBasicEntryActivity.this);

            try {
                jsonObject = new JSONObject();

                jsonObject.put("api", APIurls.api);
                jsonObject.put("version",CommonMethods.getVersion(DailyBasicEntryActivity.this));
                jsonObject.put("userId", yourPreference.getData("UserId"));
                jsonObject.put("dateofVisit", date);
                jsonObject.put("objective", objective);
                jsonObject.put("placeofVisit", placeOfVisit);
                jsonObject.put("briefDetails", details);

                // The strings from the form are sent exactly as read, including the date in
                // whatever shape getStdDate produced.
                response = WebHandler.callByPost(jsonObject.toString(), APIurls.dailyVisitEntry);
            } catch (Exception e) {
                e.getMessage();
                e.getStackTrace();
                return null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so the progress dialog closes on every path, including
            // parse failures.
            pDialog.dismiss();

            if (s != null && !s.equalsIgnoreCase("")) {
                try {
                    jsonObject = new JSONObject(s);
                    // getString throws when a key is missing, so a reply without StatusCode or
                    // Message ends in the catch block and shows "Failed to Connect".
                    String status = jsonObject.getString("StatusCode");
                    String Message = jsonObject.getString("Message");

                    // The status is compared as a string without regard to case; any other code
                    // shows the server's message and keeps the form for correction.
                    if (status.equalsIgnoreCase("200")) {
                        new CommonMethods(DailyBasicEntryActivity.this).showMessageDialog(Message, null);
                        et_details_entry.setText("");
                        et_objective.setText("");
                        et_place_name.setText("");
                        // Clearing the date label means the next entry must pick a date again,
                        // although myCalendar still holds the last one.
                        tv_from_date_period_of_visit.setText("");
                    } else {
                        new CommonMethods(DailyBasicEntryActivity.this).showMessageDialog(Message, null);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    new CommonMethods(DailyBasicEntryActivity.this).showMessageDialog("Failed to Connect", null);
                }

            } else {
                // Reached for a null or empty response, whether the exception came from the JSON
                // building or from the network call.
                new CommonMethods(DailyBasicEntryActivity.this).showMessageDialog("Failed to Connect", null);
            }


        }
    }
}
