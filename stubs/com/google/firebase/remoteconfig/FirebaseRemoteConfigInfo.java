// Stand-in for com.google.firebase:firebase-config: not served by any registry here; what FirebaseRemoteConfig.getInfo() reports.
// Only the settings in use.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return new FirebaseRemoteConfigSettings();
    }
}
