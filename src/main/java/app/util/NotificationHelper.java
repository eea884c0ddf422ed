/*
 * Builds and posts the media-playback notification. One shared instance keeps one builder.
 * createPlayingNotification or createPausedNotification fills it through prepareBuilder, with a
 * play-or-pause action at index 0 and a stop action at index 1. prepareNotification later swaps
 * one of those actions and posts the result. createChannel must run first because it is what sets
 * notificationManager; until then prepareNotification posts nothing. Icons are looked up by
 * resource name through ResourceResolver.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

public class NotificationHelper {
    /**
     * Must equal the channel id passed to each builder in prepareBuilder, which repeats the same
     * literal.
     */
    public static final String CHANNEL_ONE_ID = "com.selmevel.beachsounds";
    public static final String CHANNEL_ONE_NAME = "Default";
    NotificationManager notificationManager;
    Context context;
    /**
     * Created by the first getInstance call and then kept, so the contexts passed to later calls
     * are ignored.
     */
    static NotificationHelper notificationUtils;
    /**
     * Replaced by each prepareBuilder call. getNotificationBuilder and prepareNotification always
     * act on the latest one.
     */
    NotificationCompat.Builder notificationBuilder;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public static NotificationHelper getInstance(Context context) {
        if (notificationUtils == null) {
            notificationUtils = new NotificationHelper(context);
        }
        return notificationUtils;
    }

    /**
     * The first action lands at index 0 and the stop action at index 1, the order that the compact
     * view and prepareNotification rely on. isPlaying makes the notification ongoing, so a playing
     * notification cannot be swiped away while a paused one can.
     */
    private void prepareBuilder(NotificationCompat.Action playPauseAction, NotificationCompat.Action stopAction, String title, PendingIntent openAppIntent, Bitmap icon, String body, boolean isPlaying) {
        boolean isHuawei = false;
        // On Android 5.0 and 5.1, devices whose manufacturer string matches (ignoring case) get
        // the plainer layout below, without the media style, large icon or color.
        if ((android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1 || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) && android.os.Build.MANUFACTURER.equalsIgnoreCase("HUAWEI"))
            isHuawei = true;
        ResourceResolver resourceResolver = new ResourceResolver(context);
        // getIdentifier yields 0 if no drawable has this name.
        int iconResId = resourceResolver.getDrawableId(AppConstants.ResourceNames.DRAWABLE_MUSIC);
        if (isHuawei) {
            // No media style on these Huawei builds
            notificationBuilder = new NotificationCompat.Builder(context, "com.selmevel.beachsounds");
            notificationBuilder.setSmallIcon(iconResId);
            notificationBuilder.setOngoing(isPlaying);
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
            // This pattern has a single zero delay and no vibration segments. Together with the
            // null sound and alerting only once, it means re-posting the notification does not
            // buzz or sound again.
            notificationBuilder.setVibrate(new long[]{0L});
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setContentIntent(openAppIntent);
            notificationBuilder.addAction(playPauseAction);
            notificationBuilder.addAction(stopAction);
            notificationBuilder.setSound(null);

        } else {
            notificationBuilder = new NotificationCompat.Builder(context, "com.selmevel.beachsounds");
            notificationBuilder.setSmallIcon(iconResId);
            notificationBuilder.setOngoing(isPlaying);
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
            notificationBuilder.setVibrate(new long[]{0L});
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setContentIntent(openAppIntent);
            notificationBuilder.addAction(playPauseAction);
            notificationBuilder.addAction(stopAction);
            notificationBuilder.setSound(null);
            MediaStyle mediaStyle = new MediaStyle();
            // Indexes 0 and 1 are the two actions added above, so both stay visible when the
            // notification is collapsed.
            mediaStyle.setShowActionsInCompactView(0, 1);
            notificationBuilder.setStyle(mediaStyle);
            // With a cover bitmap, the notification shows it as the large icon and is tinted with
            // a color derived from it. Without one, it keeps the default colors.
            if (icon != null) {
                notificationBuilder.setLargeIcon(icon);
                notificationBuilder.setColor(ColorUtils.createBackgroundColorFromBitmap(icon));
                notificationBuilder.setColorized(true);
            }
        }
    }

    /**
     * Fetches the notification manager on every API level. On Android 8.0 and later it also
     * registers a high-importance channel under the id the builders use.
     */
    public void createChannel() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Unlike createPlayingNotification, this returns nothing; read the result through
     * getNotificationBuilder.
     */
    public void createPausedNotification(String title, PendingIntent openAppIntent, Bitmap icon, PendingIntent playIntent, PendingIntent deleteIntent, String contentText) {
        ResourceResolver resourceResolver = new ResourceResolver(context);
        int playIconResId = resourceResolver.getDrawableId(AppConstants.ResourceNames.DRAWABLE_PLAY);
        int deleteIconResId = resourceResolver.getDrawableId(AppConstants.ResourceNames.DRAWABLE_STOP);

        NotificationCompat.Action playAction;
        NotificationCompat.Action deleteAction;
        playAction = new NotificationCompat.Action(playIconResId, "Play", playIntent);
        deleteAction = new NotificationCompat.Action(deleteIconResId, "Stop", deleteIntent);

        prepareBuilder(playAction, deleteAction, title, openAppIntent, icon, contentText, false);
    }

    /**
     * Returns the shared builder, which the next prepareBuilder call replaces.
     */
    public NotificationCompat.Builder createPlayingNotification(String title, PendingIntent openAppIntent, Bitmap icon, PendingIntent pauseIntent, PendingIntent deleteIntent, String contentText) {
        ResourceResolver resourceResolver = new ResourceResolver(context);
        int deleteIconResId = resourceResolver.getDrawableId(AppConstants.ResourceNames.DRAWABLE_STOP);
        int pauseIconResId = resourceResolver.getDrawableId(AppConstants.ResourceNames.DRAWABLE_PAUSE);
        NotificationCompat.Action pauseAction;
        NotificationCompat.Action deleteAction;

        pauseAction = new NotificationCompat.Action(pauseIconResId, "Pause", pauseIntent);
        deleteAction = new NotificationCompat.Action(deleteIconResId, "Stop", deleteIntent);
        prepareBuilder(pauseAction, deleteAction, title, openAppIntent, icon, contentText, true);
        return notificationBuilder;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    /**
     * actionIndex is an index into the two actions, 0 or 1. Other indexes throw. Reusing id 101
     * replaces the previously posted notification.
     */
    public void prepareNotification(int actionIndex, NotificationCompat.Action newAction) {
        if (notificationManager != null && notificationBuilder != null) {
            // mActions holds the actions added in prepareBuilder. set replaces one of them in
            // place, so the play/pause or stop action can be swapped without rebuilding everything
            // else.
            notificationBuilder.mActions.set(actionIndex, newAction);
        }
        if (notificationManager != null && notificationBuilder != null) {
            // Each call builds a fresh notification from the builder, including any earlier action
            // swaps.
            notificationManager.notify(101, notificationBuilder.build());
        }

    }
}
