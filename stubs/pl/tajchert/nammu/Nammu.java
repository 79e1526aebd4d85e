// Stand-in for pl.tajchert:nammu: not served by any registry here; the one call the app makes.
// Answers at once when the permission is held, else asks for it and answers the callback with the user's choice.
package pl.tajchert.nammu;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.concurrent.atomic.AtomicReference;

public class Nammu {

    public static void askForPermission(ComponentActivity activity, String permission, final PermissionCallback permissionCallback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            permissionCallback.permissionGranted();
            return;
        }
        // The registry hands the answer back without the activity forwarding onRequestPermissionsResult.
        final AtomicReference<ActivityResultLauncher<String>> launcher = new AtomicReference<>();
        launcher.set(activity.getActivityResultRegistry().register("nammu:" + permission,
                new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean granted) {
                        launcher.get().unregister();
                        if (granted) {
                            permissionCallback.permissionGranted();
                        } else {
                            permissionCallback.permissionRefused();
                        }
                    }
                }));
        launcher.get().launch(permission);
    }
}
