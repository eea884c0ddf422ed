/*
 * Toggles the activity's current sound between playing and stopped, choosing the branch from the
 * sound's own playing flag. Starting marks it playing, records it in PlaybackStateStore by
 * wallpaper and category id, and hands the media player service the volume saved in VolumeStore
 * for those ids. Stopping clears the store and stops the service, then refreshes the music list,
 * pushes it into the add-music fragment, and shows the action bar and frame layout again.
 */
package com.selmevel.relaxingnaturesounds.ui.detailsmelodies;

import android.view.View;

import app.util.PlaybackStateStore;
import lib.sound.core.utils.VolumeStore;

class PlayPauseRunnable implements Runnable {

    final DetailsMelodiesActivity activity;

    PlayPauseRunnable(DetailsMelodiesActivity activity) {
        this.activity = activity;
    }

    public void run() {

        // Each run flips currentSound's playing flag, so consecutive runs alternate between the
        // branches; downloaded content is played from getSoundUrlOgg and other content from
        // getSoundRaw.
        if (!activity.currentSound.isPlaying()) {

            //set drawable to follow playback
            activity.getMediaPlayerService()
                    .setMelodiesDrawable(activity.currentSound.getWallpaperUrl());

            //update media item status
            activity.currentSound.setPlaying(true);

            //remember current sound for next trigger
            PlaybackStateStore.getInstance(activity)
                    .saveCurrentPlayingSound(activity.currentSound.getWallpaperId(), activity.currentSound.getCategoryId());

            //play sound
            if (activity.currentSound.isDownloadedContent())
                activity.getMediaPlayerService()
                        .performMediaFunctions(400,
                                activity.currentSound.getSoundUrlOgg(),
                                100,
                                VolumeStore.getInstance(activity)
                                        .getSoundVolume(activity.currentSound.getWallpaperId(), activity.currentSound.getCategoryId()),
                                0L, activity.currentSound);
            else
                activity.getMediaPlayerService()
                        .performMediaFunctions(400,
                                activity.currentSound.getSoundRaw(),
                                100,
                                VolumeStore.getInstance(activity)
                                        .getSoundVolume(activity.currentSound.getWallpaperId(), activity.currentSound.getCategoryId()),
                                0L, activity.currentSound);

        } else {

            //update media item status
            activity.currentSound.setPlaying(false);

            //clear current playing sound for next trigger
            PlaybackStateStore.getInstance(activity).pauseCurrentPlayingSound();

            //stop sound
            activity.getMediaPlayerService()
                    .performMediaFunctions(300, 0,
                            0, 0, 0L, null);

            // The list is refreshed before it is handed over, so the fragment gets it after the
            // refresh; if the fragment has not built its adapter yet, updateAdapterData ignores
            // the call.
            activity.refreshMusicList();
            activity.addMusicFragment.updateAdapterData(activity.musicList);

            activity.detailScreenActionBar.setVisibility(View.VISIBLE);
            activity.detailScreenFrameLayout.setVisibility(View.VISIBLE);
        }
    }
}
