/*
 * Boots the host and creates the messaging service through Robolectric, then calls the service's
 * callbacks directly, in place of the system. Messages are built from a bundle keyed as the
 * messaging library reads it. Posted notifications are checked through the shadow of the
 * notification manager. Token handling is checked through the topic operation queue the library
 * keeps in shared preferences.
 */
package com.selmevel.relaxingnaturesounds.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.selmevel.relaxingnaturesounds.AppHost;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17: a push message reaches the messaging service as the system hands it over. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Application app;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = AppHost.boot();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage message(String body) {
        // With a body, the bundle carries the notification keys; with null, it carries only the
        // sender topic, which makes the data-only case.
        Bundle data = new Bundle();
        if (body != null) {
            data.putString("gcm.n.e", "1");
            data.putString("gcm.n.body", body);
        }
        data.putString("from", "/topics/com.selmevel.beachsounds");
        return new RemoteMessage(data);
    }

    @Test
    public void messageBodyBecomesANotificationThatOpensTheApp() {
        service.onMessageReceived(message("New sounds in the marketplace"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted: its title is the app's fixed name, its text is the
        // message body, and its content intent names MainActivity.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Relaxing Nature Sounds", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New sounds in the marketplace", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        service.onMessageReceived(message(null));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without a body posts no notification at all.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void newTokenSubscribesToTheAppTopic() {
        service.onNewToken("token");
        // Idling lets the queued subscription work run before the preference is read.
        AppHost.idle(500);
        // the messaging library queues the subscription until Play services take it
        String queue = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
        // The check only needs the queue string to contain an entry naming the app's topic, and it
        // prints the whole queue if it fails.
        assertTrue(queue, queue.contains("S!com.selmevel.beachsounds"));
    }
}
