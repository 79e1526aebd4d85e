/*
 * Lets a signed-in user change their password and profile picture. On start it loads the saved
 * user row from the local UserDetails table into fields and fills the form and header from them.
 * When CommonMethods.checkDBDataTable reports true for DistrictMaster and the device is online,
 * SaveDataInDB downloads the district and month masters into local tables. A picked photo passes
 * through decodeFile, which may write a downscaled copy to profilePath, and is then previewed.
 * onChange validates the form and asks for confirmation, then ChangePasswordAsynTask posts the
 * user id, both passwords and that file as Base64; a success reply rewrites the stored password
 * and reloads the fields.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import utils.APIurls;
import utils.CommonMethods;
import utils.DatabaseDPM;
import utils.ScalingUtilities;
import utils.StatusBarColor;
import utils.WebHandler;
import utils.YourPreference;

public class ChangeDetailsActivity extends AppCompatActivity {
    private EditText et_confirm_new_pass, et_current_pass, et_new_pass, et_user_id;
    private CircleImageView profile_image;
    private TextView tv_name, tv_designation, tv_change_pass;
    /**
     * Stored password loaded from UserDetails; isValidate compares the typed current password with
     * it.
     */
    private String password = "";
    private String userId = "";
    private String UserName = "";
    private String DistrictId = "";


    /**
     * The file that decodeFile writes and ChangePasswordAsynTask uploads; onCreate previews it
     * when it exists.
     */
    String profilePath = Environment.getExternalStorageDirectory().toString() + "/WDC/profile.png";

    /**
     * Returns a path to display. That is the input path when the decoded bitmap is at most 800
     * pixels on both sides, or the saved profile.png path after a further rescale otherwise. Any
     * failure returns null. Example: a decode of 1000 by 600 exceeds 800 in width, so it is
     * rescaled and written; a decode of 400 by 600 returns the original path untouched.
     */
    public static String decodeFile(String path) {
        try {

            Bitmap b = ScalingUtilities.decodeFile(path, 420, 680,
                    ScalingUtilities.ScalingLogic.FIT);

            if (b.getWidth() > 800 || b.getHeight() > 800) {
                b = ScalingUtilities.createScaledBitmap(b, 420, 680,
                        ScalingUtilities.ScalingLogic.FIT);
            } else {
                // Small enough, so the bitmap is released and nothing is written; profilePath is
                // not refreshed for this pick.
                b.recycle();
                return path;
            }

            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/WDC");
            // mkdir creates only the last level, directly under the storage root.
            if (!myDir.exists()) {
                myDir.mkdir();
            }
            File file = new File(myDir.getAbsolutePath(), "profile.png");
            String src_path;

            try {
                // Overwrites any earlier profile.png, so only the most recent large pick is kept.
                FileOutputStream out = new FileOutputStream(file);
                b.compress(Bitmap.CompressFormat.PNG, 70, out);
                out.flush();
                out.close();
                src_path = file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // Recycle the bitmap data
            b.recycle();

            if (src_path == null) {
                return path;
            }
            return src_path;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        StatusBarColor.setStatusBarColor(ChangeDetailsActivity.this);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(ChangeDetailsActivity.this,MainActivity.class);
                // Clear-top reuses an existing MainActivity in the task and removes the activities
                // above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        // The order matters here. setUserID fills userId, UserName and DistrictId before
        // initialisedId reads them, and initialisedId binds profile_image before setImage uses it.
        cheackDataBase();
        setUserID();
        initialisedId();
        File file = new File(profilePath);
        if (file.exists()) {
            setImage(profilePath);
        }
    }

    /**
     * Starts a master download only when checkDBDataTable reports true for DistrictMaster and the
     * device is online. It runs from onCreate, onRestart and onResume, so a single launch reaches
     * it at least twice, and each call that passes both checks starts its own SaveDataInDB.
     */
    private void cheackDataBase() {
        boolean b = CommonMethods.checkDBDataTable("DistrictMaster");
        if (b) {
            if(CommonMethods.isOnline(ChangeDetailsActivity.this)){
                new SaveDataInDB().execute();
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        cheackDataBase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cheackDataBase();
    }

    /**
     * Reads userID, password, DistrictId and UserName from the cursor's current row. If the row is
     * missing or a read throws, the fields keep their previous values, which start as empty
     * strings.
     */
    private void setUserID() {
        Cursor c;
        c = DatabaseDPM.getAllRows("UserDetails", null);
        if (c != null && c.getCount() > 0) {

            try {
                userId = c.getString(c.getColumnIndex("userID"));
                password = c.getString(c.getColumnIndex("password"));
                DistrictId = c.getString(c.getColumnIndex("DistrictId"));
                UserName = c.getString(c.getColumnIndex("UserName"));
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }
        c.close();
    }

    /**
     * Fills the form from the loaded fields. The user id box is set only when an id is known, and
     * the name falls back to a fixed label. An empty DistrictId leaves the district line as the
     * layout set it.
     */
    private void initialisedId() {

        tv_name = findViewById(R.id.tv_name_of_ps_data);
        tv_designation = findViewById(R.id.tv_counsellor_name);
        tv_change_pass = findViewById(R.id.tv_change_pass);

        profile_image = findViewById(R.id.profile_image);

        et_user_id = findViewById(R.id.et_user_id);
        et_current_pass = findViewById(R.id.et_current_pass);
        et_new_pass = findViewById(R.id.et_new_pass);
        et_confirm_new_pass = findViewById(R.id.et_confirm_new_pass);

        if(!userId.equalsIgnoreCase("")){
            et_user_id.setText(userId);
        }
        if(!UserName.equalsIgnoreCase("")){
            tv_name.setText(UserName);
        }else {
            tv_name.setText(" WDC ");
        }

        if(!DistrictId.equalsIgnoreCase("")){
            // District id "0" gets a fixed name instead of a table lookup.
            if(DistrictId.equalsIgnoreCase("0")){
                tv_designation.setText("PATNA");
            }else {
                setToTextbox();
            }

        }
    }



    /**
     * Looks up DistrictName for DistrictId in the local DistrictMaster table. With no matching row
     * the label is left unchanged, and any database error is logged and ignored.
     */
    private void setToTextbox() {

        Cursor c;
        String districtName="";
        try {
            c = DatabaseDPM.getAllRows("DistrictMaster", "ID = '" + DistrictId + "'");
            if (c != null && c.getCount() > 0) {

                try {
                    districtName = c.getString(c.getColumnIndex("DistrictName"));
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }
                tv_designation.setText(districtName);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }

    }


    /**
     * Checks the fields in order and stops at the first failure, showing one dialog for it; only
     * the user id field also gets an inline error. The current password is compared
     * case-insensitively with the stored one, while the new and confirm passwords must match
     * exactly. Example: stored "Abc" accepts "abc", but new "Xy" with confirm "xy" fails.
     */
    private boolean isValidate(){
        boolean b = false;
        if(et_user_id.getText().toString().trim().length()==0){
            b= false;
            et_user_id.setError("Enter User Id");
            CommonMethods commonMethods = new CommonMethods(ChangeDetailsActivity.this);
            commonMethods.showMessageDialog("Enter User Id!",null);
        }else if(et_current_pass.getText().toString().trim().length()==0){
            b= false;
            CommonMethods commonMethods = new CommonMethods(ChangeDetailsActivity.this);
            commonMethods.showMessageDialog("Enter Current Password!",null);
        }else if(!et_current_pass.getText().toString().trim().equalsIgnoreCase(password)){
            b= false;
            CommonMethods commonMethods = new CommonMethods(ChangeDetailsActivity.this);
            commonMethods.showMessageDialog("Enter Current Password does not Matched!",null);
        }else if(et_new_pass.getText().toString().trim().length()==0){
            b= false;
            CommonMethods commonMethods = new CommonMethods(ChangeDetailsActivity.this);
            commonMethods.showMessageDialog("Enter New Password!",null);
        }else if(et_confirm_new_pass.getText().toString().trim().length()==0){
            b= false;
            CommonMethods commonMethods = new CommonMethods(ChangeDetailsActivity.this);
            commonMethods.showMessageDialog("Enter Confirm Password!",null);

        }else if(!et_confirm_new_pass.getText().toString().trim().equals(et_new_pass.getText().toString().trim())){
            b= false;
            CommonMethods commonMethods = new CommonMethods(ChangeDetailsActivity.this);
            commonMethods.showMessageDialog("Enter new Password and Confirm Password not Matched!",null);

        }else {
            b = true;
        }
        return b;
    }

    /**
     * Shows the confirmation dialog only after validation passes.
     */
    public void onChange(View view) {

       if(isValidate()){
           showAlertDialog();
       }
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeDetailsActivity.this);

        builder.setTitle("Confirmation");
        builder.setMessage("Do you want to change your profile details? Yes! press OK Otherwise Cancel").setCancelable(
                false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Connectivity is checked when OK is pressed, not when the form was
                        // validated.
                        if(CommonMethods.isOnline(ChangeDetailsActivity.this)){
                            new ChangePasswordAsynTask().execute();
                        }else {
                            Toast.makeText(ChangeDetailsActivity.this,"Internet Not Available ",Toast.LENGTH_SHORT).show();
                        }


                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    /**
     * OK opens LoginActivity and finishes this screen; the dialog cannot be dismissed any other
     * way.
     */
    private void showAlertDialogFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeDetailsActivity.this);

        builder.setTitle("Logout");
        builder.setMessage("Your Details Has been Successfully changed!.").setCancelable(
                false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(ChangeDetailsActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen, then MainActivity is started without the
        // clear-top flag that the toolbar path uses.
        super.onBackPressed();

        Intent i = new Intent(ChangeDetailsActivity.this,MainActivity.class);
        startActivity(i);
        finish();
    }

    public void onCamera(View view) {

        final String[] options = {"From gallery", "From camera" };
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Select");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Do something with the selection
                if (options[item].equals("From gallery")) {
                   gallaryAction();
                }
                if (options[item].equals("From camera")) {
                    cameraAction();
                }
            }
        });
        builder.show();

    }

    /**
     * Creates the WDC folder, then opens the gallery picker only if write-storage permission is
     * already granted; otherwise the choice does nothing.
     */
    private void gallaryAction() {
        File myDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "WDC" + File.separator);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        if (ContextCompat.checkSelfPermission(ChangeDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            EasyImage.openGallery(this, 0);
    }

    /**
     * Reads the user id saved in preferences under "UserId", separately from the userId field
     * loaded from the database.
     */
    public String getLoginUserId(){
        return YourPreference.getInstance(ChangeDetailsActivity.this).getData("UserId");
    }
    /**
     * Resolves a content URI to a file path. Without a cursor it falls back to the URI's own path;
     * otherwise it reads the media DATA column of the first row.
     */
    private String getRealPathFromURI(String contentUri) {
        Uri uri = Uri.parse(contentUri);
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }


    /**
     * The preview shows whatever decodeFile returns: the original file for small images, or the
     * saved copy.
     */
    private void onPhotosReturned(File file) {
        String photoPath = file.toString();
        String decodedPath = decodeFile(photoPath);
        setImage(decodedPath);
    }

    /**
     * Uses the same folder and permission check as gallaryAction, but opens the camera.
     */
    private void cameraAction() {
        File myDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "WDC" + File.separator);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        if (ContextCompat.checkSelfPermission(ChangeDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            EasyImage.openCamera(this, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage maps the activity result back to the picked file; only successful picks are
        // handled here.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                onPhotosReturned(imageFile);
            }
        });
    }



    /**
     * Decodes at full size for the preview; used at start for the saved file and after each pick.
     */
    private void setImage(String path) {

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        profile_image.setImageBitmap(bitmap);
    }

    /**
     * Re-encodes the image as JPEG at quality 70 and returns it as Base64 without line breaks, the
     * form the request body carries in profile_image.
     */
    public String base64Image(String path) {
        String encodedImage = "";
        Bitmap bm = BitmapFactory.decodeFile(new File(path).toString());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 70, baos); //bm is the bitmap object
        byte[] byteArrayImage = baos.toByteArray();
        encodedImage = Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
        return encodedImage;
    }


    /**
     * Sends the change request. Form values are read in onPreExecute on the UI thread, because
     * views are not touched from doInBackground.
     */
    private class ChangePasswordAsynTask extends AsyncTask<String, Void, String> {
        String response = "";
        private JSONObject jsonObject;

        String oldPassword, Newpassword, userId,password,base64Str = "";
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ChangeDetailsActivity.this);
            pDialog.setMessage("Updateinh ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            oldPassword = et_current_pass.getText().toString().trim();
            // Takes the new password from the confirm field, which validation has already ensured
            // equals the new field.
            Newpassword = et_confirm_new_pass.getText().toString().trim();
            userId = et_user_id.getText().toString().trim();

        }

        @Override
        protected String doInBackground(String... args) {

            // When no saved profile file exists, profile_image is sent as an empty string.
            File file = new File(profilePath);
            if (file.exists()) {
                base64Str = base64Image(profilePath);
            }
            try {
                jsonObject = new JSONObject();
                jsonObject.put("api", APIurls.api);
                jsonObject.put("user_id", userId);
                jsonObject.put("oldPassword", oldPassword);
                jsonObject.put("Newpassword", Newpassword);
                jsonObject.put("profile_image", base64Str);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                return "";
            }
            try {
                // If the call throws, response is still empty and onPostExecute shows the failure
                // toast.
                response = WebHandler.callByPost(jsonObject.toString(), APIurls.changePassword);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                return response;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed first, so the dialog is gone for every outcome below.
            pDialog.dismiss();
            try {
                if (result != null && !result.equalsIgnoreCase("")) {
                    String statusCode = "", message = "", Id = "";

                    Log.d("status code", result);
                    // This reply is a JSON array, unlike the history reply's object, and the loop
                    // keeps the last element's StatusCode, Message and Id. Example:
                    // [{"StatusCode":"200","Message":"Updated","Id":"7"}] takes the success branch
                    // and shows "Updated". An empty array leaves statusCode empty and shows the
                    // failure toast.
                    JSONArray orderHistory = new JSONArray(result);
                    for (int i = 0; i < orderHistory.length(); i++) {
                        JSONObject jsonObject = orderHistory.getJSONObject(i);
                        statusCode = jsonObject.getString("StatusCode");
                        message = jsonObject.getString("Message");
                        Id = jsonObject.getString("Id");

                    }

                    if (statusCode != null && !statusCode.equalsIgnoreCase("")) {
                        if (statusCode.equalsIgnoreCase("200")) {

                            CommonMethods commonMethods = new CommonMethods(ChangeDetailsActivity.this);
                            commonMethods.showMessageDialog(message, null);

                            try {
                                // single quotes are doubled so the values stay inside the SQL literals
                                String sql = "Update UserDetails set  password = '" + et_new_pass.getText().toString().trim().replace("'", "''") + "'where userID = '"+ et_user_id.getText().toString().trim().replace("'", "''") +"'";
                                // Keeps the local copy in step with the server so the next
                                // isValidate compares against the new password; a failure here is
                                // only logged.
                                DatabaseDPM.query(sql);
                            } catch (Exception e) {
                                e.printStackTrace();
                                e.getMessage();
                            }

                            et_current_pass.setText("");
                            et_new_pass.setText("");
                            et_confirm_new_pass.setText("");
                            // Reloads the fields from UserDetails so password holds the value just
                            // written.
                            setUserID();
                        } else {
                            CommonMethods.showToast(ChangeDetailsActivity.this, message);
                        }

                    } else {
                        CommonMethods.showToast(ChangeDetailsActivity.this, "Failed to Connect. ");
                    }
                } else {

                    CommonMethods.showToast(ChangeDetailsActivity.this, "Failed to Connect. ");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Login Exception", String.valueOf(e));
                CommonMethods.showToast(ChangeDetailsActivity.this, "Failed to Connect. ");
            }
        }
    }



    /**
     * Downloads the month and district masters and inserts their rows into local tables; the
     * inserts run in onPostExecute, on the UI thread.
     */
    private class SaveDataInDB extends AsyncTask<String, Void, String> {
        private JSONArray jsonArray = null;
        private String response;
        private JSONObject jsonObject;


        @Override
        protected String doInBackground(String... args) {
            try {
                response = WebHandler.callByGet(APIurls.getAllMaster);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String masterMonth = "", masterDistrict = "";

            // Table1 in the reply holds months and Table2 holds districts, each read as text and
            // then parsed as an array. If the outer object fails to parse, both stay empty, each
            // array parse below throws, and nothing is inserted.
            if (result != null && !result.equalsIgnoreCase("")) {

                try {
                    jsonObject = new JSONObject(result);
                    masterMonth = jsonObject.getString("Table1");
                    masterDistrict = jsonObject.getString("Table2");

                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }

                Log.d("status code", result);
                Log.d("status code", masterMonth);
                Log.d("status code", masterDistrict);

                // Districts and months are parsed in separate try blocks, so a bad district list
                // does not stop months being saved. Within one list, a bad row stops the remaining
                // rows, while earlier inserts stay.
                try {
                    jsonArray = new JSONArray(masterDistrict);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String ID = jsonObject.getString("DistrictID");
                        String DistrictName = jsonObject.getString("DistrictName");
                        saveInToLocalDBDistrict(ID, DistrictName);
                        Log.d("uploaded month Master", "    =  Success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    jsonArray = new JSONArray(masterMonth);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String ID = jsonObject.getString("ID");
                        String MonthNameHn = jsonObject.getString("MonthNameHn");
                        String MonthNameF = jsonObject.getString("MonthNameF");
                        String ActualMnthID = jsonObject.getString("ActualMnthID");
                        saveInToLocalDBMonth(ID, MonthNameHn, MonthNameF, ActualMnthID);
                        Log.d("uploaded month Master", "    =  Success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A failed download only shows a toast; cheackDataBase checks again on the next
                // resume.
                CommonMethods.showToast(ChangeDetailsActivity.this, "Failed");
            }


        }


        /**
         * Stores one month row in MonthMaster with its ID, both name columns and ActualMnthID.
         */
        public void saveInToLocalDBMonth(String ID, String MonthNameHn, String MonthNameF, String ActualMnthID) {
            ContentValues newValues = new ContentValues();
            String tableName = "MonthMaster";
            newValues.put("ID", ID);
            newValues.put("MonthNameHn", MonthNameHn);
            newValues.put("MonthNameF", MonthNameF);
            newValues.put("ActualMnthID",ActualMnthID);
            DatabaseDPM.insertRow(tableName, newValues);

        }

        /**
         * Stores one district row in DistrictMaster under the server's DistrictID, the table that
         * setToTextbox reads.
         */
        public void saveInToLocalDBDistrict(String ID, String DistrictName) {
            ContentValues newValues = new ContentValues();
            String tableName = "DistrictMaster";
            newValues.put("ID", ID);
            newValues.put("DistrictName", DistrictName);
            DatabaseDPM.insertRow(tableName, newValues);

        }

    }

}
