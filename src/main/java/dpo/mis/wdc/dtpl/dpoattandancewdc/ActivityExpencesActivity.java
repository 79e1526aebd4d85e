/*
 * Loads four expense category lists from a server, fills four spinners with them, and posts one
 * expense record built from those choices, a chosen date, typed fields and an optional bill photo.
 * GetAllDetails fills two parallel sets of lists: model lists that keep each entry's Id, and name
 * lists that only feed the spinner adapters. On submit, the getIdOf methods match each spinner's
 * text back to an Id in the model lists, and UploadExpenseDetails sends the Ids and the form
 * values as JSON. A picked photo goes through EasyImage, then decodeFiles rescales it, and
 * converttoBase64String encodes it at upload time.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.TourPlanModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import utils.APIurls;
import utils.CommonMethods;
import utils.PermissionUtils;
import utils.ScalingUtilities;
import utils.StatusBarColor;
import utils.WebHandler;
import utils.YourPreference;

/**
 * Fields are shared by the UI callbacks and the two AsyncTask inner classes. The tasks read and
 * write the lists, response and imageURI directly rather than passing them as parameters.
 */
public class ActivityExpencesActivity extends AppCompatActivity {
    //Widget
    private TextView tv_cal_last_rec_date;
    private EditText et_cheque_no,et_amount,et_reference_no,et_brief_details;
    private ImageView iv_one;
    private Button btn_submit;
    private Spinner sp_mainHead,sp_sub_head,sp_component,sp_sub_component;
    //String
    private ProgressDialog pDialog;
    /**
     * Written only by GetAllDetails.doInBackground with the raw reply from the scheme call.
     * UploadExpenseDetails keeps its own separate response field.
     */
    private String response;
    private String filename = "";
    /**
     * Set by onPhotosReturned after a pick. It is read when the upload JSON is built and reset to
     * null after a successful upload, so the next record starts without an image.
     */
    private Uri imageURI;
    //Objects
    private JSONObject jsonObject;
    //Array List
    private ArrayList<String> SchemeHeadList,SchemeSubHeadList,ComponentHeadList,ComponentSubHeadList;
    /**
     * Each model list is filled in the same loop iteration as its matching name list, so both stay
     * in the same order. The getIdOf methods search by name, not by index, so the first entry with
     * a matching name wins.
     */
    private ArrayList<TourPlanModel> M_SchemeHeadList,M_SchemeSubHeadList,M_ComponentHeadList,M_ComponentSubHeadList;
    //Calender
    private DatePickerDialog.OnDateSetListener date;
    /**
     * Holds the last date chosen in the picker and is the date the picker opens at next time. It
     * is created in intilisedID, so onCalender depends on that method having run.
     */
    private Calendar myCalendar;
    /**
     * Request code passed to requestPermissions by getAllpermisiion.
     */
    private static final int PERMISSION_ALL = 200;
    /**
     * Assigned in cameraAction or gallaryAction just before getAllpermisiion runs, because that
     * method requests exactly this array.
     */
    private String[] totalPermission;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expences);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarColor.setStatusBarColor(this);
        // getSupportActionBar returns the toolbar set on the line above, which is why these calls
        // can chain on it directly.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle("Expenses Details");
        // Up navigation starts MainActivity explicitly and finishes this screen, so it does not
        // rely on the back stack. onBackPressed does the same.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityExpencesActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Binds views, starts the category download and attaches all listeners. Everything else on
        // the screen depends on this call.
        intilisedID();
    }

    /**
     * Opens the picker at the year, month and day held in myCalendar, and the result goes to the
     * date listener built in intilisedID. Because myCalendar is updated before the date is
     * checked, the picker also reopens at a date that was rejected.
     */
    public void onCalender(View view) {
        new DatePickerDialog(this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
    /**
     * Binds every widget before starting GetAllDetails, because that task's onPostExecute sets
     * adapters on these spinners. Listeners are attached after the task starts, but the spinners
     * stay empty until the task's result arrives on the UI thread.
     */
    private void intilisedID(){
        tv_cal_last_rec_date    = findViewById(R.id.tv_cal_last_rec_date);
        iv_one                  = findViewById(R.id.iv_one);
        sp_mainHead             = findViewById(R.id.sp_mainHead);
        sp_sub_head             = findViewById(R.id.sp_sub_head);
        sp_component            = findViewById(R.id.sp_component);
        sp_sub_component        = findViewById(R.id.sp_sub_component);
        btn_submit              = findViewById(R.id.btn_submit);
        et_cheque_no            = findViewById(R.id.et_cheque_no);
        et_amount               = findViewById(R.id.et_amount);
        et_reference_no         = findViewById(R.id.et_reference_no);
        et_brief_details        = findViewById(R.id.et_brief_details);
        // Runs while the remaining listener setup continues. Until it finishes, the spinners have
        // no adapter, so isValidate rejects any submit attempt.
        new GetAllDetails().execute();
        sp_mainHead.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                // Only a selection other than the R.string.select entry triggers the check. The
                // check only warns when there is no connection; it does not change the selection
                // or reload any list.
                if(!parent.getItemAtPosition(position).toString().equalsIgnoreCase(getString(R.string.select))) {
                    try {
                        if (!CommonMethods.isOnline(ActivityExpencesActivity.this))
                            new CommonMethods(ActivityExpencesActivity.this).showMessageDialog("Internet Not Available ", null);
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Calender
        myCalendar = Calendar.getInstance();
        // Converts the picked day into the label text, but only for dates that
        // CommonMethods.dateCompare accepts. Otherwise the label keeps its previous value and a
        // toast asks for an earlier day.
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear is zero-based, hence the +1. For example, dayOfMonth 5 with
                // monthOfYear 2 builds "5/3/" followed by the year, with no zero padding, and this
                // is the form passed to dateCompare and getStdDate.
                String myFormat = dayOfMonth+"/"+(monthOfYear+1)+"/"+year;
                if(new CommonMethods(ActivityExpencesActivity.this).dateCompare(myFormat)){
                    String Datetobesave=new CommonMethods(ActivityExpencesActivity.this).getStdDate(myFormat);
                    // The getStdDate result is what UploadExpenseDetails later sends as
                    // activityDate, read back from this label.
                    tv_cal_last_rec_date.setText(Datetobesave);
                }else{
                    Toast.makeText(ActivityExpencesActivity.this,"Please Select Day Before Today",Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Submits only when isValidate passes. Each spinner's text is then mapped back to an Id,
        // and if any of the four has no match, an error dialog is shown instead of starting the
        // upload.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isValidate()){
                    String MainHEadId=getIdOfMainhead(sp_mainHead.getSelectedItem().toString());
                    String SubHEadId=getIdOfSubMainhead(sp_sub_head.getSelectedItem().toString());
                    String ComponentID=getIdOfComponent(sp_component.getSelectedItem().toString());
                    String SubComponentID=getIdOfSubComponent(sp_sub_component.getSelectedItem().toString());
                    // Any single missing Id blocks the upload. This can happen when a spinner
                    // shows a name that is not found in its model list by the field that the
                    // lookup compares.
                    if(MainHEadId != null  && SubHEadId != null  && ComponentID != null && SubComponentID!= null){
                        new UploadExpenseDetails(MainHEadId,SubHEadId,ComponentID,SubComponentID).execute();
                    }else{
                        new CommonMethods(ActivityExpencesActivity.this).showMessageDialog("Component Id not found.please contact to data center.",null);
                    }
                }
            }
        });
    }

    /**
     * Searches the component sub-head models by componentheadname, the field GetAllDetails fills
     * from componentsubheadname. The match ignores case, the first match wins, and null is
     * returned when nothing matches. The list is non-null here only because isValidate required a
     * selected item, which needs the adapter set after a successful load.
     */
    private String getIdOfSubComponent(String s) {
        for(TourPlanModel tp:M_ComponentSubHeadList){
            if(s.equalsIgnoreCase(tp.componentheadname)){
                return  tp.Id;
            }
        }
        return null;
    }

    /**
     * Searches component head models by componentheadname, ignoring case. Returns the first
     * matching Id, or null when none matches.
     */
    private String getIdOfComponent(String s) {
        for(TourPlanModel tp:M_ComponentHeadList){
            if(s.equalsIgnoreCase(tp.componentheadname)){
                return  tp.Id;
            }
        }
        return null;
    }

    /**
     * Scheme head names are stored in the Place field by GetAllDetails, so this lookup compares
     * Place rather than a field with a scheme name.
     */
    private String getIdOfMainhead(String s) {
        for(TourPlanModel tp:M_SchemeHeadList){
            if(s.equalsIgnoreCase(tp.Place)){
                return  tp.Id;
            }
        }
        return null;
    }

    /**
     * Matches on schemesubhead, ignoring case. The first match wins, and null means the upload is
     * refused.
     */
    private String getIdOfSubMainhead(String s) {
        for(TourPlanModel tp:M_SchemeSubHeadList){
            if(s.equalsIgnoreCase(tp.schemesubhead)){
                return  tp.Id;
            }
        }
        return null;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message appears per
     * tap. Date, amount and brief details are required, and cheque and reference numbers are
     * optional. The final check catches spinners that never got an adapter because their list was
     * empty or the load failed.
     */
    private boolean isValidate(){
        boolean flag = false;
        // The date label is only ever filled by the date listener, so an empty label means no
        // accepted date has been picked.
        if(tv_cal_last_rec_date.getText().toString().trim().length() == 0){
            Toast.makeText(ActivityExpencesActivity.this, "Please Select date of payment", Toast.LENGTH_SHORT).show();
        }
        else if(et_amount.getText().toString().trim().length() == 0){
            et_amount.setError("please enter expense amount of activity. ");
            Toast.makeText(ActivityExpencesActivity.this, "Please Add Place", Toast.LENGTH_SHORT).show();
        }
        else if(et_brief_details.getText().toString().trim().length() == 0){
            et_brief_details.setError("please enter brief details of activity and expenses. ");
            Toast.makeText(ActivityExpencesActivity.this, "Please Add Place", Toast.LENGTH_SHORT).show();
        }
        else if(sp_mainHead.getSelectedItem() == null || sp_sub_head.getSelectedItem() == null || sp_component.getSelectedItem() == null || sp_sub_component.getSelectedItem() == null){
            Toast.makeText(ActivityExpencesActivity.this, "Data not found, Please try again.", Toast.LENGTH_SHORT).show();
        }
        else{
            flag = true;
        }
        return flag;
    }

    /**
     * Reads the stored "UserId" preference. It gives the same value as getUserDetails and is used
     * here to prefix photo names.
     */
    public String getLoginUserId() {
        return YourPreference.getInstance(ActivityExpencesActivity.this).getData("UserId");
    }

    /**
     * Shows a two-item chooser. The click handler compares the tapped label with the same literals
     * used in the array, so a label must be changed in both places.
     */
    public void onCamera(View view) {
        final String[] ch = { "From gallery","From camera"};
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Select");
        builder1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ch),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ch[which].equals("From gallery")) {
                            gallaryAction();
                        }
                        if (ch[which].equals("From camera")) {
                            cameraAction();
                        }
                    }
                });
        builder1.show();
    }
    /**
     * Builds a user- and time-based name and makes sure the WDC folder exists before any
     * permission check. The camera opens only when both storage write and camera are already
     * granted. Otherwise, on API 23 and above, it requests four permissions, and this call does
     * not open the camera afterwards, so the user has to choose again.
     */
    private void cameraAction() {
        filename = getLoginUserId()+"_"+System.currentTimeMillis()+"_bill";
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "WDC" + File.separator);
        if (!dir.exists())
            dir.mkdirs();
        int result = ContextCompat.checkSelfPermission(ActivityExpencesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED)
            EasyImage.openCamera(this, 0);
        else {
            totalPermission = new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            // Below API 23, permissions come from the manifest at install time, so this branch
            // makes no request there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getAllpermisiion();
        }

    }
    /**
     * Same flow as cameraAction, but it opens the gallery. It is still gated on the camera
     * permission as well as storage write.
     */
    private void gallaryAction() {
        filename = getLoginUserId()+"_"+System.currentTimeMillis()+"_bill";
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "WDC" + File.separator);
        if (!dir.exists())
            dir.mkdirs();
        int result = ContextCompat.checkSelfPermission(ActivityExpencesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED)
            EasyImage.openGallery(this, 0);
        else {
            totalPermission = new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getAllpermisiion();
        }
    }
    /**
     * imageURI is assigned before the preview is updated, so the chosen image is still uploaded
     * even if showing the preview throws, since the exception is only logged.
     */
    private void onPhotosReturned(Uri returnedPhotos) {

        try {
            imageURI = returnedPhotos;
            iv_one.setImageURI(returnedPhotos);
            iv_one.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e("Image", "ERROR:" + e.toString());
        }
    }

    /**
     * Decodes the picked file, scales it with ScalingUtilities using 720, 1280 and FIT, and writes
     * it as a new JPEG at quality 100 with a random UUID name in the WDC folder. When the write
     * succeeds, the original file is deleted and the new path is returned. On any failure the
     * original path is returned instead, so the caller always gets a usable file path.
     */
    private String decodeFiles(String imageUri) {
        String strMyImagePath = null;
        Bitmap scaledBitmap = null;
        try {
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(imageUri, 720, 1280, ScalingUtilities.ScalingLogic.FIT);
            scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, 720, 1280, ScalingUtilities.ScalingLogic.FIT);
            File mediaStorageDir = new File(Environment
                    .getExternalStorageDirectory().toString() + "/WDC");
            if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdir();
			}
            // A random UUID keeps each rewritten file distinct, so repeated picks never overwrite
            // one another.
            String imageName = UUID.randomUUID().toString() + ".jpg";
            Log.d("imageName",imageName);
            File out = new File(mediaStorageDir.getAbsolutePath(), imageName);
            strMyImagePath = out.getAbsolutePath();
            try {
                FileOutputStream fos = new FileOutputStream(out);
                // compress returning false counts as a failure, just like an exception, and
                // clearing the path makes the method fall back to the input file.
                if (!scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                    strMyImagePath = null;
                fos.flush();
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                strMyImagePath = null;
            } catch (Exception e) {
                e.printStackTrace();
                strMyImagePath = null;
            }
            // Frees the scaled bitmap's pixels once they are on disk, because only the file is
            // used from here on.
            scaledBitmap.recycle();
            File file = new File(imageUri);
            // The source is deleted only after a successful write, so a failed rewrite never loses
            // the picked image.
            if (strMyImagePath != null)
                file.delete();
        } catch (Throwable e) {
        }
        if (strMyImagePath == null) {
            return imageUri;
        }
        return strMyImagePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage matches the result to its own camera or gallery request and calls one of these
        // three callbacks.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                Log.d("imageFile",imageFile.toString());
                // The path returned by decodeFiles, rewritten or original, is what becomes
                // imageURI through onPhotosReturned.
                String strMyImagePath =decodeFiles(imageFile.toString());
                if (strMyImagePath != null) {
                    onPhotosReturned(Uri.fromFile(new File(strMyImagePath)));
                }
            }
            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                //Cancel handling, delete if was taken by camera
                if(source == EasyImage.ImageSource.CAMERA) {
                    // A photo taken by the camera but then cancelled stays on disk unless it is
                    // removed here. Gallery cancels have nothing to clean up.
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ActivityExpencesActivity.this);
                    if(photoFile != null)
                        photoFile.delete();
                }
            }
            // Picker errors are ignored, so the earlier preview and imageURI stay as they were.
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }
        });

    }

    /**
     * Requests the whole totalPermission array, including location and read storage, whenever
     * camera or storage write is missing, so the caller must assign that array first.
     */
    private void getAllpermisiion() {
        boolean hasCameraPermission = PermissionUtils.hasPermission(ActivityExpencesActivity.this, android.Manifest.permission.CAMERA);
        if (!hasCameraPermission || !PermissionUtils.hasPermission(ActivityExpencesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, totalPermission, PERMISSION_ALL);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(ActivityExpencesActivity.this,MainActivity.class);
        startActivity(in);
        finish();
    }
    /**
     * When the resolver gives no cursor, the URI's own path is used. Otherwise the DATA column of
     * the first row is read, and a missing column or empty result throws out to
     * converttoBase64String, which handles it.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String realPath = cursor.getString(idx);
            cursor.close();
            return realPath;
        }
    }
    /**
     * Returns Object so the result can be either the Base64 text or JSONObject.NULL. Any failure
     * in resolving, decoding or compressing yields JSON null, so the expense is still uploaded
     * without an image. The file is recompressed at JPEG quality 80 and encoded with
     * Base64.DEFAULT, which wraps the output into lines.
     */
    private Object converttoBase64String(Uri uri){
        try {
            String path = getRealPathFromURI(uri);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] b = baos.toByteArray();
            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            return encodedImage;
        }catch (Exception e){
            e.getStackTrace();
        }
        return JSONObject.NULL;
    }
    public String getUserDetails() {
        return YourPreference.getInstance(ActivityExpencesActivity.this).getData("UserId");
    }

    /**
     * Holds the four Ids found at submit time. Everything else is read from the form fields and
     * imageURI while doInBackground runs, so the values sent are whatever the fields hold at that
     * moment.
     */
    private class UploadExpenseDetails extends AsyncTask<String,Void,String>{
        /**
         * Stays null when building or posting the JSON throws, which onPostExecute reports as a
         * failure.
         */
        String response;
        private JSONObject jsonObject;
        String mainHeadId;
        String submainHeadId;
        String componentId;
        String subComponentId;
        public UploadExpenseDetails(String MainHEadId, String SubHEadId, String ComponentID, String SubComponentID) {
            this.mainHeadId = MainHEadId;
            this.submainHeadId = SubHEadId;
            this.componentId = ComponentID;
            this.subComponentId = SubComponentID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("api", APIurls.api);
                // The app version goes with every upload. The 252 status handled in onPostExecute
                // asks the user to update the app.
                jsonObject.put("version", CommonMethods.getVersion(ActivityExpencesActivity.this));
                jsonObject.put("mainHeadId",mainHeadId);
                jsonObject.put("submainHeadId",submainHeadId);
                jsonObject.put("componentId",componentId);
                jsonObject.put("subComponentId",subComponentId);
                // This is the label text set by the date listener, already converted by
                // getStdDate.
                String date = tv_cal_last_rec_date.getText().toString().trim();
                jsonObject.put("activityDate",date);
                String chequeNo = et_cheque_no.getText().toString().trim();
                // Optional fields that are blank after trimming are sent as JSON null rather than
                // an empty string. The same pattern follows for amount, reference number and
                // details.
                if(chequeNo!= null&& !chequeNo.equalsIgnoreCase(""))
                    jsonObject.put("chequeNo",chequeNo);
                else
                    jsonObject.put("chequeNo", JSONObject.NULL);
                String amount = et_amount.getText().toString().trim();
                if(amount!= null&& !amount.equalsIgnoreCase(""))
                    jsonObject.put("amount",amount);
                else
                    jsonObject.put("amount", JSONObject.NULL);
                String referenceNo = et_reference_no.getText().toString().trim();
                if(referenceNo!= null&& !referenceNo.equalsIgnoreCase(""))
                    jsonObject.put("referenceLetterNo",referenceNo);
                else
                    jsonObject.put("referenceLetterNo", JSONObject.NULL);

                String details = et_brief_details.getText().toString().trim();
                if(details!= null&& !details.equalsIgnoreCase(""))
                    jsonObject.put("details",details);
                else
                    jsonObject.put("details", JSONObject.NULL);
                // With no image chosen, imageUpload is JSON null. With one chosen, it is either
                // the Base64 text or JSON null if encoding failed.
                if(imageURI!= null&& !imageURI.equals("")) {
                    Object imageUploaded = converttoBase64String(imageURI);
                    jsonObject.put("imageUpload", imageUploaded);
                }else{
                    jsonObject.put("imageUpload", JSONObject.NULL);
                }
                String userId = getUserDetails();
                jsonObject.put("userId",userId);
                // Any exception before or during this post leaves response null, so the failure
                // dialog appears instead of a crash.
                response = WebHandler.callByPost(jsonObject.toString(),APIurls.submitExpenseDetails);
            }catch (Exception ex){
                ex.getStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty or null reply, a reply missing StatusCode or Message, or unparseable JSON
            // all end in the same retry message.
            if(result!= null && !result.equalsIgnoreCase("")){
                try {
                    jsonObject =  new JSONObject(result);
                    String statusCode   = jsonObject.getString("StatusCode");
                    String message  = jsonObject.getString("Message");
                    // Status 200 is handled as success: the server's message is shown and the form
                    // is cleared, while the spinners keep their choices. Clearing the date label
                    // means the next submit needs a new pick before isValidate passes.
                    if(statusCode.equalsIgnoreCase("200")){
                        new CommonMethods(ActivityExpencesActivity.this).showMessageDialog(message,null);

                        tv_cal_last_rec_date.setText("");
                        et_cheque_no.setText("");
                        et_amount.setText("");
                        et_reference_no.setText("");
                        et_brief_details.setText("");
                        iv_one.setImageBitmap(null);
                        imageURI = null;
                    }else if(statusCode.equalsIgnoreCase("252")){
                        //New ReleaseApp is Available for Download.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=dpo.mis.wdc.dtpl.dpoattandancewdc"));
                        // Tries the market scheme first. If no app handles it, it retries with the
                        // web address, and if that also throws, the outer catch shows the retry
                        // dialog.
                        try {
                            startActivity(intent);
                        }catch (Exception ex){
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=dpo.mis.wdc.dtpl.dpoattandancewdc"));
                            startActivity(intent);
                        }
                    }else{
                        new CommonMethods(ActivityExpencesActivity.this).showMessageDialog("failed to load. plz try again.!",null);
                    }
                }catch (Exception ex){
                    ex.getMessage();
                    new CommonMethods(ActivityExpencesActivity.this).showMessageDialog("failed to load. plz try again.!",null);
                }
            }else{
                new CommonMethods(ActivityExpencesActivity.this).showMessageDialog("failed to load. plz try again.!",null);
            }
        }
    }
    /**
     * Shows a blocking progress dialog, posts an empty JSON object to the scheme endpoint, and
     * parses four arrays into the model and name lists. It returns the status code to
     * onPostExecute, which fills the spinners.
     */
    private class GetAllDetails extends AsyncTask<String,Void,String>{
        JSONArray jsonArray;
        /**
         * Stays null when there is no reply or parsing fails. onPostExecute treats null as "Data
         * not found" and any other non-200 code as a connection failure.
         */
        private String StatusCode;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ActivityExpencesActivity.this);
            pDialog.setMessage("Getting ...Please wait");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the form cannot be used until the load ends and onPostExecute
            // dismisses the dialog.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The request body is an empty JSON object, so the reply does not depend on the user.
            response = WebHandler.callByPost("{}", APIurls.getScheme);
            if(response != null && !response.equalsIgnoreCase("")){
                try {
                    jsonObject =  new JSONObject(response);
                     StatusCode   = jsonObject.getString("StatusCode");
                    // The lists are created only on status 200, so with any other code they keep
                    // their earlier values, null on the first load.
                    if(StatusCode.equalsIgnoreCase("200")){
                        String scheme   = jsonObject.getString("M_SchemeHead");
                        String schemesub   = jsonObject.getString("M_SchemeSubHead");
                        String componenthead   = jsonObject.getString("M_ComponentHead");
                        String componentsubhead   = jsonObject.getString("M_ComponentSubHead");
                        // New list instances on every successful load, so a repeated run never
                        // appends duplicates to old data.
                        M_SchemeHeadList  =  new ArrayList<>();
                        M_SchemeSubHeadList  =  new ArrayList<>();
                        M_ComponentHeadList  =  new ArrayList<>();
                        M_ComponentSubHeadList  =  new ArrayList<>();
                        SchemeHeadList  =  new ArrayList<>();
                        SchemeSubHeadList  =  new ArrayList<>();
                        ComponentHeadList  =  new ArrayList<>();
                        ComponentSubHeadList  =  new ArrayList<>();
                        // Each array arrives as a field whose text getString returns, and that
                        // text is parsed again as a JSONArray.
                        jsonArray =  new JSONArray(scheme);
                        for(int i =0; i< jsonArray.length(); i++){
                            TourPlanModel dataModel  =  new TourPlanModel();
                            JSONObject object=jsonArray.getJSONObject(i);
                            dataModel.Id      =   object.getString("id");
                            // The scheme head name goes into Place, which is the field
                            // getIdOfMainhead compares against.
                            dataModel.Place   =   object.getString("schemehead");
                            M_SchemeHeadList.add(dataModel);
                            SchemeHeadList.add(dataModel.Place);
                        }
                        jsonArray =  new JSONArray(schemesub);
                        for(int i =0; i< jsonArray.length(); i++){
                            TourPlanModel dataModel  =  new TourPlanModel();
                            JSONObject object=jsonArray.getJSONObject(i);
                            dataModel.Id      =   object.getString("id");
                            dataModel.schemeid      =   object.getString("schemeid");
                            dataModel.schemesubhead   =   object.getString("schemesubhead");
                            dataModel.amount   =   object.getString("amount");

                            M_SchemeSubHeadList.add(dataModel);
                            SchemeSubHeadList.add(dataModel.schemesubhead);
                        }
                        jsonArray =  new JSONArray(componenthead);
                        for(int i =0; i< jsonArray.length(); i++){
                            TourPlanModel dataModel  =  new TourPlanModel();
                            JSONObject object=jsonArray.getJSONObject(i);
                            dataModel.Id      =   object.getString("id");
                            dataModel.schemesubheadid   =   object.getString("schemesubheadid");
                            dataModel.schemesubheadid1      =   object.getString("schemesubheadid1");
                            dataModel.componentheadname   =   object.getString("componentheadname");

                            M_ComponentHeadList.add(dataModel);
                            ComponentHeadList.add(dataModel.componentheadname);
                        }
                        jsonArray =  new JSONArray(componentsubhead);
                        for(int i =0; i< jsonArray.length(); i++){
                            TourPlanModel dataModel  =  new TourPlanModel();
                            JSONObject object=jsonArray.getJSONObject(i);
                            dataModel.Id      =   object.getString("id");
                            // The parent component head Id is stored in Place and the sub-head
                            // name in componentheadname, so getIdOfSubComponent matches on
                            // componentheadname.
                            dataModel.Place   =   object.getString("componentheadid");
                            dataModel.componentheadname   =   object.getString("componentsubheadname");
                            dataModel.amount   =   object.getString("amount");

                            M_ComponentSubHeadList.add(dataModel);
                            ComponentSubHeadList.add(dataModel.componentheadname);
                        }

                    }
                }catch (Exception ex){
                    ex.getStackTrace();
                    StatusCode = null;
                }
            }

            return StatusCode;
        }

        @Override
        protected void onPostExecute(String cn) {
            super.onPostExecute(cn);
            // Dismissed first so the dialog closes whatever branch follows, including the error
            // dialogs.
            pDialog.dismiss();
            try {
                if(cn!= null && !cn.equalsIgnoreCase("")) {
                    if(cn.equalsIgnoreCase("200")) {
                        try {
                            // Only non-empty lists get an adapter. A spinner left without one
                            // returns a null selection, which makes isValidate block submit.
                            if(ComponentSubHeadList!= null && ComponentSubHeadList.size()>0) {
                                ArrayAdapter adapter = new ArrayAdapter(ActivityExpencesActivity.this, android.R.layout.simple_spinner_dropdown_item, ComponentSubHeadList);
                                adapter.notifyDataSetChanged();
                                sp_sub_component.setAdapter(adapter);
                            }
                            if(ComponentHeadList!= null && ComponentHeadList.size()>0) {
                                ArrayAdapter adapter = new ArrayAdapter(ActivityExpencesActivity.this, android.R.layout.simple_spinner_dropdown_item, ComponentHeadList);
                                adapter.notifyDataSetChanged();
                                sp_component.setAdapter(adapter);
                            }
                            if(SchemeSubHeadList!= null && SchemeSubHeadList.size()>0) {
                                ArrayAdapter adapter = new ArrayAdapter(ActivityExpencesActivity.this, android.R.layout.simple_spinner_dropdown_item, SchemeSubHeadList);
                                adapter.notifyDataSetChanged();
                                sp_sub_head.setAdapter(adapter);
                            }
                            if(SchemeHeadList!= null && SchemeHeadList.size()>0) {
                                ArrayAdapter adapter = new ArrayAdapter(ActivityExpencesActivity.this, android.R.layout.simple_spinner_dropdown_item, SchemeHeadList);
                                adapter.notifyDataSetChanged();
                                sp_mainHead.setAdapter(adapter);
                            }
                        }catch (Exception ex){
                            ex.getStackTrace();
                        }
                    }else{
                        // Reached when the server replied with a status other than 200.
                        new CommonMethods(ActivityExpencesActivity.this).showMessageDialog("Failed to connect. PLease contact to data center.",null);
                    }
                }else{
                    // Reached when there was no reply or parsing failed and the status was cleared
                    // to null.
                    new CommonMethods(ActivityExpencesActivity.this).showMessageDialog("Data not found, Please try again.",null);
                }
            } catch (Exception ex) {
                ex.getStackTrace();
                new CommonMethods(ActivityExpencesActivity.this).showMessageDialog("Failed to connect. PLease contact to data center.",null);
            }
        }
    }

}
