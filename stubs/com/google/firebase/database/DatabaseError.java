// Stand-in for the Firebase Realtime Database's error (not served); the in-memory database
// never fails, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
