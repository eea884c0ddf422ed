/*
 * Checks the Home list against MediaPlayerService. A tap on a row's play control starts the
 * service's shared melodiesPlayer, whose mediaPlayer and nextMediaPlayer fields are read by
 * reflection to check playing, volume and release. Each row's selected state and the header stop
 * button must follow the service, whether a change comes from a row, the stop button or
 * notification actions sent through onStartCommand. Favourites are read back through the content
 * provider. VolumeStore and PlaybackStateStore carry the volume and the current sound between the
 * screen and the service.
 */
package com.selmevel.relaxingnaturesounds.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.AppHost;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.database.SqlStatements;
import com.selmevel.relaxingnaturesounds.service.MediaPlayerService;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.DetailsMelodiesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.PlaybackStateStore;
import lib.sound.core.utils.VolumeStore;

/** Job 2: the Home page's sounds through the media service. */
@RunWith(RobolectricTestRunner.class)
public class HomeSoundsTest {

    private Application app;

    @Before
    public void setUp() {
        // Set fresh in every setUp and used by favourites() and the store lookups.
        app = AppHost.boot();
    }

    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * The service keeps a current player and a chained next one; both are read so tests can check
     * which one plays and that both get released.
     */
    private static MediaPlayer soundPlayer() {
        return ReflectionHelpers.getField(MediaPlayerService.melodiesPlayer, "mediaPlayer");
    }

    private static MediaPlayer nextPlayer() {
        return ReflectionHelpers.getField(MediaPlayerService.melodiesPlayer, "nextMediaPlayer");
    }

    private static boolean released(MediaPlayer player) {
        // Only the END state, which MediaPlayer enters after release(), counts; a player that is
        // merely stopped does not.
        return shadowOf(player).getState() == ShadowMediaPlayer.State.END;
    }

