/*
 * Plays a home sound through the app's screens under Robolectric and checks what the media
 * service's notification actions, its audio focus listener, the noisy-audio broadcast and the
 * drawer's exit do to both players, the screens and stored state. Each test starts with playRain.
 * It keeps the home activity and the intent that opened the details screen in fields, so later
 * steps can go back home through AppHost.returnTo. Player and timer state are read from
 * MediaPlayerService's static fields, and the notification from the shadow notification manager
 * under id 101. The stubbed recordings last 3,600,000 ms, one hour, which is longer than any idle
 * in these tests.
 */
package com.selmevel.relaxingnaturesounds.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.AppHost;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.DetailsMelodiesActivity;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.util.PlaybackStateStore;
import app.util.TimerPreferences;

/** Jobs 6 and 19: the media service's notification, audio focus and unplugged headphones, and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MediaServiceJobsTest {
    private Application app;
    private NotificationManager notifications;
    /**
     * Set by playRain, so playRain must run before anything reads the home screen from this field.
     */
    private MainActivity main;
    /**
     * The intent that opened the details screen, kept for AppHost.returnTo when a test leaves that
     * screen.
     */
    private Intent started;

    @Before
    public void setUp() {
        app = AppHost.boot();
        // The shadow of this manager records every posted notification, and action() and the
        // assertions read it back by id 101.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // recordings that play through the test: the host does not start a chained next player as the platform does
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    /** Opens the first home sound's details screen and plays it. */
    private DetailsMelodiesActivity playRain() {
        main = AppHost.launch();
        // The first home row must already be laid out, since findViewHolderForAdapterPosition
        // gives null for a row with no bound holder.
        RecyclerView sounds = main.findViewById(R.id.recyclerView_home_sounds);
        sounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView_homeSoundItem_roundedImageView).performClick();
        // Under Robolectric the tap only records the intent, so the test opens the details screen
        // itself from the recorded one.
        started = shadowOf(app).getNextStartedActivity();
        DetailsMelodiesActivity details = AppHost.openFrom(main, DetailsMelodiesActivity.class, started);
        AppHost.idle(200);
        details.findViewById(R.id.imageView_detailsMelodies_play).performClick();
        AppHost.idle(200);
        // Fails here if the play tap did not start the player, so every caller can count on a
        // playing sound.
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());
        return details;
    }

    private Notification.Action action(String title) {
        // Reads the current notification on each call, so a lookup after a tap sees the rebuilt
        // actions; titles must match exactly.
        for (Notification.Action action : shadowOf(notifications).getNotification(101).actions) {
            if (action.title.toString().equals(title)) {
                return action;
            }
        }
        // Never returns null, so the assertNotNull(action(...)) checks pass or fail inside this
        // method.
        throw new AssertionError("no " + title + " action");
    }

    private void tap(Notification.Action action) throws PendingIntent.CanceledException {
        // The order matters: the service start made by the pending intent is delivered after
        // send(), and the idle comes last so the caller's assertions see the finished result.
        action.actionIntent.send();
        AppHost.deliverServiceStarts();
        AppHost.idle(200);
    }

    @Test
    public void notificationPausesThenStopsThePlayingSound() throws Exception {
        DetailsMelodiesActivity details = playRain();
        // The notification is posted when playback starts, titled with the sound's name and
        // carrying its wallpaper as the large icon.
        Notification shown = shadowOf(notifications).getNotification(101);
        assertEquals("Rain", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull("the sound's wallpaper is the art", shown.getLargeIcon());

        // Pause must reach the open details screen too, and Play must select its button again and
        // show home's stop icon.
        tap(action("Pause"));
        assertFalse(MediaPlayerService.melodiesPlayer.isPlaying());
        assertFalse(details.findViewById(R.id.imageView_detailsMelodies_play).isSelected());
        tap(action("Play"));
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());
        assertTrue(details.findViewById(R.id.imageView_detailsMelodies_play).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView_home_stop).getVisibility());

        // Stop clears more than Pause: the player's sound name, the notification, the stored
        // current sound and the play state on both screens.
        tap(action("Stop"));
        assertFalse(MediaPlayerService.melodiesPlayer.isPlaying());
        assertEquals("", MediaPlayerService.melodiesPlayer.getSoundName());
        assertNull(shadowOf(notifications).getNotification(101));
        assertEquals("", PlaybackStateStore.getInstance(app).getCurrentPlayingSound().getWallpaperId());
        assertEquals(View.GONE, main.findViewById(R.id.imageView_home_stop).getVisibility());
        assertFalse(details.findViewById(R.id.imageView_detailsMelodies_play).isSelected());
        assertFalse(((RecyclerView) main.findViewById(R.id.recyclerView_home_sounds)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.imageView_homeSoundItem_play).isSelected());

        // music alone shows its own notification
        details.findViewById(R.id.frameLayout_detailsMelodies_selectMusic).performClick();
        AppHost.idle(500);
        ((RecyclerView) details.findViewById(R.id.recyclerView_addMusic_music)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.imageView_addMusicItem_play).performClick();
        AppHost.idle(200);
        // With no nature sound playing, the notification follows the music player, titled with the
        // track's name and still offering Pause.
        assertTrue(MediaPlayerService.musicPlayer.isPlaying());
        assertEquals(MediaPlayerService.musicPlayer.getSoundName(),
                shadowOf(notifications).getNotification(101).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(action("Pause"));
    }

    @Test
    public void unpluggedHeadphonesPausePlayback() {
        DetailsMelodiesActivity details = playRain();
        // The broadcast goes through the application. The service starts it causes are delivered
        // only after the first idle, and the second idle lets the pause finish.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle(100);
        AppHost.deliverServiceStarts();
        AppHost.idle(200);
        assertFalse(MediaPlayerService.melodiesPlayer.isPlaying());
        assertFalse(details.findViewById(R.id.imageView_detailsMelodies_play).isSelected());
        // Once paused, the notification offers Play in place of Pause.
        assertNotNull(action("Play"));
    }

    @Test
    public void duckLowersBothPlayersGainRestoresEachAndLossPauses() {
        DetailsMelodiesActivity details = playRain();
        ((SeekBar) details.findViewById(R.id.seekbar_detailsMelodies_volume)).setProgress(60);
        details.findViewById(R.id.frameLayout_detailsMelodies_selectMusic).performClick();
        AppHost.idle(500);
        // The first music row is kept as one view, so its play button and volume bar come from the
        // same row.
        View piano = ((RecyclerView) details.findViewById(R.id.recyclerView_addMusic_music)).findViewHolderForAdapterPosition(0).itemView;
        piano.findViewById(R.id.imageView_addMusicItem_play).performClick();
        SeekBar pianoVolume = piano.findViewById(R.id.seekBar_addMusicItem_volume);
        // The listener is called with fromUser true, as a drag would call it, because
        // SeekBar.setProgress reports fromUser false.
        shadowOf(pianoVolume).getOnSeekBarChangeListener().onProgressChanged(pianoVolume, 40, true);
        assertTrue(MediaPlayerService.musicPlayer.isPlaying());

        // The listener is taken from the last focus request the shadow audio manager recorded,
        // which is the one registered when playback began.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // Sound at 60 and music at 40: the duck brings both to 14, and the gain puts them back at
        // 60 and 40.
        duckThenGain(focus, 14, 60);
        // a sound below the duck level is not lowered, and the gain leaves it where it was
        ((SeekBar) details.findViewById(R.id.seekbar_detailsMelodies_volume)).setProgress(10);
        duckThenGain(focus, 10, 10);

        // A full loss pauses both players instead of lowering them.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(MediaPlayerService.melodiesPlayer.isPlaying());
        assertFalse(MediaPlayerService.musicPlayer.isPlaying());
    }

    /** A duck, then the gain, with the music at 40: the sound's level after each, the music at 14 then back at 40. */
    private static void duckThenGain(AudioManager.OnAudioFocusChangeListener focus, int soundDucked, int soundRestored) {
        // Both players must read 14 after the duck when they start above it, and the gain restores
        // each to its own earlier level.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(soundDucked, MediaPlayerService.melodiesPlayer.getVolume());
        assertEquals(14, MediaPlayerService.musicPlayer.getVolume());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(soundRestored, MediaPlayerService.melodiesPlayer.getVolume());
        assertEquals(40, MediaPlayerService.musicPlayer.getVolume());
    }

    @Test
    public void exitFromTheDrawerLeavesNothingPlayingAndTheServiceStopped() {
        DetailsMelodiesActivity details = playRain();
        // The wheel is left untouched, so Set starts the countdown with the panel's default
        // option.
        details.findViewById(R.id.frameLayout_detailsMelodies_setTimer).performClick();
        AppHost.idle(500);
        details.findViewById(R.id.button_setTimmer_set).performClick();
        // Just over a second passes, so the countdown has begun before timerRunning is read.
        AppHost.idle(1100);
        assertTrue(MediaPlayerService.timerRunning);
        details.findViewById(R.id.imageView_detailsMelodies_back).performClick();
        // Back finishes details, and returnTo brings home forward with the sound still playing.
        AppHost.returnTo(main, started, details);
        AppHost.idle(200);
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());

        ((ViewGroup) main.findViewById(R.id.textView_home_title).getParent()).getChildAt(0).performClick();
        // The tap just before, on the first child of the title's parent, opens the drawer; the
        // half second lets its list appear.
        AppHost.idle(500);
        ListView drawer = main.findViewById(R.id.list_menu_home);
        // Drawer row 5 asks for the exit through a dialog, and the dialog's positive button
        // confirms it.
        drawer.getChildAt(5).findViewById(R.id.linear_nav_item).performClick();
        AppHost.idle(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two seconds let the exit finish. It must end the countdown, both players, every
        // notification and the service itself, and leave the stored time at 180.
        AppHost.idle(2000);
        assertTrue(main.isFinishing());
        assertFalse(MediaPlayerService.timerRunning);
        assertFalse(MediaPlayerService.melodiesPlayer.isPlaying());
        assertFalse(MediaPlayerService.musicPlayer.isPlaying());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(shadowOf(AppHost.service()).isStoppedBySelf());
        assertEquals("no countdown goes on", 180, TimerPreferences.getInstance(app).getTime());
    }
}
