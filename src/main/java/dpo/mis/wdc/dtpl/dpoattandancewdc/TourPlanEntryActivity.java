/*
 * Builds an in-memory list of tour plan entries, each a date after today plus a place and purpose,
 * shows it in a ListView, and uploads the whole list in one POST. The add button checks the fields
 * and rejects a date already in the list, and the date picker accepts only days after today.
 * UploadTourList sends the list with the userId that getUserDetails loads in onCreate. It then
 * removes each entry whose date the server reports as inserted and tells the user when dates were
 * rejected. tourList is the shared state among the add handler, the adapter and the upload task.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter.TourPlanAdapter;
import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.TourListEntity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.APIurls;
import utils.CommonMethods;
import utils.WebHandler;
import utils.YourPreference;

public class TourPlanEntryActivity extends AppCompatActivity {

    private TextView textView;
    private ListView tour_list_view;
    /**
     * Holds entries only in memory. It grows through the add button and shrinks only when the
     * server confirms a date, and it is not saved when the activity finishes.
     */
    private ArrayList<TourListEntity> tourList = new ArrayList<>();

    private TextView et_place_name, tv_cal_last_rec_date, et_purpose_name, et_remark;

    private String userId;
    private Calendar myCalendar;
    private DatePickerDialog.OnDateSetListener date;
    /**
     * Rebuilt from each upload reply. A non-empty failedDateList triggers the rejected-dates
     * message.
     */
    private ArrayList<String> failedDateList, successDateList;
    private Button btn_add, btn_upload;
    private ImageView iv_cal_last_rec_date;
    private View include_view_tour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_plan_entry);
        intilisedId();
        getUserDetails();
    }

    private void intilisedId() {
        iv_cal_last_rec_date = findViewById(R.id.iv_cal_last_rec_date);
        tour_list_view = findViewById(R.id.tour_list_view);
        et_place_name = findViewById(R.id.et_place_name);
        tv_cal_last_rec_date = findViewById(R.id.tv_cal_last_rec_date);
        et_purpose_name = findViewById(R.id.et_purpose_name);
        et_remark = findViewById(R.id.et_remark);
        btn_add = findViewById(R.id.btn_add);
        btn_upload = findViewById(R.id.btn_upload);
        include_view_tour = findViewById(R.id.include_view_tour);
        // Hidden until the first entry is added, and setListToAdapter shows it.
        include_view_tour.setVisibility(View.GONE);
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Upload needs at least one entry and a connection. Otherwise a toast explains why
                // nothing was sent.
                if (tourList.size() > 0) {
                    if (CommonMethods.isOnline(TourPlanEntryActivity.this)) {
                        new UploadTourList().execute();
                    } else {
                        CommonMethods.showToast(TourPlanEntryActivity.this, "Internet Not Available");
                    }
                } else {
                    CommonMethods.showToast(TourPlanEntryActivity.this, "Add tour plan first");
                }
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidate()) {
                    String last_rec_date = tv_cal_last_rec_date.getText().toString().trim();
                    String place_name = et_place_name.getText().toString().trim();
                    String purpose_name = et_purpose_name.getText().toString().trim();
                    String remark = et_remark.getText().toString().trim();

                    // Dates come from the picker in one fixed format, so a plain string match
                    // finds a repeat. For example, adding the same day twice shows the "Already
                    // Added Date" toast and leaves the list unchanged.
                    boolean status = checkDateInList(last_rec_date);
                    if (!status) {
                        tourList.add(new TourListEntity(last_rec_date, place_name, purpose_name));
                        tv_cal_last_rec_date.setText("");
                        et_place_name.setText("");
                        et_purpose_name.setText("");
                        Toast.makeText(TourPlanEntryActivity.this, "Successfully Added of Date", Toast.LENGTH_SHORT).show();
                        setListToAdapter(tourList);
                        hideKeyboard();
                    } else {
                        Toast.makeText(TourPlanEntryActivity.this, "Already Added Date :   " + last_rec_date, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        iv_cal_last_rec_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCalenderView_posahar_date();
            }
        });

        // Starts at today and then keeps the last picked day, so the dialog reopens on it.
        myCalendar = Calendar.getInstance();

        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int day) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                // DatePicker months start at 0, hence the +1. Picking day 5 with month 2 gives
                // "5/3/" followed by the year, with no zero padding.
                String myFormat = day + "/" + (month + 1) + "/" + year;
                // Only a day after today is written to the field. A rejected pick leaves the field
                // as it was, although myCalendar has already moved to that day.
                boolean isDateAfterToday = new CommonMethods(TourPlanEntryActivity.this).dateCompareAfter(myFormat);
                if (isDateAfterToday) {
                    String stdDate = new CommonMethods(TourPlanEntryActivity.this).getStdDate(myFormat);
                    tv_cal_last_rec_date.setText(stdDate);
                } else {
                    Toast.makeText(TourPlanEntryActivity.this, "Please Select Day After Today", Toast.LENGTH_SHORT).show();
                }

            }
        };
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Scans the list in order and stops at the first match. An empty list returns false.
     */
    private boolean checkDateInList(String date_in) {
        boolean status = false;
        if (tourList != null && tourList.size() > 0) {
            for (TourListEntity listEntity : tourList) {
                String date = listEntity.getDate();
                if (date_in.equalsIgnoreCase(date)) {
                    status = true;
                    break;
                }
            }
        }
        return status;
    }

    /**
     * Builds a new adapter over the same list instance on each call, and makes the list and its
     * include visible.
     */
    private void setListToAdapter(ArrayList<TourListEntity> tourList) {
        TourPlanAdapter tourPlanAdapter = new TourPlanAdapter(TourPlanEntryActivity.this, tourList);
        tour_list_view.setAdapter(tourPlanAdapter);
        tourPlanAdapter.notifyDataSetChanged();
        tour_list_view.setVisibility(View.VISIBLE);
        include_view_tour.setVisibility(View.VISIBLE);
    }

    private void onCalenderView_posahar_date() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(TourPlanEntryActivity.this,
                date,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Checks date, place and purpose in that order and reports only the first empty one. The date
     * can only be filled through the picker.
     */
    private boolean isValidate() {

        boolean status = false;
        int last_rec_date_len = tv_cal_last_rec_date.getText().toString().trim().length();
        int place_name_len = et_place_name.getText().toString().trim().length();
        int purpose_name_len = et_purpose_name.getText().toString().trim().length();
        if (last_rec_date_len == 0) {
            Toast.makeText(TourPlanEntryActivity.this, "Please Select date of Tour Plan", Toast.LENGTH_SHORT).show();
        } else if (place_name_len == 0) {
            et_place_name.setError("Please Add Place");
            Toast.makeText(TourPlanEntryActivity.this, "Please Add Place", Toast.LENGTH_SHORT).show();
        } else if (purpose_name_len == 0) {
            et_purpose_name.setError("Please Add Purpose");
            Toast.makeText(TourPlanEntryActivity.this, "Please Add Purpose", Toast.LENGTH_SHORT).show();
        } else {
            status = true;
        }

        return status;
    }

    /**
     * Shows a non-cancelable progress dialog while the POST runs, and onPostExecute reads the
     * server's split of accepted and rejected dates.
     */
    private class UploadTourList extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;
        private String response;
        private JSONObject jsonObject;
        private JSONArray jsonArray;
        private String StatusCode = "", Message = "";
        private String SucessInsertedDate = "", failedInsertedDate = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TourPlanEntryActivity.this);
            pDialog.setMessage("Submitting Tour Details...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                jsonArray = new JSONArray();
                // Builds the body {"api":..., "userId":..., "toulist":[{"date","place","purpose"},
                // ...]} from every entry currently in tourList.
                for (TourListEntity entity : tourList) {
                    jsonObject = new JSONObject();
                    jsonObject.put("date", entity.date);
                    jsonObject.put("place", entity.place);
                    jsonObject.put("purpose", entity.purpose);
                    jsonArray.put(jsonObject);
                }
                jsonObject = new JSONObject();
                jsonObject.put("api", APIurls.api);
                jsonObject.put("userId", userId);
                jsonObject.put("toulist", jsonArray);

                response = WebHandler.callByPost(jsonObject.toString(), APIurls.addTourPlan);
            } catch (Exception e) {
                e.getMessage();
                // An exception returns "", which onPostExecute handles the same way as no reply: a
                // "Failed to connect" toast and dialog.
                return "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            if (s != null && !s.equalsIgnoreCase("")) {
                Log.d("status code", s);
                try {
                    // The four keys are read in order, and a missing key stops the reading there.
                    // Fields not reached keep their earlier values, starting as "". An empty
                    // StatusCode then falls through to the "Failed to connect" branch.
                    jsonObject = new JSONObject(s);
                    StatusCode = jsonObject.getString("StatusCode");
                    Message = jsonObject.getString("Message");
                    SucessInsertedDate = jsonObject.getString("SucessInsertedDate");
                    failedInsertedDate = jsonObject.getString("failedInsertedDate");
                } catch (Exception e) {
                    e.getMessage();
                }
                if (StatusCode != null && !StatusCode.equalsIgnoreCase("")) {
                    if (StatusCode.equalsIgnoreCase("200")) {
                        try {
                            failedDateList = new ArrayList<>();
                            // optString gives "" for an element without dateRes instead of
                            // throwing.
                            jsonArray = new JSONArray(failedInsertedDate);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject object = (JSONObject) jsonArray.get(j);
                                String failedDate = object.optString("dateRes");
                                failedDateList.add(failedDate);
                            }

                            successDateList = new ArrayList<>();
                            // Each date the server reports as inserted removes the matching entry
                            // from tourList, and the ListView is redrawn at once.
                            jsonArray = new JSONArray(SucessInsertedDate);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject object = (JSONObject) jsonArray.get(j);
                                String successDate = object.getString("dateRes");
                                successDateList.add(successDate);
                                for (int k = 0; k < tourList.size(); k++) {
                                    String date = tourList.get(k).getDate();
                                    if (date.equalsIgnoreCase(successDate)) {
                                        tourList.remove(k);
                                        setListToAdapter(tourList);
                                    }
                                }
                            }
                            // Entries for rejected dates stay in the list, and both a toast and a
                            // dialog tell the user.
                            if (failedDateList.size() > 0) {
                                CommonMethods.showToast(TourPlanEntryActivity.this, "Already Exited Date of Tour Plan are present in list");
                                new CommonMethods(TourPlanEntryActivity.this).showMessageDialog("Already Exited Date of Tour Plan are present in list", null);
                            }

                        } catch (Exception e) {
                            // Any parse failure here, such as a SucessInsertedDate that is not a
                            // JSON array, shows the server's Message in a dialog.
                            e.getMessage();
                            new CommonMethods(TourPlanEntryActivity.this).showMessageDialog(Message, null);
                        }
                    } else {
                        CommonMethods.showToast(TourPlanEntryActivity.this, Message);
                        new CommonMethods(TourPlanEntryActivity.this).showMessageDialog(Message, null);
                    }
                } else {
                    CommonMethods.showToast(TourPlanEntryActivity.this, "Failed to Connect. ");
                    new CommonMethods(TourPlanEntryActivity.this).showMessageDialog("Failed to connect", null);
                }
            } else {
                CommonMethods.showToast(TourPlanEntryActivity.this, "Failed to Connect. ");
                new CommonMethods(TourPlanEntryActivity.this).showMessageDialog("Failed to connect", null);
            }

        }
    }

    /**
     * Reads the "UserId" preference once in onCreate, and it is sent with every upload.
     */
    public void getUserDetails() {

        YourPreference yourPreference = YourPreference.getInstance(TourPlanEntryActivity.this);
        userId = yourPreference.getData("UserId");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and MainActivity is then started explicitly.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
