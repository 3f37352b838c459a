/*
 * Attaches value listeners to gamers/<uid> and remembers each one by uid. removeAll can then
 * detach exactly the listeners this object added, and it leaves the object empty for reuse.
 */
package com.zenrario.duy.youreye.utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Value listeners on gamers/<uid> nodes, one per uid, kept so that a list can let all of them go
 * before it is rebuilt and when its screen stops.
 */
public class GamerListeners {
    private final DatabaseReference gamersRef;
    private final Map<String, ValueEventListener> listeners = new HashMap<>();

    public GamerListeners(DatabaseReference database) {
        gamersRef = database.child("gamers");
    }

    public void add(String uid, ValueEventListener listener) {
        // A second add for the same uid replaces the remembered listener in the map, so removeAll
        // then detaches only the latest one for that uid.
        listeners.put(uid, listener);
        gamersRef.child(uid).addValueEventListener(listener);
    }

    public void removeAll() {
        for (Map.Entry<String, ValueEventListener> entry : listeners.entrySet()) {
            gamersRef.child(entry.getKey()).removeEventListener(entry.getValue());
        }
        // Emptying the map makes a repeated removeAll do nothing and lets add start over.
        listeners.clear();
    }
}
