/*
 * Handles the result of a fingerprint scan and, on success, logs the user in with the server.
 * startAuth starts the scan; the platform then calls one of the four callbacks, and each passes
 * through update. A failed scan or an error only shows a toast, while success first makes sure a
 * location is known, taking it from LoginActivity when TrackerService has none, and then runs
 * SendLoginStatusAsynTask. That task posts the location and device IMEI, and on a 200 reply stores
 * the user's details in preferences and the local UserDetails table and opens MainActivity; every
 * outcome of the task re-arms the fingerprint lock.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import org.json.JSONObject;

import utils.APIurls;
import utils.CommonMethods;
import utils.DatabaseDPM;
import utils.WebHandler;
import utils.YourPreference;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    /**
     * Used for the permission check, dialogs, toasts, preferences, the phone service and starting
     * MainActivity.
     */
    private Context context;

    public FingerprintHandler(Context mContext) {
        context = mContext;
    }
    /**
     * Without the fingerprint permission it returns silently and no callback ever fires; the
     * CancellationSignal is local, so nothing here can cancel the scan later.
     */
    public void startAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        this.update("Fingerprint Authentication error\n" + errString, false);
    }
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        this.update("Fingerprint Authentication help\n" + helpString, false);
    }
    @Override
    public void onAuthenticationFailed() {
        this.update("Fingerprint Authentication failed.", false);
    }
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        this.update("Fingerprint Authentication succeeded.", true);
    }

    /**
     * success is true only from onAuthenticationSucceeded; every other callback just shows e as a
     * toast.
     */
    public void update(String e, Boolean success){
        if (success){
            // A latitude of exactly 0 is treated as no location yet, first in TrackerService and
            // then in LoginActivity.
            if(TrackerService.latitude==0){
               if(LoginActivity.latitude==0){
                    // no location yet: tracking starts, and the login waits for a touch once it is found
                    new LoginActivity().startTracking();
                    new CommonMethods(context).showMessageDialog("Location not found yet, please touch again",null);
                    new LoginActivity().intilisedFingerprintlock();
                }else{
                   // Copies LoginActivity's position into TrackerService, whose static fields the
                   // task reads for lat and lng.
                   TrackerService.latitude=LoginActivity.latitude;
                   TrackerService.longitude=LoginActivity.longitude;
                   new SendLoginStatusAsynTask().execute();
                }
            }else{
                new SendLoginStatusAsynTask().execute();
            }


        }else{
            CommonMethods.showToast(context,e);
        }
    }

    private class SendLoginStatusAsynTask extends AsyncTask<String, Void, String> {

        private String response="";
        private JSONObject jsonObject;

        ProgressDialog pDialog;
        String password;
        String userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Checking Credentials ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try{

                // If building the JSON throws, including a failure inside getDeviceImei, the task
                // returns "" and onPostExecute reports a connection failure.
                jsonObject = new JSONObject();
                jsonObject.put("api",APIurls.api);
                jsonObject.put("isOthanticate","true");
                jsonObject.put("lat",String.valueOf(TrackerService.latitude));
                jsonObject.put("lng",String.valueOf(TrackerService.longitude));
                jsonObject.put("imeiNumber",getDeviceImei());
                jsonObject.put("IsLogout","false");

            }catch(Exception e){
                e.printStackTrace();
                e.getMessage();
                return "";
            }
            try {
                // A failed post is only logged; response keeps its initial "" and takes the same
                // failure path.
                response=WebHandler.callByPost(jsonObject.toString(),APIurls.loginWithFingerPrint);
            }catch(Exception e){
                e.printStackTrace();
                e.getMessage();

            }
            return response;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            try{
                if(s !=null && !s.equalsIgnoreCase("")){
                    Log.d("status code","response received");
                    String StatusCode ="";
                    String Message     ="";
                    String Id          ="";
                    String DistrictId  ="";
                    String UserName    ="";
                    String address     ="";
                    String time        ="";
                    // Keys are read in order, so a missing key stops parsing there; for example,
                    // without "Id", StatusCode and Message are set but the later values keep their
                    // defaults.
                    try{
                        JSONObject admJsonObject=new JSONObject(s);
                        StatusCode =admJsonObject.getString("StatusCode");
                        Message=admJsonObject.getString("Message");

                        Id=admJsonObject.getString("Id");
                        DistrictId=admJsonObject.getString("DistrictId");
                        UserName=admJsonObject.getString("UserName");


                        userId=admJsonObject.getString("userId");
                        password=admJsonObject.getString("password");
                        time=admJsonObject.getString("time");
                        address=admJsonObject.getString("address");
                    }catch(Exception e){
                        // time is only kept when the whole response was parsed
                        time="";
                        e.getStackTrace();
                    }
                    if(StatusCode !=null && !StatusCode.equalsIgnoreCase("")){
                        // On "200" the reply's Id is saved as UserId, which ElClSlActivity later
                        // sends, and dpmDisIdAddInchrge is cleared with null.
                        if(StatusCode.equalsIgnoreCase("200")){
                            YourPreference preference=YourPreference.getInstance(context);
                            preference.saveDataString("token","yes");
                            preference.saveDataString("UserId",Id);
                            preference.saveDataString("isLogIn","true");
                            preference.saveDataString("districtId",DistrictId);
                            preference.saveDataString("dpmDisIdAddInchrge",null);
                            preference.saveDataString("time",time);
                            preference.saveDataString("address",address);
                            saveInToLocalDBUserDetails(Id,userId,password,DistrictId,UserName);


                            YourPreference yourPreference=YourPreference.getInstance(context);
                            // sessionDate is written only when it is missing, empty or different
                            // from CommonMethods.getDate(), so repeated logins with the same date
                            // leave it unchanged.
                            String sessionDate =yourPreference.getData("sessionDate");
                            String dateId=new CommonMethods(context).getDate();
                            if(sessionDate !=null && !sessionDate.equalsIgnoreCase("")){
                                if(!sessionDate.equalsIgnoreCase(dateId)){
                                    yourPreference.saveDataString("sessionDate",new CommonMethods(context).getDate());

                                }
                            }
                            else {
                                yourPreference.saveDataString("sessionDate",new CommonMethods(context).getDate());

                            }
                            CommonMethods.showToast(context,Message);
                            context.startActivity(new Intent(context, MainActivity.class));
                            new LoginActivity().intilisedFingerprintlock();


                        }else{
                            CommonMethods.showToast(context,Message);
                            new LoginActivity().intilisedFingerprintlock();
                            new CommonMethods( context).showMessageDialog(Message,null);
                        }
                    }else{
                        CommonMethods.showToast(context,"Failed to Connect. ");
                        new LoginActivity().intilisedFingerprintlock();
                        new CommonMethods( context).showMessageDialog("Failed to connect",null);
                    }
                }else{
                    new CommonMethods( context).showMessageDialog("Failed to connect",null);
                    new LoginActivity().intilisedFingerprintlock();
                }

            }catch(Exception e){
                e.printStackTrace();
                Log.i("Login Exception",String.valueOf(e));
                new LoginActivity().intilisedFingerprintlock();


            }

        }
    }

    /**
     * getDeviceId needs the phone-state permission; anything it throws reaches the first try in
     * doInBackground.
     */
    private String getDeviceImei() {

            // Reads the IMEI of the device

        String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        Log.d("msg","DeviceImei "+deviceId);


        return deviceId;

    }


    /**
     * userID receives the reply's userId and UID receives its Id; each call inserts one row into
     * UserDetails.
     */
    public void saveInToLocalDBUserDetails(String uid,String userId,String password,String districtId,String userName){

        ContentValues contentValues=new ContentValues();
        contentValues.put("userID",userId);
        contentValues.put("password",password);
        contentValues.put("UID",uid);
        contentValues.put("DistrictId",districtId);
        contentValues.put("UserName",userName);
        DatabaseDPM.insertRow("UserDetails",contentValues);


    }
}
