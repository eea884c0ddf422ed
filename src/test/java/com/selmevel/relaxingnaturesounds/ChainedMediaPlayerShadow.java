/*
 * Records the player handed to setNextMediaPlayer and, on each simulated completion, starts that
 * player before the usual completion handling runs. When no player was recorded, the start is
 * skipped. Only one player is kept, so a later call replaces the earlier one.
 */
package com.selmevel.relaxingnaturesounds;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's gapless hand-over, which Robolectric's media player lacks: a player chained with
 * setNextMediaPlayer starts the moment the current one completes, before its completion listener runs.
 */
@Implements(MediaPlayer.class)
public class ChainedMediaPlayerShadow extends ShadowMediaPlayer {

    private MediaPlayer next;

    @Implementation
    protected void setNextMediaPlayer(MediaPlayer next) {
        this.next = next;
    }

    @Override
    public void invokeCompletionListener() {
        if (next != null) {
            next.start();
        }
        super.invokeCompletionListener();
    }
}
