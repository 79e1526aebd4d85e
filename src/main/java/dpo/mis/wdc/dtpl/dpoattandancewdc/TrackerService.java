/*
 * Android service that, once created, connects a Google Play services client and asks the fused
 * location provider for high-accuracy updates. Each update is written to the static latitude,
 * longitude and mlocation fields. It also triggers a local broadcast on STATUS_INTENT saying
 * tracking or not tracking, chosen by whether a network is connected. A partial wake lock is taken
 * on the first connection. onDestroy broadcasts not tracking, cancels the notification, stops
 * updates, disconnects the client and releases the lock. Further helpers sign in to Firebase,
 * fetch remote config, compare a location with a stored status, read the battery level, append
 * statuses to a file and schedule a restart through TrackerTaskService.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.Map;

public class TrackerService extends Service implements LocationListener {
    public static final String STATUS_INTENT = "status";
    private static final String TAG = TrackerService.class.getSimpleName();
    private static final int FOREGROUND_SERVICE_ID = 1;
    private static final int NOTIFICATION_ID = 1;
    private static final int CONFIG_CACHE_EXPIRY = 600;
    /**
     * Static so other classes can read the last fix without binding. They hold 0, and mlocation
     * null, until the first update arrives.
     */
    public static double latitude, longitude;
    public static Location mlocation;

    private PowerManager.WakeLock mWakelock;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;

    private SharedPreferences mPrefs;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private DatabaseReference mFirebaseTransportRef;
    /**
     * Statuses compared by locationIsAtStatus; each map is read for Double values under lat and
     * lng.
     */
    private LinkedList<Map<String, Object>> mTransportStatuses = new LinkedList<>();
    private GoogleApiClient mGoogleApiClient;

    private GoogleApiClient.ConnectionCallbacks mLocationRequestCallback = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {

            // Updates are asked for every 20 seconds, but accepted as often as every 100 ms when
            // other requests produce fixes sooner.
            LocationRequest request = new LocationRequest();
            request.setInterval(20000);
            request.setFastestInterval(100);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Without either location permission the method returns before requesting updates, so
            // no wake lock is taken either.
            if (ActivityCompat.checkSelfPermission(TrackerService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TrackerService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, TrackerService.this);

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off so updates keep
            // arriving. It is taken once, also when the client reconnects, and held until onDestroy
            // releases it.
            if (mWakelock == null) {
                mWakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
                mWakelock.acquire();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Tracking starts as soon as the service is created. The client connects asynchronously,
        // and onConnected then requests the updates.
        startLocationTracking();
    }

    @Override
    public void onDestroy() {
        // Listeners learn first that tracking has stopped.
        setStatusMessage(R.string.not_tracking);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }

        if (mGoogleApiClient != null) {
            // Updates can only be removed on a connected client; disconnect runs in either case.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }

        if (mWakelock != null) {
            // Releases the single acquire taken in onConnected.
            mWakelock.release();
        }

        super.onDestroy();
    }

    private void authenticate(String email, String password) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Log.i(TAG, "authenticate: " + task.isSuccessful());
                // On a failed sign-in a short toast is shown and the service stops itself.
                if (!task.isSuccessful()) {
                    Toast.makeText(TrackerService.this, "auth_failed", Toast.LENGTH_SHORT).show();
                    stopSelf();
                }
            }
        });
    }

    private void fetchRemoteConfig() {
        // No cache expiration when developer mode is enabled
        long cacheExpiration = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : CONFIG_CACHE_EXPIRY;

        // Cache expiry is otherwise 600 seconds. Fetched values take effect only after
        // activateFetched, so until a fetch succeeds getLong keeps returning the previously active
        // values.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "Remote config fetched");
                mFirebaseRemoteConfig.activateFetched();
            }
        });
    }

    private void startLocationTracking() {

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(mLocationRequestCallback)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    private boolean locationIsAtStatus(Location location, int index) {

        // An index past the end of the list means there is no status to compare, so the result is
        // false.
        if (mTransportStatuses.size() <= index) {
            return false;
        }
        Map<String, Object> status = mTransportStatuses.get(index);

        Location statusLocation = new Location("");
        statusLocation.setLatitude((Double) status.get("lat"));
        statusLocation.setLongitude((Double) status.get("lng"));

        float distanceFromStatus = location.distanceTo(statusLocation);
        Log.d("Location Tracking", String.format("Distance from status %s is %sm", index, distanceFromStatus));

        // True when nearer than the remote LOCATION_MIN_DISTANCE_CHANGED in meters, e.g. 12.5 m
        // against a setting of 20 gives true.
        return distanceFromStatus < mFirebaseRemoteConfig.getLong("LOCATION_MIN_DISTANCE_CHANGED");
    }

    /**
     * Returns a value from 0 to 100 for battery level.
     */
    private float getBatteryLevel() {
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = 1;
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        }
        // E.g. level 45 of scale 100 gives 45.0. With no broadcast, the defaults give -1 / 1 * 100
        // = -100.
        return ((float) level / scale) * 100.0f;
    }

    private void logStatusToStorage(Map<String, Object> status) {
        try {
            // Each call appends one line, the map's toString, to a file in the root of public
            // external storage, creating the file first if absent. Errors are only logged.
            File file = new File(Environment.getExternalStoragePublicDirectory(""),
                    "transport-tracker-log.txt");

            if (!file.exists()) {
                file.createNewFile();
            }

            FileWriter writer = new FileWriter(file.getAbsolutePath(), true);
            writer.append(status.toString() + "\n");
            writer.close();

        } catch (Exception e) {
            Log.e(TAG, "Log file error", e);
        }
    }

    private void shutdownAndScheduleStartup(int seconds) {
        Log.i(TAG, "overnight shutdown, seconds to startup: " + seconds);

        // Runs TrackerTaskService between seconds and seconds + 60 from now, e.g. 3600 gives a
        // window of 3600 to 3660. setUpdateCurrent replaces a pending task with the same tag.
        OneoffTask task = new OneoffTask.Builder().setService(TrackerTaskService.class)
                .setExecutionWindow(seconds, seconds + 60).setUpdateCurrent(true)
                .setTag(TrackerTaskService.TAG).setRequiredNetwork(2)
                .setRequiresCharging(false).build();
        GcmNetworkManager.getInstance(this).schedule(task);

        // Stop the current service now!
        stopSelf();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored in the static fields before the network check, so readers see it
        // whether or not tracking is reported.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        mlocation = location;

        final ConnectivityManager connMgr = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // The broadcast status reflects network connectivity at the moment of the update, not the
        // location itself.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            setStatusMessage(R.string.tracking);
        } else {
            setStatusMessage(R.string.not_tracking);
        }
    }

    private void setStatusMessage(int messageResourceId) {
        Intent intent = new Intent(STATUS_INTENT);
        // The extra's key is the R.string.status text and its value is the message's resource id,
        // which receivers must resolve themselves.
        intent.putExtra(getString(R.string.status), messageResourceId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
