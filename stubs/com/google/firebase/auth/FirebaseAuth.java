// Stand-in for Firebase Auth (not served): accounts kept in this process. E-mail/password
// accounts are created and checked here; a Facebook or Google credential signs in the account
// of that provider's user (see AuthCredential for what its token carries). Results are real
// Tasks from play-services-tasks, and auth-state listeners are called on the main thread.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    // e-mail -> password, and e-mail or provider key -> user
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** For tests: forgets every account, the signed-in user and the listeners. */
    public static synchronized void resetForTests() {
        INSTANCE.passwords.clear();
        INSTANCE.users.clear();
        INSTANCE.listeners.clear();
        INSTANCE.currentUser = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Signs in with an e-mail and password. */
    public synchronized Task<AuthResult> a(String email, String password) {
        if (!passwords.containsKey(email)) {
            // Plain Exceptions here and below, where Firebase Auth fails with
            // FirebaseAuthInvalidUserException or FirebaseAuthInvalidCredentialsException.
            return Tasks.forException(new Exception(
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!passwords.get(email).equals(password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        return signIn(users.get(email));
    }

    /** Creates an e-mail and password account and signs it in. */
    public synchronized Task<AuthResult> b(String email, String password) {
        // No e-mail format check here, which Firebase Auth makes; its weak-password and collision
        // errors are typed exceptions, not plain ones.
        if (password.length() < 6) {
            return Tasks.forException(new Exception(
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        if (passwords.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        passwords.put(email, password);
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), null, null, email);
        users.put(email, user);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The token is accepted without asking the provider, unlike Firebase Auth.
        String[] parts = credential.token.split("\\|", -1);
        String key = credential.provider + "|" + parts[0];
        FirebaseUser user = users.get(key);
        if (user == null) {
            String uid = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            user = new FirebaseUser(uid, part(parts, 2),
                    part(parts, 3) != null ? Uri.parse(parts[3]) : null, part(parts, 1));
            users.put(key, user);
        }
        return signIn(user);
    }

    private static String part(String[] parts, int i) {
        return parts.length > i && !parts[i].isEmpty() ? parts[i] : null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        setCurrentUser(user);
        // Already complete when returned, where Firebase Auth completes its task after a server
        // call.
        return Tasks.forResult(new AuthResult(user));
    }

    private void setCurrentUser(FirebaseUser user) {
        if (user != currentUser) {
            currentUser = user;
            for (AuthStateListener l : listeners) {
                notify(l);
            }
        }
    }

    private void notify(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
