// Stand-in for com.google.firebase:firebase-database: not served by any registry here; the app only declares a field of this type.
// No database service exists here, so it has no members.
package com.google.firebase.database;

public class DatabaseReference {
}
