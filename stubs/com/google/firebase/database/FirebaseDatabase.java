// Stand-in for the Firebase Realtime Database (not served): one in-memory JSON-like tree per
// process, shared by every reference, with value and child listeners called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    // The tree: Map<String, Object> nodes (never empty) and String/Long/Double/Boolean leaves;
    // null is "no data". Maps are replaced, never changed, so an old root stays a valid snapshot.
    private static Object root;
    private static final List<Registration> registrations = new CopyOnWriteArrayList<>();
    // Values kept for the moment this client goes away (which, in one process, never comes).
    static final Map<String, Object> onDisconnectValues = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** For tests: starts again from an empty tree with no listeners. */
    public static synchronized void resetForTests() {
        // The real FirebaseDatabase has no such method.
        root = null;
        registrations.clear();
        onDisconnectValues.clear();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Object get(Object node, String path) {
        for (String s : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) {
            return value;
        }
        // TreeMap keeps children in plain string order, so key "10" comes before "9" and
        // previousChildName follows that order; the real database puts keys that parse as 32-bit
        // integers first, in numeric order.
        Map<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = set(copy.get(segs[i]), segs, i + 1, value);
        if (child == null) {
            copy.remove(segs[i]);
        } else {
            copy.put(segs[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    static synchronized void write(String path, Object treeValue, DatabaseReference.CompletionListener done,
                                   DatabaseReference ref) {
        Object oldRoot = root;
        root = set(root, segments(path), 0, treeValue);
        for (Registration r : registrations) {
            r.dispatch(oldRoot, root);
        }
        if (done != null) {
            // The error passed here is always null, since nothing can fail; the real client passes
            // a DatabaseError when the server rejects the write, as for a permission denial.
            post(() -> done.onComplete(null, ref));
        }
    }

    static synchronized void add(String path, ValueEventListener value, ChildEventListener child) {
        Registration r = new Registration(path, value, child);
        registrations.add(r);
        if (value != null) {
            Object now = get(root, path);
            r.post(() -> value.onDataChange(new DataSnapshot(path, now)));
        } else {
            r.dispatch(null, root);
        }
    }

    static void remove(String path, Object listener) {
        for (Registration r : registrations) {
            if (r.path.equals(path) && (r.value == listener || r.child == listener)) {
                registrations.remove(r);
            }
        }
    }

    private static class Registration {
        final String path;
        final ValueEventListener value;
        final ChildEventListener child;

        Registration(String path, ValueEventListener value, ChildEventListener child) {
            this.path = path;
            this.value = value;
            this.child = child;
        }

        // Runs the call later on the main thread, unless the listener has been removed by then.
        void post(Runnable call) {
            FirebaseDatabase.post(() -> {
                if (registrations.contains(this)) {
                    call.run();
                }
            });
        }

        void dispatch(Object oldRoot, Object newRoot) {
            Object before = get(oldRoot, path);
            Object after = get(newRoot, path);
            if (Objects.equals(before, after)) {
                return;
            }
            if (value != null) {
                post(() -> value.onDataChange(new DataSnapshot(path, after)));
                return;
            }
            Map<?, ?> b = before instanceof Map ? (Map<?, ?>) before : new TreeMap<>();
            Map<?, ?> a = after instanceof Map ? (Map<?, ?>) after : new TreeMap<>();
            String prefix = path.isEmpty() ? "" : path + "/";
            for (Object key : new ArrayList<>(b.keySet())) {
                if (!a.containsKey(key)) {
                    DataSnapshot s = new DataSnapshot(prefix + key, b.get(key));
                    post(() -> child.onChildRemoved(s));
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> e : a.entrySet()) {
                DataSnapshot s = new DataSnapshot(prefix + e.getKey(), e.getValue());
                String prev = previous;
                if (!b.containsKey(e.getKey())) {
                    post(() -> child.onChildAdded(s, prev));
                } else if (!e.getValue().equals(b.get(e.getKey()))) {
                    post(() -> child.onChildChanged(s, prev));
                }
                previous = (String) e.getKey();
            }
        }
    }
}
