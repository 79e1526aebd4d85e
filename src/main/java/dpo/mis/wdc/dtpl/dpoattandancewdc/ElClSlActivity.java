/*
 * Builds a leave-request form and sends it to the server. onCreate looks up the views and sets
 * their listeners, prepares two date pickers, then fills the leave-type spinner from the local
 * LeaveMaster table and the station-leave spinner with select, yes and no. Choosing a leave type
 * looks up its id into the shared leave_id field and may show an extra-detail card; choosing yes
 * for station leave shows the purpose field. Submit runs isValidate, then UploadLeaveData posts
 * the form as JSON with the stored user id and leave_id, and on a 200 status clears the inputs and
 * rebuilds both spinners.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import utils.APIurls;
import utils.CommonMethods;
import utils.DatabaseDPM;
import utils.StatusBarColor;
import utils.WebHandler;
import utils.YourPreference;

public class ElClSlActivity extends AppCompatActivity {

    private Spinner                             sp_type_of_leave            ,sp_station_leave;
    /**
     * Both lists start with the "select" placeholder at position 0, which the listeners and
     * isValidate treat as no choice made.
     */
    private ArrayList<String>                   leaveList                   ,station_leave;
    private CardView                            card_view_proposed_station_leave,card_view_leave_extra;
    private ImageView                           iv_from_date                ,iv_to_date;
    /**
     * Each calendar starts at the current date and keeps the last date picked, so its dialog
     * reopens on that date.
     */
    private Calendar            myCalendar          ,toCalender;
    private DatePickerDialog.OnDateSetListener      date                        ,toDate;
    private TextView                                    tv_from_date_period_of_visit    ,tv_to_date_value_period_of_visit;
    private EditText                                    et_no_of_day                    ,et_purpose_station_leave  ,et_reason_of_leave     ,et_name_of_leave;
    private Button                                      btn_submit;
    /**
     * Set by the leave-type listener from the matching LeaveMaster row and sent as the leave type;
     * it keeps its earlier value when a lookup finds no row.
     */
    private String                                          leave_id;
    /**
     * Filled by getUserDetails when an upload task is constructed, then read by that task's
     * background work.
     */
    private String userId;
    /**
     * Used only by the leave-type listener, which closes it after reading the id.
     */
    private Cursor  cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_el_cl_sl);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarColor.setStatusBarColor(ElClSlActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle("Leave Request");
        // Both the toolbar back arrow and onBackPressed open MainActivity and finish this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ElClSlActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Views are looked up before setSpinnerData attaches adapters, so the item-selected
        // listeners registered here also see the initial placeholder selection, which they skip.
        intilisedID();
        intillisedCal();

        setSpinnerData();



    }

    /**
     * Rebuilds both lists from scratch, so calling it again after a successful upload also resets
     * each spinner to its placeholder.
     */
    private void setSpinnerData() {

        leaveList               = new ArrayList<>();
        leaveList.add(getString(R.string.select));

        Cursor mCursor= DatabaseDPM.getAllRows("LeaveMaster",null);
        if(mCursor != null){
            if(mCursor.getCount()>0){
                // Reads the current row before advancing, so it needs the cursor to already sit on
                // its first row when getAllRows returns it; getCount() rows of the leavename
                // column are added after the placeholder.
                for(int i=0;i<mCursor.getCount();i++){
                    leaveList.add(mCursor.getString(mCursor.getColumnIndex("leavename")));
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        // The list always holds at least the placeholder, so this adapter is always set.
        if (leaveList.size() > 0) {
            ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(ElClSlActivity.this, android.R.layout.simple_spinner_dropdown_item, leaveList);
            modeAdapter.notifyDataSetChanged();
            sp_type_of_leave.setAdapter(modeAdapter);
            sp_type_of_leave.setSelection(0);
        }
        station_leave           = new ArrayList<>();
        station_leave.add(getString(R.string.select));
        station_leave.add(getString(R.string.yes));
        station_leave.add(getString(R.string.no));


        if (station_leave.size() > 0) {
            ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(ElClSlActivity.this, android.R.layout.simple_spinner_dropdown_item, station_leave);
            modeAdapter.notifyDataSetChanged();
            sp_station_leave.setAdapter(modeAdapter);
            sp_station_leave.setSelection(0);
        }
    }

    /**
     * Only prepares the two date listeners; the dialogs are opened from the calendar icons.
     */
    private void intillisedCal() {
        myCalendar  = Calendar.getInstance();
        toCalender  = Calendar.getInstance();


        date =new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // DatePicker months count from zero, so day 5 with month 2 becomes "5/3/" followed
                // by the year before getStdDate reformats it for display.
                String myFormat = dayOfMonth +"/"+(month+1)+"/"+ year;
                CommonMethods commonMethods=new CommonMethods(ElClSlActivity.this);
                String stdDate=commonMethods.getStdDate(myFormat);

                // The shown text, not the calendar, is what isValidate checks and what submit
                // sends.
                tv_from_date_period_of_visit.setText(stdDate);
            }
        };

        toDate =new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Same steps as the from-date listener, but writing into toCalender and the
                // to-date text.
                toCalender.set(Calendar.YEAR, year);
                toCalender.set(Calendar.MONTH, month);
                toCalender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = dayOfMonth +"/"+(month+1)+"/"+ year;
                CommonMethods commonMethods=new CommonMethods(ElClSlActivity.this);
                String stdDate=commonMethods.getStdDate(myFormat);

                tv_to_date_value_period_of_visit.setText(stdDate);
            }
        };

    }

    private void intilisedID() {

        card_view_proposed_station_leave            = findViewById(R.id.card_view_proposed_station_leave);
        card_view_leave_extra                       =findViewById(R.id.card_view_leave_extra);
        sp_type_of_leave                            =findViewById(R.id.sp_type_of_leave);
        sp_station_leave                            =findViewById(R.id.sp_station_leave);
        iv_from_date                                =findViewById(R.id.iv_from_date);
        iv_to_date                                  =findViewById(R.id.iv_to_date);
        tv_from_date_period_of_visit                =findViewById(R.id.tv_from_date_period_of_visit);
        tv_to_date_value_period_of_visit            =findViewById(R.id.tv_to_date_value_period_of_visit);
        et_no_of_day                                =findViewById(R.id.et_no_of_day);
        et_purpose_station_leave                    =findViewById(R.id.et_purpose_station_leave);
        et_reason_of_leave                          =findViewById(R.id.et_reason_of_leave);
        et_name_of_leave                            =findViewById(R.id.et_name_of_leave);
        btn_submit                                  =findViewById(R.id.btn_submit);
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

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When a check fails, isValidate has already shown its message, so nothing more
                // happens here.
                boolean ispValidate=isValidate();
                if(ispValidate){

                    // This is the displayed name; the upload task sends leave_id instead.
                    String typeLeave=sp_type_of_leave.getSelectedItem().toString().trim();
                    String fromdate=tv_from_date_period_of_visit.getText().toString().trim();
                    String todate=tv_to_date_value_period_of_visit.getText().toString().trim();
                    String noofday=et_no_of_day.getText().toString().trim();
                    String stationLeave=sp_station_leave.getSelectedItem().toString();
                    String station_leave_reason=et_purpose_station_leave.getText().toString().trim();
                    String reason_of_leave=et_reason_of_leave.getText().toString().trim();
                    String other_leave=et_name_of_leave.getText().toString().trim();
                    // Each press builds a new task, whose constructor also loads userId from
                    // preferences.
                    UploadLeaveData uploadLeaveData=new UploadLeaveData(typeLeave,fromdate,todate,noofday,stationLeave,station_leave_reason,reason_of_leave,other_leave);
                    uploadLeaveData.execute();
                }
            }
        });

        sp_type_of_leave.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the placeholder and is skipped, which also covers the selection
                // made when the adapter is first set.
                String leavename=sp_type_of_leave.getSelectedItem().toString().trim();
                if(! leavename.equalsIgnoreCase(getString(R.string.select))){
                     // Quotes are doubled so the name stays a SQL string literal
                     cursor=DatabaseDPM.getAllRows("LeaveMaster"," leavename = '"+leavename.replace("'","''")+"'");
                     if(cursor != null){
                         if(cursor.getCount()>0){
                             leave_id=cursor.getString(cursor.getColumnIndex("id"));
                         }
                         cursor.close();
                     }
                       // The extra card shows when the name is "Other" in any letter case or when
                       // the looked-up id is "6"; while it is visible, isValidate checks only the
                       // leave name field.
                       if(leavename.equalsIgnoreCase(("Other"))  || leave_id.equalsIgnoreCase("6")){
                           card_view_leave_extra.setVisibility(View.VISIBLE);
                       }else{
                           card_view_leave_extra.setVisibility(View.GONE);
                       }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_station_leave.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String stationLeave   = sp_station_leave.getSelectedItem().toString().trim();
                // Picking the placeholder leaves both views as they were.
                if(!stationLeave.equalsIgnoreCase(getString(R.string.select))){
                    // Yes shows the purpose field and its card; any other choice hides them, which
                    // also removes the purpose check in isValidate.
                    if(stationLeave.equalsIgnoreCase(getString(R.string.yes))){
                        et_purpose_station_leave.setVisibility(View.VISIBLE);
                        card_view_proposed_station_leave.setVisibility(View.VISIBLE);
                    }else{
                        et_purpose_station_leave.setVisibility(View.GONE);
                        card_view_proposed_station_leave.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing that message and
     * returning false; true comes back only when the whole chain passes. For example, with a type
     * and a from date set but no to date, only the to-date message appears.
     */
    private boolean isValidate() {
        boolean iForm= false;
        String spLeaveType=sp_type_of_leave.getSelectedItem().toString();
        if(spLeaveType.equalsIgnoreCase(getString(R.string.select))){
            new CommonMethods(ElClSlActivity.this).showMessageDialog("Select Type of Leave !",null);
        }else{
            // While the extra card is visible, only the leave name is required; dates, day count,
            // station leave and reason are not checked.
            if(card_view_leave_extra.getVisibility() == View.VISIBLE){
                if(et_name_of_leave.getText().toString().trim().length()== 0){
                    new CommonMethods(ElClSlActivity.this).showMessageDialog("Please enter leave  detail",null);
                }else{
                    iForm=true;
                }
            }else{
                if(tv_from_date_period_of_visit.getText().toString().trim().length()== 0){
                    new CommonMethods(ElClSlActivity.this).showMessageDialog("Please Select leave from date !",null);
                }
                else if(tv_to_date_value_period_of_visit.getText().toString().trim().length()== 0){
                    new CommonMethods(ElClSlActivity.this).showMessageDialog("Please Select leave to date !",null);
                }
                else if(et_no_of_day.getText().toString().trim().length()== 0){
                    new CommonMethods(ElClSlActivity.this).showMessageDialog("Please enter number of days !",null);
                }
                else if(sp_station_leave.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select))){
                    new CommonMethods(ElClSlActivity.this).showMessageDialog("Select Is Station Leave !",null);
                }
                else if(et_purpose_station_leave.getVisibility() == View.VISIBLE && et_purpose_station_leave.getText().toString().length()== 0){
                    new CommonMethods(ElClSlActivity.this).showMessageDialog("Select Enter purpose of Station Leave !",null);
                }
                else if(et_reason_of_leave.getText().toString().length()==0){
                    new CommonMethods(ElClSlActivity.this).showMessageDialog("Select Enter Reason of Leave !",null);
                }
                else{
                    iForm=true;
                }
            }
        }

        return iForm;
    }
    private void onCalenderView_from_date() {

        // Opens on myCalendar's date, which is today until a from date is picked.
        new DatePickerDialog(ElClSlActivity.this,date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();

    }

    private void onCalenderView_to_date() {

        // Opens on toCalender's date, which is today until a to date is picked.
        new DatePickerDialog(ElClSlActivity.this,toDate, toCalender
                .get(Calendar.YEAR), toCalender.get(Calendar.MONTH),
                toCalender.get(Calendar.DAY_OF_MONTH)).show();

    }
    //userId,typeLeave,fromdate,todate,noofday,
// stationLeave,station_leave_reason,reason_of_leave,other_leave
    private class UploadLeaveData extends AsyncTask<String, Void, String> {

        /**
         * Holds the server reply, or null when building or posting the request throws.
         */
        private String response;
        private JSONObject jsonObject;
        /**
         * Both start empty, so a reply that cannot be parsed goes to the failed-to-connect branch;
         * if StatusCode parses but Message does not, Message stays empty.
         */
        String StatusCode               ="";
        String Message                  ="";
        String typeLeave                ;
        String fromdate                 ;
        String todate                   ;
        String noofday                  ;
        String stationLeave             ;
        String station_leave_reason     ;
        String reason_of_leave          ;
        String other_leave              ;

        /**
         * Copies the form values; getUserDetails runs here on the UI thread, so userId is set
         * before doInBackground reads it.
         */
        public  UploadLeaveData( String typeLeave,String fromdate,String todate,
        String noofday,String stationLeave,String station_leave_reason,String reason_of_leave,String other_leave){
            this.typeLeave               =typeLeave;
             this.fromdate               =fromdate;
            this.todate                  =todate;
            this.noofday                 =noofday;
            this.stationLeave            =stationLeave;
            this.station_leave_reason    =station_leave_reason;
            this.reason_of_leave         =reason_of_leave;
            this.other_leave             =other_leave;
            getUserDetails();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                jsonObject = new JSONObject();
                jsonObject.put("api",APIurls.api);
                jsonObject.put("userId",userId);

                // The leave type is sent as leave_id from the last spinner lookup, not the
                // typeLeave name this task holds.
                jsonObject.put("typeLeave",leave_id);
                jsonObject.put("fromdate",fromdate);
                jsonObject.put("todate",todate);
                jsonObject.put("noofday",noofday);
                jsonObject.put("stationLeave",stationLeave);
                jsonObject.put("station_leave_reason",station_leave_reason);
                jsonObject.put("reason_of_leave",reason_of_leave);
                jsonObject.put("other_leave",other_leave);
                // Runs on the background thread; any exception while building or posting leaves
                // response null.
                response= WebHandler.callByPost(jsonObject.toString(),APIurls.leaveRequest);

            }catch(Exception e){
                e.getMessage();
                response=null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null or empty reply, including the null from a failed post, shows the
            // connection-failure toast and dialog.
            if(s !=null && !s.equalsIgnoreCase("")){
                Log.d("status code",s);
                try{
                    // A parse failure is swallowed; StatusCode keeps whatever was read, "" if
                    // nothing was, and that value picks the branch below.
                    jsonObject=new JSONObject(s);
                    StatusCode =jsonObject.getString("StatusCode");
                    Message=jsonObject.getString("Message");


                }catch(Exception e){
                    e.getMessage();
                }
                if(StatusCode !=null && !StatusCode.equalsIgnoreCase("")){
                    // Only a StatusCode of "200" counts as success; any other non-empty code shows
                    // the server's Message as both a toast and a dialog.
                    if(StatusCode.equalsIgnoreCase("200")){
                        CommonMethods.showToast(ElClSlActivity.this,Message);
                        new CommonMethods(ElClSlActivity.this).showMessageDialog(Message,null);
                        // On success the typed fields and dates are cleared and setSpinnerData
                        // resets both spinners to the placeholder.
                        et_no_of_day.setText("");
                        et_purpose_station_leave.setText("");
                        et_reason_of_leave.setText("");
                        tv_from_date_period_of_visit.setText("");
                        tv_to_date_value_period_of_visit.setText("");
                        setSpinnerData();
                    }else{
                        CommonMethods.showToast(ElClSlActivity.this,Message);
                        new CommonMethods(ElClSlActivity.this).showMessageDialog(Message,null);
                    }
                }else{
                    CommonMethods.showToast(ElClSlActivity.this,"Failed to Connect. ");
                    new CommonMethods( ElClSlActivity.this).showMessageDialog("Failed to connect",null);
                }
            }else{
                CommonMethods.showToast(ElClSlActivity.this,"Failed to Connect. ");
                new CommonMethods( ElClSlActivity.this).showMessageDialog("Failed to connect",null);
            }
        }
    }

    /**
     * Reads the UserId saved at login into the activity's userId field.
     */
    public void getUserDetails() {
        YourPreference preference=YourPreference.getInstance(ElClSlActivity.this);
        userId                   =preference.getData("UserId");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent=new Intent(ElClSlActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
