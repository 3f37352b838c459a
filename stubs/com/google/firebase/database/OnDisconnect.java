// Stand-in for the Firebase Realtime Database's on-disconnect operation (not served): keeps the
// value to set at a path when this client goes away, which within one process never happens.
package com.google.firebase.database;

public class OnDisconnect {
    private final String path;

    OnDisconnect(String path) {
        this.path = path;
    }

    /** Keeps the value to set when this client goes away. */
    public void setValue(Object value) {
        FirebaseDatabase.onDisconnectValues.put(path, Values.toTree(value));
    }
}
