/*
 * Runs the Firebase messaging services as Robolectric services with a hand-built intent and checks
 * what they do. A message with a notification body posts one notification whose tap opens
 * MainActivity, a data-only message posts nothing, and a token refresh writes the current token to
 * the log.
 */
package com.zenrario.duy.youreye.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenrario.duy.youreye.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void deliver(Intent message) {
        // create and then startCommand run the service with this intent, whose extras carry the
        // message fields such as from and notification_body.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void messageWithNotificationPostsOneOpeningMain() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(new Intent().putExtra("from", "server").putExtra("notification_body", "Ann invited you"));

        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Ann invited you", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent; its saved intent shows which activity a tap on
        // the notification would open.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(new Intent().putExtra("from", "server").putExtra("room", "r1"));

        // A message whose extras hold no notification_body, only data such as room, must leave the
        // notification tray empty.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void tokenRefreshLogsTheToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);

        // The token is read after the service has run and must match the logged line exactly,
        // including the prefix Refreshed token: and the tag MyFirebaseIIDService.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseIIDService").stream()
                .anyMatch(log -> log.msg.equals("Refreshed token: " + token)));
    }
}
