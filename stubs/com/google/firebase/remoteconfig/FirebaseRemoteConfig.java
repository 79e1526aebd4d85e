// Stand-in for com.google.firebase:firebase-config: not served by any registry here; no remote config service exists here either.
// Fetches fail, nothing is ever activated, and values are the defaults (0).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApiNotAvailableException;

public class FirebaseRemoteConfig {

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo();
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new FirebaseApiNotAvailableException("no remote config service here"));
    }

    /** Nothing was fetched, so nothing is activated. */
    public boolean activateFetched() {
        return false;
    }

    /** No value is ever fetched: the default. */
    public long getLong(String key) {
        return 0;
    }
}
