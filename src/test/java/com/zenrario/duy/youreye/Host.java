package com.zenrario.duy.youreye;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the device and the servers would hold, set up fresh for each test: sounds that can be
 * prepared, an empty database, no accounts and nobody signed in.
 */
public final class Host {

    private Host() {
    }

    public static void reset() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FirebaseDatabase.resetForTests();
        FirebaseAuth.resetForTests();
        AccessToken.setCurrentAccessToken(null);
    }

    /** Runs everything posted to the main thread so far (database events, task results). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
