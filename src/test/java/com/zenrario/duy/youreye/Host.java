/*
 * Test helpers that reset the Robolectric media, database and auth state, drain or advance the
 * main looper, and read stored values by briefly listening. Database events arrive only when the
 * main looper runs, so every helper that listens also idles before it looks. whenAGamerIsStored
 * arms a one-shot listener so a test can act between a gamer's write and its writer's callback.
 */
package com.zenrario.duy.youreye;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the device and the servers would hold, set up fresh for each test: sounds that can be
 * prepared, an empty database, no accounts and nobody signed in.
 */
public final class Host {

    private Host() {
    }

    public static void reset() {
        // Every media source reports a 1000 ms length, so sounds the app creates can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FirebaseDatabase.resetForTests();
        FirebaseAuth.resetForTests();
        // A null token means no Facebook user is signed in.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Runs everything posted to the main thread so far (database events, task results). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Advances the clock and runs whatever falls due in that span, so timers and delayed posts
        // can be driven in steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** What the database holds at the path now, as a plain value. */
    public static Object read(String path) {
        return snapshot(path).getValue();
    }

    /** What the database holds at the path now, rebuilt as the given type. */
    public static <T> T read(String path, Class<T> type) {
        return snapshot(path).getValue(type);
    }

    /** How many listeners the database holds now. */
    public static int listeners() {
        // Counts the entries of the database class's private static registrations list through
        // reflection, across every path.
        return ((List<?>) ReflectionHelpers.getStaticField(FirebaseDatabase.class, "registrations")).size();
    }

    /** Runs {@code leave} once something is stored under gamers/, before its writer hears back. */
    public static void whenAGamerIsStored(Runnable leave) {
        ref("gamers").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The first callback carries the still-empty gamers node and is ignored; only a
                // stored value triggers leave.
                if (snapshot.getValue() != null) {
                    // Removing itself first makes leave run once, even if later writes reach
                    // gamers/ again.
                    ref("gamers").removeEventListener(this);
                    leave.run();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Delivers the first, empty callback now, so the listener is armed before the caller
        // starts a write.
        idle();
    }

    private static DataSnapshot snapshot(String path) {
        // A one-element array lets the anonymous listener hand its snapshot back to this method.
        DataSnapshot[] out = new DataSnapshot[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        ref(path).addValueEventListener(listener);
        idle();
        // Removing the listener leaves no registration behind for listeners() to count. If no
        // event arrived, the method returns null.
        ref(path).removeEventListener(listener);
        return out[0];
    }
}
