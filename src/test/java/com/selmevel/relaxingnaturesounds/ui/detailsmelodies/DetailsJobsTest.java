/*
 * Tests the sound details screen under Robolectric: playing a home sound there at its own volume,
 * hiding the controls to set the wallpaper, the sleep timer and its countdown, the music panel
 * with bundled and downloaded tracks, and panels that survive recreation. openRow taps a home
 * row's picture and opens the details activity from the recorded intent. It keeps that intent in
 * started so AppHost.returnTo can bring home back, so any test that goes home must open details
 * through openRow. Player and timer state come from MediaPlayerService's static fields and volumes
 * from VolumeStore. Downloaded music is made directly as files plus a content provider row.
 */
package com.selmevel.relaxingnaturesounds.ui.detailsmelodies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.AppHost;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.service.MediaPlayerService;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import antistatic.spinnerwheel.AbstractWheel;
import app.util.ContentValuesHelper;
import app.util.TimerPreferences;
import lib.sound.core.utils.VolumeStore;

/** Jobs 3, 4 and 5: the details screen as a home row opens it, its sleep timer and its music mix. */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {
    private Application app;
    private Intent started;

    @Before
    public void setUp() {
        app = AppHost.boot();
        // recordings that play through the test: the host does not start a chained next player as the platform does
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    private View homeRow(MainActivity main, int row) {
        // Works only for rows the home list has bound, since findViewHolderForAdapterPosition
        // gives null for any other row, so row numbers stay within the first screen.
        RecyclerView sounds = main.findViewById(R.id.recyclerView_home_sounds);
        return sounds.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Taps a home row's picture and opens the details screen with the intent the app started. */
    private DetailsMelodiesActivity openRow(MainActivity main, int row) {
        homeRow(main, row).findViewById(R.id.imageView_homeSoundItem_roundedImageView).performClick();
        // Overwrites started on every call, so returnTo must get the intent of the screen being
        // left.
        started = shadowOf(app).getNextStartedActivity();
        DetailsMelodiesActivity details = AppHost.openFrom(main, DetailsMelodiesActivity.class, started);
        AppHost.idle(200);
        return details;
    }

    /** Opens the first home sound's details screen, plays the sound and opens one of the screen's panels. */
    private DetailsMelodiesActivity playFirstSoundAndOpen(MainActivity main, int panel) {
        DetailsMelodiesActivity details = openRow(main, 0);
        details.findViewById(R.id.imageView_detailsMelodies_play).performClick();
        AppHost.idle(200);
        // Callers reach into the opened panel's views only after the half second that follows.
        details.findViewById(panel).performClick();
        AppHost.idle(500);
        return details;
    }

    private static void tap(View view) {
        // Sends a full down-then-up pair at (10, 10), 50 ms apart with one down time, so touch
        // listeners and the view's own touch handling see a real tap; performClick would call only
        // the click listener.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void detailsPlaysWithItsOwnVolumeSetsWallpaperAndHandsTheSoundBack() {
        MainActivity main = AppHost.launch();
        DetailsMelodiesActivity rain = openRow(main, 0);
        SeekBar volume = rain.findViewById(R.id.seekbar_detailsMelodies_volume);
        View play = rain.findViewById(R.id.imageView_detailsMelodies_play);
        // The volume bar stays hidden until its panel opens. 80 is set before playing so the first
        // play picks it up.
        rain.findViewById(R.id.frameLayout_detailsMelodies_changeVolume).performClick();
        assertEquals(View.VISIBLE, volume.getVisibility());
        volume.setProgress(80);

        play.performClick();
        AppHost.idle(200);
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());
        assertEquals("Rain", MediaPlayerService.melodiesPlayer.getSoundName());
        assertEquals(80, MediaPlayerService.melodiesPlayer.getVolume());
        // While the sound plays, setProgress alone changes the player's volume, even though it
        // reports fromUser false.
        volume.setProgress(60);
        assertEquals("the bar changes the playing sound at once", 60, MediaPlayerService.melodiesPlayer.getVolume());
        // Pausing and playing again keeps 60, not the 80 the sound first started with.
        play.performClick();
        AppHost.idle(200);
        assertFalse(MediaPlayerService.melodiesPlayer.isPlaying());
        assertFalse(play.isSelected());
        play.performClick();
        AppHost.idle(200);
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());
        assertEquals(60, MediaPlayerService.melodiesPlayer.getVolume());

        // After eight idle seconds the screen hides its bars and shows only the set-wallpaper
        // control.
        AppHost.idle(8000);
        assertEquals(View.INVISIBLE, rain.findViewById(R.id.detailScreenActionBar).getVisibility());
        assertEquals(View.GONE, rain.findViewById(R.id.detailScreenFrameLayout).getVisibility());
        View setWallpaper = rain.findViewById(R.id.layout_detailsMelodies_setWallpaper);
        assertEquals(View.VISIBLE, setWallpaper.getVisibility());
        setWallpaper.performClick();
        // The shadow wallpaper manager holds the bitmap the tap set for the system screen.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(ShadowToast.showedToast("Rain applied to your home screen"));
        // A real touch on the background, not a click, brings the bars back within 600 ms.
        tap(rain.findViewById(R.id.imageView_detailsMelodies_background));
        AppHost.idle(600);
        assertEquals(View.VISIBLE, rain.findViewById(R.id.detailScreenActionBar).getVisibility());
        assertEquals(View.VISIBLE, rain.findViewById(R.id.detailScreenFrameLayout).getVisibility());

        rain.findViewById(R.id.imageView_detailsMelodies_back).performClick();
        assertTrue(rain.isFinishing());
        // returnTo gets the intent and the finishing details screen, and home then shows its first
        // row playing at 60.
        AppHost.returnTo(main, started, rain);
        AppHost.idle(300);
        assertTrue(homeRow(main, 0).findViewById(R.id.imageView_homeSoundItem_play).isSelected());
        assertEquals(60, ((SeekBar) homeRow(main, 0).findViewById(R.id.seekBar_homeSoundItem_volume)).getProgress());

        DetailsMelodiesActivity waves = openRow(main, 1);
        SeekBar wavesVolume = waves.findViewById(R.id.seekbar_detailsMelodies_volume);
        // Waves opens at its default of 25, and moving its bar while Rain plays leaves the running
        // player alone.
        assertEquals(25, wavesVolume.getProgress());
        wavesVolume.setProgress(40);
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());
        assertEquals("Rain plays on at its own volume", 60, MediaPlayerService.melodiesPlayer.getVolume());
        waves.findViewById(R.id.imageView_detailsMelodies_back).performClick();
        AppHost.returnTo(main, started, waves);
        // Reopening Rain replaces started, and its bar reads the saved 60.
        assertEquals(60, ((SeekBar) openRow(main, 0).findViewById(R.id.seekbar_detailsMelodies_volume)).getProgress());
        // Volumes are stored per sound id and category, here Home: waves at 40 and rain at 60,
        // each kept apart.
        VolumeStore store = VolumeStore.getInstance(app);
        assertEquals(40, store.getSoundVolume("sound_waves", "Home"));
        assertEquals(60, store.getSoundVolume("sound_rain", "Home"));
    }

    @Test
    public void firstTimerOptionRunsDownToStoppedPlaybackAndClosedScreens() {
        MainActivity main = AppHost.launch();
        DetailsMelodiesActivity details = playFirstSoundAndOpen(main, R.id.frameLayout_detailsMelodies_setTimer);
        ((AbstractWheel) details.findViewById(R.id.hour_horizontal)).setCurrentItem(1);
        // The wheel was moved to its second option, and about a second after Set the text must
        // read 4 minutes and 5x seconds.
        details.findViewById(R.id.button_setTimmer_set).performClick();
        AppHost.idle(1100);
        TextView timeLeft = details.findViewById(R.id.text_detailsMelodies_timeLeft);
        assertTrue(timeLeft.getText().toString(), timeLeft.getText().toString().startsWith("Timer will stop in 04 Min, 5"));
        // Stopping here means the next Set starts a fresh countdown with the option the reopened
        // wheel shows.
        details.findViewById(R.id.text_detailsMelodies_stop).performClick();

        // the panel again: its wheel shows the first option, and Set takes what it shows
        details.findViewById(R.id.frameLayout_detailsMelodies_setTimer).performClick();
        AppHost.idle(500);
        AbstractWheel wheel = details.findViewById(R.id.hour_horizontal);
        assertEquals("00:03", ((TextView) wheel.getChildAt(1).findViewById(R.id.text_time)).getText().toString());
        details.findViewById(R.id.button_setTimmer_set).performClick();
        // Three minutes less the 2.1 idle seconds leaves 2 min 57.9 s, so both the label and the
        // notification text start with 02 Min.
        AppHost.idle(2100);
        assertTrue(MediaPlayerService.timerRunning);
        assertEquals(View.VISIBLE, details.findViewById(R.id.text_detailsMelodies_stop).getVisibility());
        String left = timeLeft.getText().toString();
        assertTrue(left, left.startsWith("Timer will stop in 02 Min, 5"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(101);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Timer will stop in 02 Min"));
        // Stop halts the countdown and resets the label. The idle second that follows must not
        // count, since Play resumes from where it stopped.
        details.findViewById(R.id.text_detailsMelodies_stop).performClick();
        assertFalse(MediaPlayerService.timerRunning);
        assertEquals("Click to Start Timer", ((TextView) details.findViewById(R.id.text_detailsMelodies_timeLeft)).getText().toString());
        AppHost.idle(1000);
        details.findViewById(R.id.text_detailsMelodies_play).performClick();
        assertTrue("the countdown goes on from where it stopped", MediaPlayerService.timerRunning);

        details.findViewById(R.id.imageView_detailsMelodies_back).performClick();
        // Home takes over the running countdown, and its header reads " 2:5x" after another
        // second.
        AppHost.returnTo(main, started, details);
        AppHost.idle(1100);
        TextView header = main.findViewById(R.id.text_home_time);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(header.getText().toString(), header.getText().toString().startsWith(" 2:5"));
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());

        // 180 idle seconds on the main looper outlast the under three minutes left. The timer
        // fires, so playback stops, both activities finish and the notification goes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        AppHost.idle(200);
        assertFalse(MediaPlayerService.timerRunning);
        assertFalse(MediaPlayerService.melodiesPlayer.isPlaying());
        assertTrue(main.isFinishing());
        assertTrue(details.isFinishing());
        assertNull(shadowOf(notifications).getNotification(101));
        // Once the countdown ends, the stored timer time is back at 180.
        assertEquals(180, TimerPreferences.getInstance(app).getTime());
    }

    @Test
    public void openPanelsOutliveARotation() {
        DetailsMelodiesActivity details = playFirstSoundAndOpen(AppHost.launch(), R.id.frameLayout_detailsMelodies_setTimer);
        // The controller comes from the shadow's private controller field, so recreate acts on the
        // very screen the helpers opened.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(details), "controller");
        // The screen is recreated once with the timer panel open and again after the music panel
        // opens. The list must still hold just the two bundled tracks.
        screen.recreate();
        screen.get().findViewById(R.id.frameLayout_detailsMelodies_selectMusic).performClick();
        AppHost.idle(500);
        screen.recreate();
        screen.get().findViewById(R.id.frameLayout_detailsMelodies_selectMusic).performClick();
        AppHost.idle(500);
        assertEquals(2, ((RecyclerView) screen.get().findViewById(R.id.recyclerView_addMusic_music)).getAdapter().getItemCount());
    }

    /** A track as a marketplace download leaves it: files in the app's storage and a row of the "Music" category. */
    private File[] downloadedMusic(String id, String name) throws IOException {
        // Files go to audio/<id>.ogg and wallpaper/<id>.jpg under the app's files directory. Three
        // bytes are no real recording, but the stubbed media info lets any source play.
        File audio = new File(app.getFilesDir(), "audio/" + id + ".ogg");
        File picture = new File(app.getFilesDir(), "wallpaper/" + id + ".jpg");
        for (File file : new File[]{audio, picture}) {
            // mkdirs makes the audio and wallpaper folders on first use; without them Files.write
            // throws.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        // The item's first argument and the category id set below are one string, which the music
        // volume store later keys on. The id given is both the wallpaper id and the file name
        // stem.
        SoundsItem item = new SoundsItem("hWXo5jki8ZhAojjFORzg", "2021-03-01", name, name, 0, 0f, audio.toString(),
                "2021-06-01", picture.toString(), "", "", "", "", "SOUND", id, false);
        Category music = new Category("2018-07-29", "Relaxing music", "Music", 99, "2018-07-29");
        music.setCategoryId("hWXo5jki8ZhAojjFORzg");
        app.getContentResolver().insert(DatabaseUris.wallpaperUri, ContentValuesHelper.getValuesFromSoundItemAndCategory(app, item, music));
        return new File[]{audio, picture};
    }

    /**
     * The on-screen y coordinate, so vertical order can be compared across different rows.
     */
    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    @Test
    public void musicPanelPlaysATrackWithTheSoundAndDeletesDownloadedOnes() throws IOException {
        // Two downloads made before the screen opens join the two bundled tracks as Piano, Flute,
        // Cello and Viola, four in all.
        File[] celloFiles = downloadedMusic("cello", "Cello");
        downloadedMusic("viola", "Viola");
        DetailsMelodiesActivity details = playFirstSoundAndOpen(AppHost.launch(), R.id.frameLayout_detailsMelodies_selectMusic);
        RecyclerView list = details.findViewById(R.id.recyclerView_addMusic_music);
        assertEquals(4, list.getAdapter().getItemCount());
        View flute = list.findViewHolderForAdapterPosition(1).itemView;
        View cello = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Piano", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_addMusicItem_musicName)).getText());
        assertEquals("Cello", ((TextView) cello.findViewById(R.id.text_addMusicItem_musicName)).getText());
        // The downloads header is found inside Flute's row, the last bundled one.
        View header = flute.findViewById(R.id.textView_addMusicItem_downloadHeader);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The header must sit below Flute's name and above Cello's.
        assertTrue("the header stands between the bundled music and the first download",
                top(flute.findViewById(R.id.text_addMusicItem_musicName)) < top(header)
                        && top(header) < top(cello.findViewById(R.id.text_addMusicItem_musicName)));
        // Only downloaded rows show a delete icon.
        assertEquals(View.VISIBLE, cello.findViewById(R.id.imageView_addMusic_delete).getVisibility());
        assertEquals(View.GONE, flute.findViewById(R.id.imageView_addMusic_delete).getVisibility());

        cello.findViewById(R.id.imageView_addMusicItem_play).performClick();
        AppHost.idle(200);
        assertTrue(MediaPlayerService.musicPlayer.isPlaying());
        assertEquals("Cello", MediaPlayerService.musicPlayer.getSoundName());
        // Music plays alongside the sound, not in place of it.
        assertTrue("the sound plays on", MediaPlayerService.melodiesPlayer.isPlaying());
        SeekBar celloVolume = cello.findViewById(R.id.seekBar_addMusicItem_volume);
        assertEquals(View.VISIBLE, celloVolume.getVisibility());
        celloVolume.setProgress(70);
        // setProgress reports fromUser false, so the listener is called again with true as a drag
        // would. The music moves to 70 while the sound keeps its default of 25.
        shadowOf(celloVolume).getOnSeekBarChangeListener().onProgressChanged(celloVolume, 70, true);
        assertEquals(70, MediaPlayerService.musicPlayer.getVolume());
        assertEquals(25, MediaPlayerService.melodiesPlayer.getVolume());
        // Music volume is stored under the track id and its category id.
        assertEquals(70, VolumeStore.getInstance(app).getMusicVolume("cello", "hWXo5jki8ZhAojjFORzg"));

        // Removing Cello drops the count from 4 to 3 and moves Viola up from position 3 to 2.
        tap(cello.findViewById(R.id.imageView_addMusic_delete));
        AppHost.idle(300);
        assertEquals(3, list.getAdapter().getItemCount());
        View viola = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Viola", ((TextView) viola.findViewById(R.id.text_addMusicItem_musicName)).getText());
        // The same row view now holds Viola, so the touch must reach the delete of the rebound
        // row.
        tap(viola.findViewById(R.id.imageView_addMusic_delete));
        AppHost.idle(300);
        assertEquals("the rebound row's delete takes the tap", 2, list.getAdapter().getItemCount());
        // With no downloads left, the header in Flute's row is hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textView_addMusicItem_downloadHeader).getVisibility());
        // Deleting the track that was playing stops the music while the sound goes on. Cello's
        // files and its database row are gone as well.
        assertFalse(MediaPlayerService.musicPlayer.isPlaying());
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());
        assertFalse(celloFiles[0].exists());
        assertFalse(celloFiles[1].exists());
        Cursor rows = app.getContentResolver().query(DatabaseUris.wallpaperUri, null,
                WallpaperColumns.wallpaperIdColumn + "=?", new String[]{"cello"}, null);
        assertEquals(0, rows.getCount());
        // No try-with-resources wraps this cursor, so it is closed by hand after the count.
        rows.close();
    }
}
