/*
 * Shows the user's attendance history for a chosen month. The spinner listener stores the selected
 * position in the shared monthId. onSearch checks connectivity and that a month is chosen, then
 * starts GetHistoryAsynTask, which posts userId, app version, api and monthId to the history
 * endpoint on a worker thread. Its onPostExecute parses the reply into AtaindanceGetSet rows and
 * passes them to setToListTo, which binds them to the ListView. Both back paths open MainActivity
 * and finish this screen.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.APIurls;
import utils.AtaindanceGetSet;
import utils.CommonMethods;
import utils.HistoryListAdapter;
import utils.StatusBarColor;
import utils.WebHandler;
import utils.YourPreference;

public class AtaindanceDetailActivity extends AppCompatActivity {
    private Spinner sp_month;
    private ListView listView;
    /**
     * Holds the chosen month as the spinner position in text form, or "0" when the placeholder is
     * selected. It is static, so its value survives across instances of this activity in the same
     * process. It starts empty, which onSearch does not reject, because only "0" counts as no
     * selection.
     */
    private static String monthId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ataindance_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarColor.setStatusBarColor(AtaindanceDetailActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle("Attendance History");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation starts MainActivity explicitly and finishes this screen instead
                // of only popping back to the previous one.
                Intent i = new Intent(AtaindanceDetailActivity.this,MainActivity.class);
                startActivity(i);
                finish();
            }
        });
        sp_month = findViewById(R.id.sp_month);
        listView = findViewById(R.id.listView);
        sp_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares the item's text with the select string rather than checking the
                // position, so a placeholder entry anywhere in the list maps to "0". Example:
                // choosing the entry at position 3 stores "3", and that position is what the
                // server receives as the month.
                if( !sp_month.getSelectedItem().toString().trim().equalsIgnoreCase(getString(R.string.select))){
                    monthId = String.valueOf(position);
                }else {
                    monthId = "0";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * When offline, or when monthId is "0", shows a dialog and starts no task.
     */
    public void onSearch(View v){
        if(CommonMethods.isOnline(AtaindanceDetailActivity.this)){
            if(monthId.equalsIgnoreCase("0")){
                CommonMethods Cm = new CommonMethods(AtaindanceDetailActivity.this);
                Cm.showMessageDialog("Please select Month",null);
            }else {
                new GetHistoryAsynTask().execute();
            }
        }else {
            CommonMethods Cm = new CommonMethods(AtaindanceDetailActivity.this);
            Cm.showMessageDialog("Internet Not Available",null);
        }

    }
    /**
     * Builds a fresh adapter on each call, so a search replaces the previous rows instead of
     * adding to them, and an empty list clears the view.
     */
    private void setToListTo(ArrayList<AtaindanceGetSet> AtaindanceList) {
        HistoryListAdapter listAdapter = new HistoryListAdapter(AtaindanceDetailActivity.this, AtaindanceList);
        listAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetInvalidated();
        listView.setAdapter(listAdapter);
    }
    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, and MainActivity is then started
        // explicitly.
        super.onBackPressed();
        Intent i = new Intent(AtaindanceDetailActivity.this,MainActivity.class);
        startActivity(i);
        finish();
    }
    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the network call never blocks the screen.
     */
    private class GetHistoryAsynTask extends AsyncTask<String, Void, String> {
        private JSONObject jsonObject;
        String response = "";
        String mobile;
        String userId;
        ProgressDialog pDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user id comes from stored preferences under "UserId" and is read before the
            // request is built.
            userId = YourPreference.getInstance(AtaindanceDetailActivity.this).getData("UserId");

            pDialog = new ProgressDialog(AtaindanceDetailActivity.this);
            pDialog.setMessage("getting history...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user waits until onPostExecute dismisses it, which happens on
            // every path there.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // A failure while building the body returns an empty string, which onPostExecute
            // reports as "Failed to connect".
            try {
                jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                jsonObject.put("version", CommonMethods.getVersion(AtaindanceDetailActivity.this));
                jsonObject.put("api", APIurls.api);
                jsonObject.put("monthId", monthId);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                return "";
            }
            try {
                // If the call throws, response still holds its empty initial value, so the same
                // failure message follows.
                response = WebHandler.callByPost(jsonObject.toString(), APIurls.getUserHistroy);

            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
                return response;
            }
            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Expects an object with StatusCode. On "200" its report field is parsed as an
                // array of daily rows. Any other code clears the list and shows the server's
                // Message. An empty StatusCode only dismisses the progress dialog.
                if (result != null && !result.equalsIgnoreCase("")) {

                    jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.getString("StatusCode");

                    if (statusCode != null && !statusCode.equalsIgnoreCase("")) {
                        if (statusCode.equalsIgnoreCase("200")) {
                            String report = jsonObject.getString("report");
                            JSONArray orderHistory = new JSONArray(report);
                            ArrayList<AtaindanceGetSet> AtaindanceList = new ArrayList<AtaindanceGetSet>();
                            //if their is nothing in JSONObject then this for loop is not going to execute
                            for (int i = 0; i < orderHistory.length(); i++)
                            {
                                // Each row needs date, intime, outtime and workduration. A missing
                                // key throws, so the list is not updated and "Failed to connect"
                                // is shown.
                                JSONObject json = orderHistory.getJSONObject(i);
                                AtaindanceGetSet sb = new AtaindanceGetSet();

                                sb.date = json.getString("date");
                                sb.inTime = json.getString("intime");
                                sb.outTime = json.getString("outtime");
                                sb.workduration = json.getString("workduration");
                                AtaindanceList.add(sb);

                            }
                            setToListTo(AtaindanceList);
                        } else {
                            setToListTo(new ArrayList<AtaindanceGetSet>());
                            new CommonMethods(AtaindanceDetailActivity.this).showMessageDialog(jsonObject.getString("Message"), null);
                        }
                    }
                    pDialog.dismiss();

                } else {
                    pDialog.dismiss();
                    CommonMethods commonMethods = new CommonMethods(AtaindanceDetailActivity.this);
                    commonMethods.showMessageDialog("Failed to connect", null);
                }
            } catch (Exception e) {
                pDialog.dismiss();
                e.printStackTrace();
                Log.i("Login Exception", String.valueOf(e));
                new CommonMethods(AtaindanceDetailActivity.this).showMessageDialog("Failed to connect", null);
            }
        }
    }
}
