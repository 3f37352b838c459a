// Stand-in for the Firebase Realtime Database reference (not served): a path into the
// in-memory tree kept by FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        FirebaseDatabase.write(path, Values.toTree(value), listener, this);
    }

    public void removeValue() {
        setValue(null);
    }

    /** The value to set here when this client goes away. */
    public OnDisconnect onDisconnect() {
        return new OnDisconnect(path);
    }

    public void addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.add(path, listener, null);
    }

    /** Adds a value listener too. */
    public void b(ValueEventListener listener) {
        addValueEventListener(listener);
    }

    public void addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.add(path, null, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.remove(path, listener);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
