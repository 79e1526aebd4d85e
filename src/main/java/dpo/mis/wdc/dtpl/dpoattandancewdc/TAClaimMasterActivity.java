/*
 * Collects expense entries for a travel-allowance claim and hands them to the preview screen. On
 * creation the views and listeners are wired, then a background task loads allowance and transport
 * names from local database tables into two spinners, each led by a "select" entry. The chosen
 * allowance decides which input form is shown: names containing "Travel" show the travel form,
 * others the daily form. The add button builds a TransportModel or LodingDailyModel from the
 * visible fields and any captured bill photo, appends it to a static list on
 * PerviewTAClaimActivity, and clears the inputs. Static date parts set by the period pickers are
 * reused as defaults for the date-time dialog, and dateTimeGetter tells that dialog which field to
 * fill.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.florent37.singledateandtimepicker.dialog.DoubleDateAndTimePickerDialog;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;

import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.LodingDailyModel;
import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.TransportModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import utils.CommonMethods;
import utils.DatabaseDPM;
import utils.PermissionUtils;
import utils.ScalingUtilities;
import utils.StatusBarColor;
import utils.YourPreference;

/**
 * Screen state lives in instance fields, apart from allowanceName and the period date parts, which
 * are static and so outlive any one instance of this screen.
 */
public class TAClaimMasterActivity extends AppCompatActivity {

    /**
     * Looked up in the fragment manager so that a dialog left from a recreated screen is reused
     * rather than a second one being created.
     */
    private static final String TAG_DATETIME_FRAGMENT = "TAG_DATETIME_FRAGMENT";
    private ImageView iv_from_date, iv_to_date, iv_one;
    private ArrayList<String> allowanceList, mode_of_travell;
    /**
     * Set by the allowance spinner and read after a photo returns, so the matching form can be
     * made visible again; being static, it keeps the last selection across instances.
     */
    private static String allowanceName;
    private Calendar cal;
    /**
     * Parts of the chosen from-date, with the month zero-based as DatePicker delivers it; a day of
     * 0 means no from-date was picked, and onDepa then falls back to the first day of the current
     * month.
     */
    private static int fromDaysMonth, fromMonth, fromYear;
    /**
     * Parts of the chosen to-date, read the same way by onArrival and the arrival icon listener.
     */
    private static int toDaysMonth, toMonth, toYear;
    private Spinner sp_allowance_name, sp_transport;
    private Button btn_upload, btn_add_ta_claim;
    private DatePickerDialog.OnDateSetListener date, toDate;
    private Calendar myCalendar, toCalender;
    private TextView tv_from_date_period_of_visit, tv_to_date_value_period_of_visit, tv_entered_date_dept, tv_entered_time_arrival;
    private View include_ta_claim, include_ta_claim_daily;
    private EditText et_place_name, et_amount_daily, et_amount_rate, et_distance_travelling, et_from_travelling, et_to_travelling, et_amount_travelling, et_no_of_days;


    private SwitchDateTimeDialogFragment dateTimeTrevelling;
    /**
     * Either "dept" or "arrival" once a picker is opened; the starting value matches neither
     * branch, so the dialog writes no field until onDepa or onArrival sets it.
     */
    private String dateTimeGetter = "travelling";
    private ImageView iv_selected_date_arrival, iv_selected_date_dep;

    private static final int PERMISSION_ALL = 200;
    /**
     * onActivityResult passes results to EasyImage only while this equals "200"; it is set to that
     * value before the camera opens.
     */
    private String filename = "", resultResponse = "200";
    /**
     * Filled in onCamera just before getAllpermisiion passes it to the permission request.
     */
    private String[] totalPermission;
    private ProgressDialog pDialog;
    /**
     * imageUri holds the bill photo attached to the next added entry and is reset to null after
     * each add; transportName keeps the last transport spinner choice.
     */
    private String imageUri, transportName;


    private ViewStub stub;

