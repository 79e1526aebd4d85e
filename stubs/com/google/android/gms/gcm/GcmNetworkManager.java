// Stand-in for com.google.android.gms:play-services-gcm: not served by any registry here; nor is the Play services scheduler it talks to.
// schedule() starts the task's service at once with its tag: no delay window, network or charging condition is applied.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;

    static final String EXTRA_TAG = "tag";

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context.getApplicationContext());
    }

    public void schedule(Task task) {
        context.startService(new Intent(context, task.service).putExtra(EXTRA_TAG, task.tag));
    }
}
