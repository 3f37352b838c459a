// Stand-in for the Firebase Realtime Database's snapshot (not served): the value found at a
// path of the in-memory tree when an event was raised.
package com.google.firebase.database;

public class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(Values.fromTree(value, type));
    }

    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String childPath) {
        return new DataSnapshot(path.isEmpty() ? childPath : path + "/" + childPath,
                FirebaseDatabase.get(value, childPath));
    }

    public boolean hasChild(String childPath) {
        return FirebaseDatabase.get(value, childPath) != null;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