    /**
     * Lists favourites as "wallpaperId/categoryId" strings through the same provider query the app
     * uses; the cursor is closed by try-with-resources.
     */
    private List<String> favourites() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(DatabaseUris.beachsoundsUri, null,
                SqlStatements.selectFavoriteWallpapers, null, null)) {
            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop never runs
            // and an empty list is returned.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("wallpaperId")) + "/" + c.getString(c.getColumnIndex("categoryId")));
            }
        }
        return rows;
    }

    @Test
    public void rowsPlayOneSoundAtATimeAtTheirVolumeFavouriteAndStopAll() {
        MainActivity main = AppHost.launch();
        RecyclerView list = main.findViewById(R.id.recyclerView_home_sounds);
        View stop = main.findViewById(R.id.imageView_home_stop);
        assertEquals(View.GONE, stop.getVisibility());
        // A CloseGuard error that names a Cursor and has HomeRecyclerViewAdapter in its stack
        // means binding a row left its favourite lookup open.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse("a bound row's favourite lookup is closed", open.getMessage().contains("Cursor")
                    && Arrays.toString(open.getStackTrace()).contains("HomeRecyclerViewAdapter"));
        }

        row(list, 0, R.id.imageView_homeSoundItem_play).performClick();
        AppHost.idle(200);
        assertTrue(soundPlayer().isPlaying());
        assertNotNull("the playing player keeps the device awake", ReflectionHelpers.getField(soundPlayer(), "mWakeLock"));
        assertEquals("sound_rain", MediaPlayerService.melodiesPlayer.getWallpaperId());
        // The stored volume is 0–100 and the player takes 0.0–1.0, so 80 becomes 0.8; the 0.001
        // tolerance absorbs float rounding.
        assertEquals(VolumeStore.getInstance(app).getSoundVolume("sound_rain", "Home") / 100f,
                shadowOf(soundPlayer()).getLeftVolume(), 0.001f);
        assertEquals("sound_rain", PlaybackStateStore.getInstance(app).getCurrentPlayingSound().getWallpaperId());
        assertTrue(row(list, 0, R.id.imageView_homeSoundItem_play).isSelected());
        assertEquals(View.VISIBLE, stop.getVisibility());

        // Idling past one full media length makes the first player complete, so this checks that
        // the chained player carries the sound on rather than stopping at the end.
        AppHost.idle(AppHost.MEDIA_DURATION_MS + 1000);
        assertTrue("the chained player loops the sound", MediaPlayerService.melodiesPlayer.isPlaying());

        // Both are kept before the switch so the old pair can be checked for release once the
        // second row plays.
        MediaPlayer first = soundPlayer();
        MediaPlayer firstNext = nextPlayer();
        row(list, 1, R.id.imageView_homeSoundItem_play).performClick();
        AppHost.idle(200);
        assertFalse(first.isPlaying());
        assertTrue("another sound releases the old players", released(first) && released(firstNext));
        assertTrue(soundPlayer().isPlaying());
        assertEquals("sound_waves", MediaPlayerService.melodiesPlayer.getWallpaperId());
        assertFalse(row(list, 0, R.id.imageView_homeSoundItem_play).isSelected());
        assertTrue(row(list, 1, R.id.imageView_homeSoundItem_play).isSelected());

        row(list, 1, R.id.imageView_homeSoundItem_volume).performClick();
        AppHost.idle(100);
        SeekBar slider = (SeekBar) row(list, 1, R.id.seekBar_homeSoundItem_volume);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Calls the listener directly with fromUser true, as a drag to 80 would; the value must
        // reach both the store and the live player as 0.8.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 80, true);
        assertEquals(80, VolumeStore.getInstance(app).getSoundVolume("sound_waves", "Home"));
        assertEquals(0.8f, shadowOf(soundPlayer()).getLeftVolume(), 0.001f);

        // Two clicks on the third row add and then remove the same favourite, which shows it is a
        // toggle and not only an insert.
        row(list, 2, R.id.frame_item_fav).performClick();
        AppHost.idle(100);
        assertEquals(List.of("sound_birds/Home"), favourites());
        row(list, 2, R.id.frame_item_fav).performClick();
        AppHost.idle(100);
        assertEquals(List.of(), favourites());

        // The artwork starts the details screen with the sound serialised in the soundObject
        // extra; only the recorded intent is checked.
        row(list, 2, R.id.imageView_homeSoundItem_roundedImageView).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsMelodiesActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("soundObject").contains("sound_birds"));

        MediaPlayer waves = soundPlayer();
        MediaPlayer wavesNext = nextPlayer();
        // Stop must end playback, release both players, clear the shared playing flag, hide the
        // stop button and deselect the row.
        stop.performClick();
        AppHost.idle(200);
        assertFalse(waves.isPlaying() || MediaPlayerService.melodiesPlayer.isPlaying());
        assertTrue("stop releases both players", released(waves) && released(wavesNext));
        assertFalse(PlaybackStateStore.anyPlaying());
        assertEquals(View.GONE, stop.getVisibility());
        assertFalse(row(list, 1, R.id.imageView_homeSoundItem_play).isSelected());
    }

    @Test
    public void rowsFollowPauseResumeAndStopFromTheServiceSide() {
        MainActivity main = AppHost.launch();
        RecyclerView list = main.findViewById(R.id.recyclerView_home_sounds);
        View stop = main.findViewById(R.id.imageView_home_stop);
        row(list, 0, R.id.imageView_homeSoundItem_play).performClick();
        AppHost.idle(200);
        // A second tap on the playing row pauses it, and the UI then looks the same as after a
        // full stop.
        row(list, 0, R.id.imageView_homeSoundItem_play).performClick();
        AppHost.idle(200);
        assertFalse(MediaPlayerService.melodiesPlayer.isPlaying());
        assertFalse(row(list, 0, R.id.imageView_homeSoundItem_play).isSelected());
        assertEquals(View.GONE, stop.getVisibility());

        // The notification's play/pause and stop actions, as the system delivers them to the service.
        AppHost.service().onStartCommand(new Intent(app, MediaPlayerService.class)
                .setAction("com.selmevel.beachsounds.action.play"), 0, 1);
        // The play action resumes the paused sound; without any tap, the list must select row 0
        // again and show stop.
        AppHost.idle(200);
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());
        assertTrue(row(list, 0, R.id.imageView_homeSoundItem_play).isSelected());
        assertEquals(View.VISIBLE, stop.getVisibility());

        // Each delivery uses its own start id, as the system would; stop ends playback and the
        // list drops its selection.
        AppHost.service().onStartCommand(new Intent(app, MediaPlayerService.class)
                .setAction("com.selmevel.beachsounds.action.stop"), 0, 2);
        AppHost.idle(200);
        assertFalse(MediaPlayerService.melodiesPlayer.isPlaying());
        assertFalse(row(list, 0, R.id.imageView_homeSoundItem_play).isSelected());
        assertEquals(View.GONE, stop.getVisibility());
    }
}