    /**
     * The system back and the toolbar's up arrow both start MainActivity and finish this screen,
     * so they lead to the same place.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(TAClaimMasterActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taclaim);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarColor.setStatusBarColor(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle("T.A Claim");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TAClaimMasterActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Views must be found before the loading task starts, because its onPostExecute sets
        // adapters on the two spinners.
        intilisedID();
        addListToAllwance();
    }

    /**
     * @intilisedCalender
     * For Initialised Date Picker
     */
    private void intilisedCalender() {

        // Initialize
        dateTimeTrevelling = (SwitchDateTimeDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_DATETIME_FRAGMENT);
        // A null result means no dialog survived from an earlier instance, so a new one is built
        // with the label, ok, cancel and clear texts.
        if (dateTimeTrevelling == null) {
            dateTimeTrevelling = SwitchDateTimeDialogFragment.newInstance(
                    getString(R.string.label_datetime_dialog),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel),
                    getString(R.string.clean) // Optional
            );
        }
        // Pattern gives an unpadded day, short month name, year and 12-hour time with AM/PM;
        // mFormatter uses the same pattern, so both pickers produce text of one shape.
        final SimpleDateFormat myDateFormat = new SimpleDateFormat("d MMM yyyy hh:mm a", java.util.Locale.getDefault());
        dateTimeTrevelling.set24HoursMode(false);
        // The lower bound is fixed at the start of 2018.
        dateTimeTrevelling.setMinimumDateTime(new GregorianCalendar(2018, Calendar.JANUARY, 1).getTime());
        // The upper bound is today's date from cal with the time left at 00:00, since only year,
        // month and day are passed.
        dateTimeTrevelling.setMaximumDateTime(new GregorianCalendar(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)), cal.get(Calendar.DAY_OF_MONTH)).getTime());
        try {
            // The library can reject a month-and-day format by throwing; the error is only logged
            // and the dialog keeps its own format.
            dateTimeTrevelling.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("MMMM dd", java.util.Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
            Log.e("Date Time Error", e.getMessage());
        }
        // All three buttons restore the picker icons; the positive and neutral ones also write to
        // the field that dateTimeGetter names.
        dateTimeTrevelling.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonWithNeutralClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                // Date is get on positive button click
                if (dateTimeGetter.equalsIgnoreCase("dept")) {
                    iv_selected_date_dep.setVisibility(View.VISIBLE);
                    tv_entered_date_dept.setText(myDateFormat.format(date));
                } else if (dateTimeGetter.equalsIgnoreCase("arrival")) {
                    iv_selected_date_arrival.setVisibility(View.VISIBLE);
                    tv_entered_time_arrival.setText(myDateFormat.format(date));
                }


            }

            @Override
            public void onNegativeButtonClick(Date date) {
                iv_selected_date_dep.setVisibility(View.VISIBLE);
                iv_selected_date_arrival.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNeutralButtonClick(Date date) {
                // Clears the currently edited date
                iv_selected_date_dep.setVisibility(View.VISIBLE);
                iv_selected_date_arrival.setVisibility(View.VISIBLE);
                // Clears just the field currently being edited, leaving the other date in place.
                if (dateTimeGetter.equalsIgnoreCase("dept")) {
                    tv_entered_date_dept.setText("");
                } else if (dateTimeGetter.equalsIgnoreCase("arrival")) {
                    tv_entered_time_arrival.setText("");

                }
            }

        });

    }

    private void addTransportList() {
        // mode_of_travell is built by the loading task, so this runs only from its onPostExecute.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(TAClaimMasterActivity.this, android.R.layout.simple_spinner_dropdown_item, mode_of_travell);
        adapter.notifyDataSetChanged();
        sp_transport.setAdapter(adapter);
    }


    private void addListToAllwance() {
        // Loading runs off the main thread; the spinners have no adapter and no items until the
        // task's onPostExecute runs.
        new FatchDateFromDB().execute();
    }

    /**
     * @intilisedID
     * For Init xml id's and click listner
     */
    private void intilisedID() {

        sp_transport = findViewById(R.id.sp_transport);
        sp_allowance_name = findViewById(R.id.sp_allowance_list);
        iv_from_date = findViewById(R.id.iv_from_date);
        iv_to_date = findViewById(R.id.iv_to_date);
        iv_one = findViewById(R.id.iv_one);
        btn_upload = findViewById(R.id.btn_upload);
        btn_add_ta_claim = findViewById(R.id.btn_add_ta_claim);
        et_place_name = findViewById(R.id.et_place_name);
        et_amount_daily = findViewById(R.id.et_amount_daily);
        et_amount_rate = findViewById(R.id.et_amount_rate);
        et_distance_travelling = findViewById(R.id.et_distance_travelling);
        et_from_travelling = findViewById(R.id.et_from_travelling);
        et_to_travelling = findViewById(R.id.et_to_travelling);
        et_amount_travelling = findViewById(R.id.et_amount_travelling);
        include_ta_claim = findViewById(R.id.include_ta_claim);
        include_ta_claim_daily = findViewById(R.id.include_ta_claim_daily);

        tv_from_date_period_of_visit = findViewById(R.id.tv_from_date_period_of_visit);
        tv_to_date_value_period_of_visit = findViewById(R.id.tv_to_date_value_period_of_visit);

        tv_entered_date_dept = findViewById(R.id.tv_entered_date_dept);
        tv_entered_time_arrival = findViewById(R.id.tv_entered_time_arrival);
        iv_selected_date_arrival = findViewById(R.id.iv_selected_date_arrival);
        iv_selected_date_dep = findViewById(R.id.iv_selected_date_dep);


        // Refills the header when returning from the preview screen with a non-empty saved place;
        // otherwise the fields keep their layout defaults.
        if (PerviewTAClaimActivity.placeofvisit != null && !PerviewTAClaimActivity.placeofvisit.equalsIgnoreCase("")) {
            et_place_name.setText(PerviewTAClaimActivity.placeofvisit);
            tv_from_date_period_of_visit.setText(PerviewTAClaimActivity.periodofvisitFrom);
            tv_to_date_value_period_of_visit.setText(PerviewTAClaimActivity.periodofvisitTo);
        }
        // cal keeps the moment this screen was set up and supplies today's date for the dialog's
        // upper bound and the fallback defaults.
        cal = Calendar.getInstance();
        myCalendar = Calendar.getInstance();
        toCalender = Calendar.getInstance();

        // Must follow the creation of cal, because the dialog's maximum date is read from it.
        intilisedCalender();

        // Stores the pick in myCalendar so the dialog reopens on it, and saves its parts in the
        // static fields before validation, so those parts change even when the text is refused.
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Builds d/M/yyyy without padding, adding 1 because DatePicker months are
                // zero-based: day 7 with month index 2 gives "7/3/" followed by the year.
                String myFormat = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                fromDaysMonth = dayOfMonth;
                fromMonth = monthOfYear;
                fromYear = year;
                CommonMethods commonMethods = new CommonMethods(TAClaimMasterActivity.this);
                boolean dateStatus = commonMethods.dateCompare(myFormat);
                // Only when CommonMethods.dateCompare accepts the date is the standardised text
                // shown; otherwise a toast appears and the earlier text stays.
                if (dateStatus) {
                    String stdDate = commonMethods.getStdDate(myFormat);
                    tv_from_date_period_of_visit.setText(stdDate);
                } else {
                    Toast.makeText(TAClaimMasterActivity.this, "Please Select Day After Today", Toast.LENGTH_SHORT).show();
                }
            }

        };

        // Mirrors the from-date listener for the to-date, using toCalender and the to fields.
        toDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                toCalender.set(Calendar.YEAR, year);
                toCalender.set(Calendar.MONTH, monthOfYear);
                toCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                toDaysMonth = dayOfMonth;
                toMonth = monthOfYear;
                toYear = year;
                CommonMethods commonMethods = new CommonMethods(TAClaimMasterActivity.this);
                boolean dateStatus = commonMethods.dateCompare(myFormat);
                if (dateStatus) {
                    String stdDate = commonMethods.getStdDate(myFormat);
                    tv_to_date_value_period_of_visit.setText(stdDate);
                } else {
                    Toast.makeText(TAClaimMasterActivity.this, "Please Select Day After Today", Toast.LENGTH_SHORT).show();
                }
            }

        };

        // Also fires for the first item once the adapter is set, which hides both forms while
        // "select" is shown.
        sp_allowance_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                allowanceName = adapterView.getItemAtPosition(i).toString();
                if (allowanceName.equalsIgnoreCase(getString(R.string.select))) {
                    include_ta_claim_daily.setVisibility(View.GONE);
                    include_ta_claim.setVisibility(View.GONE);
                } else if (allowanceName.contains("Travel")) {
                    include_ta_claim_daily.setVisibility(View.GONE);
                    include_ta_claim.setVisibility(View.VISIBLE);
                } else {
                    include_ta_claim_daily.setVisibility(View.VISIBLE);
                    include_ta_claim.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp_transport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                transportName = parent.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        iv_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCalenderView_from_date();

            }
        });
        iv_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCalenderView_to_date();
            }
        });

        // Opens a two-tab depart/return picker; both fields are written only when two dates come
        // back, the first to departure and the second to arrival, formatted with mFormatter.
        iv_selected_date_dep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DoubleDateAndTimePickerDialog.Builder(TAClaimMasterActivity.this)
                        .title("Double")
                        .tab0Text("Depart")
                        .tab1Text("Return")
                        .listener(new DoubleDateAndTimePickerDialog.Listener() {
                            @Override
                            public void onDateSelected(List<Date> dates) {
                                Log.d("list size", "" + dates.size());
                                if (dates.size() > 1) {
                                    tv_entered_date_dept.setText(mFormatter.format(dates.get(0)));
                                    tv_entered_time_arrival.setText(mFormatter.format(dates.get(1)));
                                }
                            }
                        }).display();
            }
        });

        // Same steps as onArrival, except the icon hides itself first; the dialog's buttons make
        // it visible again.
        iv_selected_date_arrival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_selected_date_arrival.setVisibility(View.GONE);
                try {
                    dateTimeGetter = "arrival";
                    dateTimeTrevelling.startAtCalendarView();
                    // The default is the picked to-date at 15:20, or the first day of the current
                    // month at 15:20 when no to-date was picked.
                    if (toDaysMonth != 0) {
                        dateTimeTrevelling.setDefaultDateTime(new GregorianCalendar(toYear, toMonth, toDaysMonth, 15, 20).getTime());
                    } else {
                        dateTimeTrevelling.setDefaultDateTime(new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 15, 20).getTime());
                    }
                    dateTimeTrevelling.show(getSupportFragmentManager(), TAG_DATETIME_FRAGMENT);
                } catch (Exception e) {
                    e.getCause();
                    e.getStackTrace();
                }
            }
        });

        // The preview opens only when at least one entry exists in either static list; the header
        // text is copied just before, so the preview sees the latest values.
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the preview screen with the collected expenses

                if (PerviewTAClaimActivity.transportList.size() > 0 || PerviewTAClaimActivity.lodingDailyList.size() > 0) {
                    PerviewTAClaimActivity.placeofvisit = et_place_name.getText().toString().trim();
                    PerviewTAClaimActivity.periodofvisitFrom = tv_from_date_period_of_visit.getText().toString().trim();
                    PerviewTAClaimActivity.periodofvisitTo = tv_to_date_value_period_of_visit.getText().toString().trim();
                    startActivity(new Intent(TAClaimMasterActivity.this, PerviewTAClaimActivity.class));
                } else {
                    Toast.makeText(TAClaimMasterActivity.this, "Add Expense First", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btn_add_ta_claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Chooses the entry type with the same "Travel" substring test that chose the
                // visible form.
                if ((sp_allowance_name.getSelectedItem().toString()).contains("Travel")) {

                    String deptDate = tv_entered_date_dept.getText().toString().trim();
                    String arrivalDate = tv_entered_time_arrival.getText().toString().trim();
                    String mode_of_travell = sp_transport.getSelectedItem().toString().trim();
                    // The transport id is looked up by the chosen name and can be null or empty
                    // when no row matches or the lookup fails.
                    String transport_id = getTransportIdFromSpinner(mode_of_travell);
                    String travell_from = et_from_travelling.getText().toString().trim();
                    String travell_to = et_to_travelling.getText().toString().trim();
                    String travell_amount = et_amount_travelling.getText().toString().trim();
                    String travell_distance = et_distance_travelling.getText().toString().trim();

                    // The entry is appended to the list held statically by the preview class;
                    // imageUri is null when no photo was taken for it.
                    PerviewTAClaimActivity.transportList.add(new TransportModel(deptDate, arrivalDate, mode_of_travell, transport_id, travell_from, travell_to, travell_amount, imageUri, travell_distance));
                    // Clears the travel inputs and the photo so the next entry starts blank; the
                    // transport spinner, place and visit period keep their values.
                    tv_entered_date_dept.setText("");
                    tv_entered_time_arrival.setText("");
                    et_from_travelling.setText("");
                    et_to_travelling.setText("");
                    et_distance_travelling.setText("");
                    et_amount_travelling.setText("");
                    iv_one.setImageURI(null);
                    imageUri = null;


                } else {

                    String deptDate = tv_entered_date_dept.getText().toString().trim();
                    String arrivalDate = tv_entered_time_arrival.getText().toString().trim();
                    String load_daily_amount = et_amount_daily.getText().toString().trim();
                    String load_daily_rate = et_amount_rate.getText().toString().trim();
                    // The day count comes from CommonMethods using the two date texts in the
                    // picker format shown above.
                    String load_daily_days = new CommonMethods(TAClaimMasterActivity.this).getTotalDays(deptDate, arrivalDate);
                    // The selected allowance name is stored as the entry's type, so one daily form
                    // covers every allowance other than travel.
                    PerviewTAClaimActivity.lodingDailyList.add(new LodingDailyModel(deptDate, arrivalDate, load_daily_days, sp_allowance_name.getSelectedItem().toString(), load_daily_amount, imageUri, load_daily_rate));
                    // Clears the daily inputs and the photo; the allowance spinner keeps its
                    // choice for further entries.
                    tv_entered_date_dept.setText("");
                    tv_entered_time_arrival.setText("");
                    et_amount_daily.setText("");
                    et_amount_rate.setText("");
                    iv_one.setImageURI(null);
                    imageUri = null;

                }
            }
        });

    }

    /**
     * @param view
     * @onArrival - Arrival Date Time Picker
     */
    public void onArrival(View view) {
        // Sets dateTimeGetter before showing the dialog, so its positive button writes the arrival
        // field; the default time follows the same to-date rule as the arrival icon.
        try {
            dateTimeGetter = "arrival";
            dateTimeTrevelling.startAtCalendarView();
            if (toDaysMonth != 0) {
                dateTimeTrevelling.setDefaultDateTime(new GregorianCalendar(toYear, toMonth, toDaysMonth, 15, 20).getTime());
            } else {
                dateTimeTrevelling.setDefaultDateTime(new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 15, 20).getTime());
            }
            dateTimeTrevelling.show(getSupportFragmentManager(), TAG_DATETIME_FRAGMENT);
        } catch (Exception e) {
            e.getCause();
            e.getStackTrace();
        }
    }

    /**
     * @param view
     * @onDepa - Departure Date Time Picker
     */
    public void onDepa(View view) {
        // Same as onArrival but targets the departure field and defaults to the picked from-date
        // at 15:20, or the first of the current month.
        try {
            dateTimeGetter = "dept";
            dateTimeTrevelling.startAtCalendarView();
            if (fromDaysMonth != 0) {
                dateTimeTrevelling.setDefaultDateTime(new GregorianCalendar(fromYear, fromMonth, fromDaysMonth, 15, 20).getTime());
            } else {
                dateTimeTrevelling.setDefaultDateTime(new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 15, 20).getTime());
            }
            dateTimeTrevelling.show(getSupportFragmentManager(), TAG_DATETIME_FRAGMENT);
        } catch (Exception e) {
            e.getCause();
            e.getStackTrace();
        }
    }

    /**
     * An instance field initialised during construction, so it is ready before any click listener
     * uses it; it takes the default locale implicitly, which the annotation silences in lint.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mFormatter = new SimpleDateFormat("d MMM yyyy hh:mm a");

    /**
     * Returns the id column of the cursor's current row for the given name, null when no row
     * matches, and an empty string if anything throws.
     */
    private String getTransportIdFromSpinner(String mode_of_travell) {

        try {
            String id = null;
            // Single quotes are doubled so the name stays inside the SQL literal
            Cursor transport_master = DatabaseDPM.getAllRows("transportMaster", "transportname = '" + mode_of_travell.replace("'", "''") + "'");
            if (transport_master != null && transport_master.getCount() > 0) {
                id = (transport_master.getString(transport_master.getColumnIndex("id")));
            }
            transport_master.close();
            return id;
        } catch (Exception ee) {
            ee.getLocalizedMessage();
            return "";
        }

    }

    /**
     * @onCalenderView_from_date
     * From Date Picker
     */
    private void onCalenderView_from_date() {
        // Opens at the last picked from-date, or at today when none was picked, because myCalendar
        // starts at the current time.
        new DatePickerDialog(TAClaimMasterActivity.this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * @onCalenderView_to_date
     * To Date Picker
     */
    private void onCalenderView_to_date() {
        // Opens at the last picked to-date, or at today, from toCalender.
        new DatePickerDialog(TAClaimMasterActivity.this, toDate, toCalender
                .get(Calendar.YEAR), toCalender.get(Calendar.MONTH),
                toCalender.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * addAllowaceList
     * Binds the allowance list to its spinner
     */
    public void addAllowaceList() {

        // allowanceList is built by the loading task, so this runs only from its onPostExecute.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(TAClaimMasterActivity.this, android.R.layout.simple_spinner_dropdown_item, allowanceList);
        adapter.notifyDataSetChanged();
        sp_allowance_name.setAdapter(adapter);
    }

    /**
     * @onCamera For Click Photo
     */
    public void onCamera(View view) {

        // The name is the logged-in user id, the current time in milliseconds and "bill", joined
        // by underscores.
        filename = getLoginUserId() + "_" + System.currentTimeMillis() + "_" + "bill";

        // The WDC folder under external storage is created if absent; decodeFiles writes
        // compressed photos to the same folder.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "WDC" + File.separator);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        int storagePermission = ContextCompat.checkSelfPermission(TAClaimMasterActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(TAClaimMasterActivity.this,
                Manifest.permission.CAMERA);
        // The camera opens only when both camera and write-storage permission are already granted;
        // otherwise permissions are requested.
        if ((storagePermission == PackageManager.PERMISSION_GRANTED) && (cameraPermission == PackageManager.PERMISSION_GRANTED)) {
            int cameraPermissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                int storagePermissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (storagePermissionCheck == PackageManager.PERMISSION_GRANTED) {

                    if (storagePermissionCheck == PackageManager.PERMISSION_GRANTED) {
                        resultResponse = "200";

                        // The request type 0 is passed to EasyImage; the photo comes back through
                        // onActivityResult.
                        EasyImage.openCamera(TAClaimMasterActivity.this, 0);

                    } else {
                        Nammu.askForPermission(TAClaimMasterActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                                    @Override
                                    public void permissionGranted() {
                                        resultResponse = "200";
                                        EasyImage.openCamera(TAClaimMasterActivity.this, 0);
                                    }

                                    @Override
                                    public void permissionRefused() {
                                    }
                                });

                    }

                } else {
                    Toast.makeText(this, "permission for camera", Toast.LENGTH_SHORT).show();

                }
            }

        } else {

            // Location, camera and both storage permissions are requested together, only on
            // Android 6.0 and later where runtime permissions exist; the camera is not opened
            // here, so a later tap re-checks and opens it.
            totalPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // permission checking
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getAllpermisiion();
            }
        }
    }

    /**
     * @getAllpermisiion
     * For Permission Request
     */
    private void getAllpermisiion() {
        // A request is sent when either camera or write-storage permission is missing, using the
        // array prepared by onCamera.
        boolean isCameraPermission = PermissionUtils.hasPermission(TAClaimMasterActivity.this, android.Manifest.permission.CAMERA);
        if (!isCameraPermission || !PermissionUtils.hasPermission(TAClaimMasterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, totalPermission, PERMISSION_ALL);
        }

    }

    /**
     * @return UserId of User Login
     */
    public String getLoginUserId() {
        // The id is read from stored preferences under the "UserId" key.
        return YourPreference.getInstance(this).getData("UserId");
    }


    /**
     * @param contentUri
     * @return image path
     * get real image path From image uri
     */
    private String getRealPathFromURI(String contentUri) {
        // A null cursor returns the URI's own path; otherwise the first row's image data column
        // gives the file path.
        Uri uri = Uri.parse(contentUri);
        Cursor cursor = getContentResolver().query(uri, null, null,
                null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    /**
     * @param photos
     * @onPhotosReturned
     * Return image uri after capture
     */
    private void onPhotosReturned(Uri photos) {
        // The view is cleared with null first so the same URI is loaded again rather than kept
        // from before, then the form matching the current allowance is shown again.
        imageUri = photos.toString();
        iv_one.setImageURI(null);
        iv_one.setVisibility(View.VISIBLE);
        iv_one.setImageURI(photos);

        if (TAClaimMasterActivity.allowanceName != null && !TAClaimMasterActivity.allowanceName.equalsIgnoreCase("")) {
            if (TAClaimMasterActivity.allowanceName.contains("Travel")) {
                include_ta_claim_daily.setVisibility(View.GONE);
                include_ta_claim.setVisibility(View.VISIBLE);
            } else {
                include_ta_claim_daily.setVisibility(View.VISIBLE);
                include_ta_claim.setVisibility(View.GONE);
            }
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to EasyImage only when resultResponse is "200", which onCamera sets
        // before opening the camera.
        if (resultResponse.equalsIgnoreCase("200")) {
            EasyImage.handleActivityResult(requestCode, resultCode, data, TAClaimMasterActivity.this, new DefaultCallback() {
                @Override
                public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                    Log.d("imageFile", imageFile.toString());
                    // decodeFiles returns the compressed copy's path, or the captured file's own
                    // path when compression fails; the result becomes the photo for the next
                    // entry.
                    String file_path = decodeFiles(imageFile.toString());
                    if (file_path != null) {
                        imageUri = file_path;
                        iv_one.setVisibility(View.VISIBLE);
                        iv_one.setImageURI(Uri.fromFile(new File(file_path)));
                        // Restores the form matching the last allowance choice, using the static
                        // allowanceName.
                        if (TAClaimMasterActivity.allowanceName != null && !TAClaimMasterActivity.allowanceName.equalsIgnoreCase("")) {
                            if (TAClaimMasterActivity.allowanceName.contains("Travel")) {
                                include_ta_claim_daily.setVisibility(View.GONE);
                                include_ta_claim.setVisibility(View.VISIBLE);
                            } else {
                                include_ta_claim_daily.setVisibility(View.VISIBLE);
                                include_ta_claim.setVisibility(View.GONE);
                            }
                        }

                    }

                }

                @Override
                public void onImagePickerError(Exception error, EasyImage.ImageSource source, int type) {
                }

                @Override
                public void onCanceled(EasyImage.ImageSource source, int type) {
                    // Remove the photo taken with the camera if the capture was canceled
                    if (source == EasyImage.ImageSource.CAMERA) {
                        // A canceled camera capture can leave an empty or unwanted file, which is
                        // deleted here when EasyImage reports one.
                        File photoFile = EasyImage.lastlyTakenButCanceledPhoto(TAClaimMasterActivity.this);
                        if (photoFile != null) photoFile.delete();
                    }
                }
            });
        }
    }


    /**
     * @param photoPath
     * @return path of the compressed image, or the original path if compression failed
     * here image compress
     */
    private String decodeFiles(String photoPath) {
        // Scales the photo to fit within 720 by 1280, writes it as a JPEG at quality 100 under WDC
        // with a random UUID name, and deletes the original only after the new file is written.
        Bitmap bmp = null;
        String output_file = null;
        try {
            // Decoding and scaling both use FIT, so the image keeps its aspect ratio within the
            // 720 by 1280 box.
            bmp = ScalingUtilities.decodeFile(photoPath, 720, 1280,
                    ScalingUtilities.ScalingLogic.FIT);

            bmp = ScalingUtilities.createScaledBitmap(bmp, 720, 1280,
                    ScalingUtilities.ScalingLogic.FIT);

            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/WDC");
            if (!myDir.exists()) {
                myDir.mkdir();
            }
            // A random UUID name keeps each saved photo from overwriting an earlier one in the
            // shared folder.
            String imageName = UUID.randomUUID().toString() + ".jpg";
            Log.d("imageName", imageName);
            myDir = new File(myDir.getAbsolutePath(), imageName);
            output_file = myDir.getAbsolutePath();

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(myDir);
                // compress returns false when the JPEG could not be written, and the path is
                // dropped so the original file is kept and returned.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    output_file = null;
                }

                out.flush();
                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                output_file = null;
            } catch (Exception e) {
                e.printStackTrace();
                output_file = null;
            }


            // The bitmap is released right after writing, since a full-size image can take much
            // memory.
            bmp.recycle();
            bmp = null;

            File file = new File(photoPath);
            // The captured original is deleted only when a compressed copy exists, so at least one
            // file always remains on the success path.
            if (output_file != null) {
                file.delete();
            }
        } catch (Throwable e) {

        }


        // When no output path was kept, the caller gets the original path back.
        if (output_file == null) {
            return photoPath;
        } else {
            return output_file;
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs the two table reads off the main thread, then binds both spinners on the main thread in
     * onPostExecute.
     */
    private class FatchDateFromDB extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            DatabaseDPM databaseDPM = new DatabaseDPM(TAClaimMasterActivity.this);
            // Opens the database only when it is not already open, so repeated loads reuse an open
            // handle.
            if (!databaseDPM.Isopen()) {
                databaseDPM.open();
            }
            // Each list is replaced by a new one whose first entry is the "select" string, which
            // the spinner listener treats as no choice.
            allowanceList = new ArrayList<>();
            allowanceList.add(getString(R.string.select));
            Cursor allowanceMaster = DatabaseDPM.getAllRows("AllowanceMaster", null);
            if (allowanceMaster != null) {
                if (allowanceMaster.getCount() > 0) {
                    // Reads the allowancen column once per row, advancing with moveToNext, so the
                    // list follows the table's row order.
                    for (int i = 0; i < allowanceMaster.getCount(); i++) {
                        allowanceList.add(allowanceMaster.getString(allowanceMaster.getColumnIndex("allowancen")));
                        allowanceMaster.moveToNext();
                    }
                }
                allowanceMaster.close();
            }


            mode_of_travell = new ArrayList<>();
            mode_of_travell.add(getString(R.string.select));
            Cursor transport_master = DatabaseDPM.getAllRows("transportMaster", null);
            if (transport_master != null) {
                if (transport_master.getCount() > 0) {
                    for (int i = 0; i < transport_master.getCount(); i++) {
                        // Reads the transportname column for each row; getTransportIdFromSpinner
                        // later turns the chosen name back into its id.
                        mode_of_travell.add(transport_master.getString(transport_master.getColumnIndex("transportname")));
                        transport_master.moveToNext();
                    }
                }
                transport_master.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both adapters are set here, on the main thread, after the background reads have
            // filled the lists.
            addAllowaceList();
            addTransportList();

        }
    }
}
