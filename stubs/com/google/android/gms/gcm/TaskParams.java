// Stand-in for com.google.android.gms:play-services-gcm: not served by any registry here; nor is the Play services scheduler it talks to.
// What a running task is given: its tag.
package com.google.android.gms.gcm;

public class TaskParams {

    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
