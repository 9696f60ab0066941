// Stand-in for the Firebase Realtime Database client (not served): see FirebaseDatabase. The
// in-process tree never cancels a listener, so nothing makes one of these; FirebaseUI names it.
package com.google.firebase.database;

public class DatabaseError {

    public DatabaseException toException() {
        return new DatabaseException("The listener was cancelled");
    }
}
