// Stand-in for the Firebase Realtime Database's DatabaseError: the in-memory replacement never
// fails, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
