/*
 * Shows a notification for each incoming cloud message that has a notification payload, opening
 * MainActivity on tap. It also subscribes the device to a fixed topic whenever a new registration
 * token arrives.
 */
package com.selmevel.relaxingnaturesounds.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.util.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(String message) {
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With CLEAR_TOP, a tap returns to an existing MainActivity instead of stacking a new one;
        // FLAG_ONE_SHOT lets the intent fire only once.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.selmevel.beachsounds");

        builder.setSmallIcon(R.drawable.img_music);
        builder.setContentTitle(getApplicationContext().getString(R.string.app_name));
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentIntent(pi);

        NotificationHelper.getInstance(getApplicationContext()).createChannel();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The int cast keeps the low 32 bits of the current time, so messages posted at different
        // moments get different ids and do not replace each other.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        //Passing the notification body to show

        try {
            // getNotification() is null for data-only messages; the resulting NullPointerException
            // is caught and printed, so such messages post nothing.
            showNotification(remoteMessage.getNotification().getBody());
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.i("FCM TOKEN   is", s);
        // Runs on every token refresh, so the topic subscription is renewed without any other
        // call.
        FirebaseMessaging.getInstance().subscribeToTopic("com.selmevel.beachsounds");
    }
}
