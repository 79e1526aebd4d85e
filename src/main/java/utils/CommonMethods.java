/*
 * Shared helpers for the app's screens: converting dates between dd/MM/yyyy, dd-MMM-yyyy and
 * timestamp patterns, comparing a date with today, turning two date-times into a day count rounded
 * to half days, checking connectivity, reading device identifiers, copying the SQLite file and
 * showing messages. Static methods take their own Context, while instance methods use the one
 * given to the constructor, so build the object from an Activity when a dialog is needed.
 * getTotalDays passes its raw day fraction to getCalculatedDays for rounding. checkDBDataTable
 * reads through DatabaseDPM's shared connection, so DatabaseDPM.open() must have run first.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.chootdev.csnackbar.Duration;
import com.chootdev.csnackbar.Snackbar;
import com.chootdev.csnackbar.Type;

import dpo.mis.wdc.dtpl.dpoattandancewdc.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CommonMethods {
    /**
     * Context used by the instance methods for file access, the toast and dialog inflation.
     */
    private Context ctx;
    /**
     * Request code given to requestPermissions in getIMEI; the grant result comes back to the
     * Activity's onRequestPermissionsResult carrying this code.
     */
    private static final int REQUEST_READ_PHONE_STATE = 12121;

    public CommonMethods(Context ctx) {
        this.ctx = ctx;
    }
    /**
     * Copies the named database file into the app's internal files folder as DPMLocalCopy.db,
     * overwriting any earlier copy. It does nothing if that folder is not writable or the source
     * file is missing. Exceptions are only printed, so the caller gets no failure signal beyond
     * the toast not appearing.
     */
    public void exportDatabase(String databaseName)
    {
        try
        {
            File sd = ctx.getFilesDir();
            File data = Environment.getDataDirectory();
            if (sd.canWrite())
            {
                // The path is resolved under Environment.getDataDirectory(); java.io.File
                // collapses the doubled slashes, giving the package's databases folder.
                String currentDBPath = "//data//" + ctx.getPackageName() + "//databases//" + databaseName;
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, "DPMLocalCopy.db");
                if (currentDB.exists())
                {
                    // try-with-resources closes both channels even if the transfer throws;
                    // transferFrom copies src.size() bytes starting at position 0.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                    Toast.makeText(ctx, "Databse copied", Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when an active network exists and is connected or still connecting, so true
     * does not guarantee that data can flow yet.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the table has no rows and false when it has any, the inverse of "has
     * data". The table name is concatenated into the SQL, so pass only known table names.
     */
    public static boolean checkDBDataTable(String tablename) {
        boolean flag = true;
        String sql = "SELECT count(*) FROM '" + tablename + "'";
        Cursor c = DatabaseDPM.query(sql);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        if (count > 0) {
            flag = false;
            Log.d("count", count + "");
        }
        return flag;
    }

    /**
     * Walks every interface and returns the first non-loopback address of the requested family,
     * treating a colon as the sign of IPv6. An IPv6 address loses its zone part and is
     * upper-cased, e.g. fe80::1%wlan0 becomes FE80::1. It returns an empty string when nothing
     * matches or any exception occurs.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        } // for now eat exceptions
        return "";
    }

    /**
     * Static copy of the last identifier read by getIMEI, shared by all callers.
     */
    private static String imeiNo;

    /**
     * Without READ_PHONE_STATE it starts the permission request and returns "not found"
     * immediately, without waiting for the user, so the caller must ask again after the grant. The
     * context must be an Activity for the cast.
     */
    public static String getIMEI(Context context) {

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
            return "not found";
        } else {
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            imeiNo = mTelephony.getDeviceId();
            // return device imei

            return mTelephony.getDeviceId();
        }

    }


    /**
     * Static variant of exportDatabase: it copies DatabaseDPM.DATABASE_NAME into the internal
     * files folder as dpm_mobile_database.txt and shows no toast.
     */
    public static void exportDatabase(Context cxt) {
        String databaseName = DatabaseDPM.DATABASE_NAME;
        try {
            File sd = cxt.getFilesDir();
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                String currentDBPath = "//data//" + cxt.getPackageName() + "//databases//" + databaseName;
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, "dpm_mobile_database.txt");
                if (currentDB.exists()) {
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes the image file, re-encodes it as JPEG at quality 60 to shrink it, and returns Base64
     * with DEFAULT flags, which wrap the output with line breaks.
     */
    public static String base64Image(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(new File(imagePath).toString());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] b = baos.toByteArray();

        String base64Image = Base64.encodeToString(b, Base64.DEFAULT);
        return base64Image;
    }


    /**
     * On API 21 and later it shows a long custom-coloured snackbar through the library's static
     * calls; older devices get a short Toast instead.
     */
    public static void showToast(Context ctx, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Snackbar.with(ctx, null);
            Snackbar.type(Type.CUSTOM, 0xFF00A7A5);
            Snackbar.message(msg);
            Snackbar.duration(Duration.LONG);
            Snackbar.show();
        } else {
            Toast toast = Toast.makeText(ctx, "" + msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * Turns dd-MMM-yyyy text into dd/MM/yyyy. Input that does not parse is returned unchanged, so
     * callers can receive either format. Month abbreviations are matched in the default locale.
     */
    public static String changeDateFormat(String dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

        Date date = null;
        try {
            date = sdf.parse(dt);
        } catch (ParseException e) {
            e.printStackTrace();
            return dt;
        }

        String getDate = new SimpleDateFormat("dd/MM/yyyy").format(date);

        return getDate;
    }

    /**
     * Parses only the first character, so "7abc" gives 7. An empty string or a non-digit first
     * character throws.
     */
    public static int firstDigit(String s)  {
        return Integer.parseInt(s.substring(0, 1));
    }

    /**
     * Returns this package's versionName, or an empty string if the lookup fails.
     */
    public static String getVersion(Context ctx) {
        PackageInfo pInfo = null;
        String version = "";
        try {
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * True when the entered dd/MM/yyyy date is today or earlier. Today is formatted and re-parsed
     * so that both dates sit at midnight and only calendar days are compared. Unparseable input
     * gives false.
     */
    public boolean dateCompare(String enteredDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cDate = sdf.format(new Date());
        Date fDate = null, sEcdate = null;
        try {
            fDate = sdf.parse(enteredDate);
            sEcdate = sdf.parse(cDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        if (fDate.before(sEcdate) || fDate.equals(sEcdate)) {
            return true;
        } else {
            return false;
        }


    }


    /**
     * True only for dates strictly after today. Unparseable input also gives false, so false does
     * not mean "today or earlier".
     */
    public boolean dateCompareAfter(String enteredDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String cDate = sdf.format(new Date());
        Date fDate = null, sEcdate = null;
        try {
            fDate = sdf.parse(enteredDate);
            sEcdate = sdf.parse(cDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        if (fDate.after(sEcdate)) {
            return true;
        } else {
            return false;
        }


    }


    /**
     * Focuses the given field first so the user lands on it after dismissing the dialog. The
     * dialog uses the custom layout with its title hidden, and it can only be closed with OK. ctx
     * must be an Activity context for the dialog window to show.
     */
    public void showMessageDialog(final String msg, EditText etFocus) {
        if (etFocus != null)
            etFocus.requestFocus();

        final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.alert_dialog_view, null);
        TextView title = alertDialogView.findViewById(R.id.title);
        TextView messageTV = alertDialogView.findViewById(R.id.message);

        title.setVisibility(View.GONE);
        messageTV.setText(msg);
        alertDialog.setView(alertDialogView);

        alertDialog.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog customAlertDialog = alertDialog.create();
        customAlertDialog.show();
    }


    /**
     * Parses both values as "d MMM yyyy hh:mm a", converts the gap to whole hours and divides by
     * 24. Example: 30 hours gives 1.25 days, which getCalculatedDays turns into "1.5". If either
     * value fails to parse, the result is an empty string.
     */
    public String getTotalDays(String str_date, String end_date) {
        String days = "";
        long hours = 0;
        long minutes = 0;

        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy hh:mm a");

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = dateFormat.parse(end_date);
            d2 = dateFormat.parse(str_date);

            //in milliseconds
            long diff = d1.getTime() - d2.getTime();

            // Integer division drops leftover minutes, so 29 hours 59 minutes counts as 29 hours.
            hours = diff / (60 * 60 * 1000);
            minutes = diff % (60 * 60 * 1000);

            double calculatedDay = (double) hours / 24;

            days = getCalculatedDays(calculatedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }


    // Rounds a day count to whole or half days based on the two decimal digits.
    private String getCalculatedDays(double calDays) {
        float dayValue = 0.0f;

        // Rounds to two decimals by scaling: 1.256 becomes 125.6, rounds to 126, then 1.26.
        calDays = Math.round(calDays * 100);

        calDays = (calDays / 100);

        int fraValue = 0, wholeNum = 0;

        String strfraValue, wholeNumVal;

        String daysValue = String.valueOf(calDays);

        try {
            String[] arr = daysValue.split("\\.");

            // Appending "0" makes a single fraction digit count as tenths, so "1.5" yields 50, not
            // 5, and "1.0" yields 0.
            strfraValue = (arr[1] + "0").substring(0, 2);
            wholeNumVal = arr[0];

            fraValue = Integer.parseInt(strfraValue);

            wholeNum = Integer.parseInt(wholeNumVal);

            // A fraction of 1 to 25 hundredths adds a half day and 26 to 99 rounds up to the next
            // whole day. Example: 2.10 gives 2.5, 2.30 gives 3.0, and 2.0 stays 2.0.
            if (fraValue <= 25 && fraValue != 0) {
                dayValue = (float) (wholeNum + 0.5);
            } else if (fraValue > 25 && fraValue != 0) {
                dayValue = wholeNum + 1;
            } else {
                dayValue = wholeNum;
            }

        } catch (Exception e) {
            // Any parse failure leaves dayValue at 0.0. For example, a double printed in exponent
            // form such as 1.0E7 makes the fraction "0E", which fails to parse, so the result is
            // "0.0".
            e.getMessage();
        }

        // The result always carries a decimal point, e.g. "2.0" or "1.5".
        String stringValue = String.valueOf(dayValue);

        return stringValue;
    }


    /**
     * Inverse of changeDateFormat: dd/MM/yyyy becomes dd-MMM-yyyy, and unparseable input is
     * returned unchanged.
     */
    public String getStdDate(String date1) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        Date date = null;
        try {
            date = sdf.parse(date1);
        } catch (ParseException e) {
            e.printStackTrace();
            return date1;
        }

        String getEnterDate1 = new SimpleDateFormat("dd-MMM-yyyy").format(date);

        return getEnterDate1;

    }


    /**
     * Current time in 12-hour form with an AM/PM marker, the shape getTotalDays does not parse
     * because of its different day and month pattern.
     */
    public String getDateAndTime() {

        String timeStamp = new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date());

        return timeStamp;
    }


    /**
     * Today in dd/MM/yyyy, the pattern that dateCompare, dateCompareAfter and getStdDate parse.
     */
    public String getDate() {

        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        return date;
    }



    /**
     * 24-hour timestamp with milliseconds; the fixed-width, year-first layout makes string order
     * match time order.
     */
    public String getDateAndTimeLog() {

        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());

        return timeStamp;
    }


    /**
     * Same layout without milliseconds, and static, so no instance is needed.
     */
    public static String getDateAndTimeLogWithoutSec() {

        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        return timeStamp;
    }


}
