// Stand-in for com.google.firebase:firebase-config: not served by any registry here; the settings of the remote config client.
// Developer mode is off.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public boolean isDeveloperModeEnabled() {
        return false;
    }
}
