// Stand-in for com.google.android.gms:play-services-gcm: not served by any registry here; nor is the Play services scheduler it talks to.
// A scheduled task: the service that runs it and its tag.
package com.google.android.gms.gcm;

public abstract class Task {

    final Class<? extends GcmTaskService> service;
    final String tag;

    Task(Class<? extends GcmTaskService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }
}
