/*
 * Drives StartGameActivity's menu through Robolectric: music stops on pause and restarts on
 * resume, Play opens MainActivity, and Sign out ends the login state, clears the stored user and
 * moves to AccountManagerActivity. Setting and Guide only play a tap sound, and Quit finishes the
 * activity and reaches System.exit. Each test gets a new activity already taken through setup(),
 * so onCreate, onStart and onResume have run. The private fields bgMusic and soundPool are read by
 * reflection under those exact names, so renaming them breaks these tests.
 */
package com.zenrario.duy.youreye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrario.duy.youreye.App;
import com.zenrario.duy.youreye.Host;
import com.zenrario.duy.youreye.R;

import java.security.Permission;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartGameActivityTest {

    private ActivityController<StartGameActivity> controller;
    private StartGameActivity activity;

    @Before
    public void setUp() {
        Host.reset();
        controller = Robolectric.buildActivity(StartGameActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void musicLetsGoWhenPausedAndPlaysAgainOnResume() {
        MediaPlayer music = ReflectionHelpers.getField(activity, "bgMusic");
        assertTrue(music.isPlaying());
        controller.pause();
        // END means the player was released, not merely paused, so it cannot be started again.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        controller.resume();
        // The field is read again because the released player cannot play, so resume must place a
        // new player in bgMusic.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "bgMusic")).isPlaying());
    }

    @Test
    public void playOpensTheGame() {
        activity.findViewById(R.id.btPlay).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutEndsSessionsClearsStoredUserAndOpensAccounts() {
        App app = (App) activity.getApplication();
        // These four lines give the click something to end and clear: a Firebase call, a current
        // Facebook token, a stored name and a stored account.
        FirebaseAuth.getInstance().b("ann@accounts.example", "secret1");
        AccessToken.setCurrentAccessToken(new AccessToken("ann@x.com", Collections.emptySet()));
        app.name.setValue("Ann");
        app.account.setValue("ann@accounts.example");

        activity.findViewById(R.id.btSignOut).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.a());
        assertEquals("", app.name.get());
        assertEquals("", app.account.get());
        assertEquals(AccountManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingAndGuideOnlyPlayTheTapSound() {
        activity.findViewById(R.id.btSetting).performClick();
        activity.findViewById(R.id.btGuide).performClick();
        SoundPool sounds = ReflectionHelpers.getField(activity, "soundPool");
        // Each click plays tap1 once, so the two clicks give exactly two playbacks, with no
        // activity started and no finish.
        assertEquals(2, shadowOf(sounds).getResourcePlaybacks(R.raw.tap1).size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void quitFinishesAndEndsTheProcess() {
        // Holds -1 until checkExit records a status; it is an array so that the anonymous class
        // can write to it.
        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // System.exit would end the test run: record its status and stop it instead.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed so the test can still put the previous manager
            // back afterwards.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The SecurityException thrown from checkExit is the expected way out of this call, so
            // it is caught and ignored.
            activity.quitGame(null);
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later tests run without this manager even if quitGame throws
            // something else.
            System.setSecurityManager(previous);
        }
        // 0 shows System.exit was reached with a normal status; -1 would mean it was never called.
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
    }
}
