package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import utils.SingleShotLocationProvider;
import utils.StatusBarColor;

/**
 * The login screen: a fingerprint touch logs the user in, and that login is the attendance "in".
 * FingerprintHandler does the login; this screen takes one location fix and arms the sensor.
 */
public class LoginActivity extends AppCompatActivity {
    public static double latitude, longitude;

    // FingerprintHandler calls startTracking() and intilisedFingerprintlock() on a new LoginActivity
    // that Android never attached, so both work through the login screen that is showing.
    private static LoginActivity loginScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarColor.setStatusBarColor(this);
        loginScreen = this;
        gpsLatlng();
        intilisedFingerprintlock();
    }

    @Override
    protected void onDestroy() {
        if (loginScreen == this) {
            loginScreen = null;
        }
        super.onDestroy();
    }

    private void gpsLatlng() {
        try {
            SingleShotLocationProvider.requestSingleUpdate(this,
                    new SingleShotLocationProvider.LocationCallback() {
                        @Override
                        public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                            latitude = location.latitude;
                            longitude = location.longitude;
                        }
                    });
        } catch (Exception e) {
            Log.d("Location", "no location fix: " + e.getMessage());
        }
    }

    public void intilisedFingerprintlock() {
        if (loginScreen == null) {
            return;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) loginScreen.getSystemService(FINGERPRINT_SERVICE);
        new FingerprintHandler(loginScreen).startAuth(fingerprintManager, null);
    }

    public void startTracking() {
        if (loginScreen == null) {
            return;
        }
        loginScreen.startService(new Intent(loginScreen, TrackerService.class));
    }
}
