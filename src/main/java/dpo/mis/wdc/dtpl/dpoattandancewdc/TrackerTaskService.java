/*
 * Task run by GcmNetworkManager when TrackerService's scheduled restart fires. It opens
 * MainActivity in a new task, as a service context requires, and always reports success so the
 * task is not retried.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class TrackerTaskService extends GcmTaskService {
    public static final String TAG = TrackerTaskService.class.getSimpleName();

    @Override
    public int onRunTask(TaskParams taskParams) {
        Log.i(TAG, "onRunTask");

        Intent startServiceIntent = new Intent(this, MainActivity.class);
        startServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startServiceIntent);

        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
