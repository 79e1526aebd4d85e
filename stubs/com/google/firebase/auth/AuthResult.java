// Stand-in for com.google.firebase:firebase-auth: not served by any registry here; the result type of a sign-in task.
// Never produced here: every sign-in fails.
package com.google.firebase.auth;

public interface AuthResult {
}
