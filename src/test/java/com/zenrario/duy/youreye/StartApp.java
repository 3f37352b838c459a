/*
 * Drives a cold start without a device. It seeds the preferences, starts the launcher activity and
 * lets the main looper run three seconds. It then starts whatever activity the splash asked for
 * and dumps its visible text. start(Intent) builds any activity named by an intent's component,
 * and print walks the view tree depth-first.
 */
package com.zenrario.duy.youreye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in Robolectric as the launcher would (README: "Start the app"):
 *   mvn -q test -Dtest=StartApp [-Dname=Ann] [-Daccount=ann@example.com]
 * The name and account are stored first, as a past login would have. The launcher activity runs
 * its 3 s splash, and the screen it opens is started and printed. Its name is not a test name
 * (*Test), so the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The device's part: sounds can be prepared (MediaPlayer.create returns null otherwise).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before the launcher activity
        // reads them. Absent properties store an empty string.
        context.getSharedPreferences("your_eyes", Context.MODE_PRIVATE).edit()
                .putString("your_name", System.getProperty("name", ""))
                .putString("your_account", System.getProperty("account", ""))
                .commit();

        // The launch intent names the manifest's launcher activity, which start() then resolves by
        // class name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // If the splash started nothing, this is null and start(next) fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("After 3 s the splash " + (splash.isFinishing() ? "finished" : "stayed") + " and opened:");
        print(start(next).getWindow().getDecorView());
    }

    private static Activity start(Intent intent) throws Exception {
        // Requires an explicit component, and the named class must extend Activity or asSubclass
        // throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs work the activity posted while starting, such as database callbacks, before the
        // caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + type.getName());
        return controller.get();
    }

    /** Prints the text of each shown TextView (buttons included) of the screen. */
    private static void print(View view) {
        // A GONE or INVISIBLE view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
