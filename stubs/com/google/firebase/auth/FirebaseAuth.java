// Stand-in for com.google.firebase:firebase-auth: not served by any registry here; no sign-in service exists here either.
// Every sign-in fails with FirebaseApiNotAvailableException, as the real client does when its service is not there.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApiNotAvailableException;

public class FirebaseAuth {

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return Tasks.forException(new FirebaseApiNotAvailableException("no sign-in service here"));
    }
}
