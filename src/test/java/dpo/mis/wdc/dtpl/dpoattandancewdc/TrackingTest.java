/*
 * Robolectric tests for TrackerService and TrackerTaskService. The first starts the service, feeds
 * it a GPS fix, and records each status sent on STATUS_INTENT through LocalBroadcastManager:
 * tracking is expected after the fix and not_tracking after destroy. The second schedules a
 * one-off GCM task and runs the service that scheduling starts, which must open MainActivity in a
 * new task.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

public class TrackingTest extends AppTestBase {

    @Test
    public void eachFixIsKeptAndTheStatusBroadcast() throws Exception {
        grantAllPermissions();
        final List<Integer> statuses = new ArrayList<>();
        // The status is an int extra keyed by the status string resource. The default of 0 matches
        // no resource id, so a missing extra cannot pass as a real status.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra(context.getString(R.string.status), 0));
            }
        }, new IntentFilter(TrackerService.STATUS_INTENT));
        ServiceController<TrackerService> tracker = Robolectric.buildService(TrackerService.class,
                new Intent(app, TrackerService.class)).create().startCommand(0, 1);
        waitUntil(() -> true);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.7914);
        fix.setLongitude(85.0002);
        // The fix is passed straight to onLocationChanged. It must land in the static latitude and
        // longitude fields and cause exactly one broadcast.
        tracker.get().onLocationChanged(fix);
        waitUntil(() -> statuses.size() == 1);
        assertEquals(24.7914, TrackerService.latitude, 1e-9);
        assertEquals(85.0002, TrackerService.longitude, 1e-9);
        assertEquals(R.string.tracking, (int) statuses.get(0));

        // without Play services the location client never connects; destroying the service still ends cleanly
        tracker.destroy();
        waitUntil(() -> statuses.size() == 2);
        assertEquals(R.string.not_tracking, (int) statuses.get(1));
    }

    @Test
    public void theScheduledTaskOpensMain() {
        // Scheduling the one-off task starts TrackerTaskService, and the service intent started
        // this way is used to build the service.
        GcmNetworkManager.getInstance(app).schedule(new OneoffTask.Builder().setService(TrackerTaskService.class)
                .setExecutionWindow(60, 120).setUpdateCurrent(true).setTag(TrackerTaskService.TAG)
                .setRequiredNetwork(2).setRequiresCharging(false).build());
        Intent asked = shadowOf(app).getNextStartedService();

        TrackerTaskService task = Robolectric.buildService(TrackerTaskService.class, asked).create().startCommand(0, 1).get();
        Intent opened = shadowOf(task).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // A service has no activity task of its own, so an activity it starts needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
