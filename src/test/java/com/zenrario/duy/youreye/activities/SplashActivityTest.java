/*
 * Checks which screen the splash opens once its three-second wait ends, chosen from what the App's
 * preferences hold: a stored name or account leads to MainActivity, and nothing stored leads to
 * HomeActivity. Each test calls screenAfterSplash. It starts a new SplashActivity, moves the clock
 * to just short of three seconds and then past it, and returns the activity that was started.
 */
package com.zenrario.duy.youreye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.zenrario.duy.youreye.App;
import com.zenrario.duy.youreye.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Shared by every splash run inside one test, so a value set between two runs is seen by the
     * second run, which the second test depends on.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
    }

    /** Starts the splash, lets the 3 s pass and returns the class name of the screen it opened. */
    private String screenAfterSplash() {
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup() already plays the logo animation's frames, so the clock has moved on.
        Host.idleFor(start + 2900 - SystemClock.uptimeMillis());
        // At 2.9 s nothing may have started yet, so a delay shorter than three seconds fails here.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Another 0.2 s takes the clock to 3.1 s, past the delay, so the next screen must now be
        // started and the splash finishing.
        Host.idleFor(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void storedNameOpensMainAfterThreeSeconds() {
        app.name.setValue("Ann");
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void emailAloneOpensMainAndNothingStoredOpensHome() {
        assertEquals(HomeActivity.class.getName(), screenAfterSplash());
        app.account.setValue("ann@x.com");
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }
}
