/*
 * Plays a bundled raw resource or a local file in a gapless loop with two MediaPlayer instances.
 * prepare() stores the sound's metadata, discards the old players, creates a prepared player,
 * applies wake lock and volume, starts it, then chains a second player for the same source through
 * setNextMediaPlayer. Each time the current player completes, the listener releases it, promotes
 * the chained player and builds a new successor, so the loop continues.
 */
package com.selmevel.relaxingnaturesounds.service.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.selmevel.relaxingnaturesounds.models.SoundsItem;

import java.io.File;

public class LegacySoundPlayer {
    String soundName = "", wallpaperId = "", categoryId = "";
    /**
     * Either a numeric string naming a raw resource id or a file path; isInt() picks which form
     * MediaPlayer.create() receives.
     */
    Object rawId;
    MediaPlayer mediaPlayer, nextMediaPlayer;
    /**
     * Percent from 0 to 100; the default 50 becomes a level of 0.5 on each channel.
     */
    int volume = 50;
    Context context;
    int mediaPlayerType;
    SoundsItem soundsItem;
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
                    // By now the chained player has already taken over, so the finished one is
                    // released, the chained one becomes current, and a new successor is chained to
                    // it.
                    mp.release();
                    mediaPlayer=nextMediaPlayer;
                    prepareNextPlayer();
        }
    };

    public LegacySoundPlayer(int mediaPlayerType) {
        this.mediaPlayerType=mediaPlayerType;
        mediaPlayer = new MediaPlayer();
        nextMediaPlayer = new MediaPlayer();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getMediaPlayerType() {
        return mediaPlayerType;
    }

    public Object getRawId() {
        return rawId;
    }

    public String getSoundName() {
        return soundName;
    }





    public String getSoundNameFromSource() {
        return soundName;
    }

    public SoundsItem getSoundsItem() {
        return soundsItem;
    }

    public int getVolume() {
        return volume;
    }

    public String getWallpaperId() {
        return wallpaperId;
    }

    /**
     * Any non-String input fails the cast and returns false, as does text such as "12a"; only a
     * string Integer.parseInt accepts returns true.
     */
    public boolean isInt(Object str) {
        try {
            Integer.parseInt((String) str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null, a numeric string equal to zero such as "0" or "000", and the empty string all count as
     * null.
     */
    public boolean isObjectNull(Object object) {
        if (object == null) {
            return true;
        } else if (isInt(object)) {
            return Integer.parseInt((String) object) == 0;
        } else {
            return "".equals(object);
        }
    }

    public boolean isPlaying() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void pause() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void play() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    public void prepare( Context context, Object rawId, int volume,SoundsItem soundsItem) {
        this.soundName = soundsItem.getName();
        this.wallpaperId = soundsItem.getWallpaperId();
        this.categoryId = soundsItem.getCategoryId();
        this.context = context;
        this.rawId = rawId;
        this.volume = volume;
        this.soundsItem=soundsItem;
        try {
            // A player that cannot be reset is replaced with a new one so the release below has an
            // object to act on.
            mediaPlayer.reset();
        } catch (IllegalStateException | NullPointerException e) {
            Log.e("onPrepare", e.toString());
            mediaPlayer = new MediaPlayer();
        }
        try {
            if (nextMediaPlayer != null) {
                nextMediaPlayer.release();
            }
        } catch (IllegalStateException | NullPointerException e) {
            Log.e("onPrepare", e.toString());
            nextMediaPlayer = new MediaPlayer();
        }



        // The old player is released before create() replaces it.
        mediaPlayer.release();
        // create() returns an already prepared player, or null on failure. In the null case the
        // wake mode and volume steps are skipped and play() does nothing.
        mediaPlayer = isInt(rawId)
                ? MediaPlayer.create(context, Integer.parseInt((String) rawId))
                : MediaPlayer.create(context, Uri.fromFile(new File((String) rawId)));
        float level;
        // Maps the 0 to 100 volume to a MediaPlayer level; 75 gives 0.75f.
        level = (float) (volume * 1.0 / 100.0);
        if (mediaPlayer != null) {
            mediaPlayer.setWakeMode(context,
                    PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setVolume(level, level);
        }
        // Starting before chaining means the first pass plays even if building the next player
        // fails.
        play();
        prepareNextPlayer();
    }

    // Creates a second player for the same sound and chains it so playback loops without a gap.
    private void prepareNextPlayer(){
        try {
            // If create() returns null, setWakeMode throws, the catch swallows it, and no
            // successor is chained, so the sound ends after one pass.
            nextMediaPlayer = isInt(rawId)
                    ? MediaPlayer.create(context, Integer.parseInt((String) rawId))
                    : MediaPlayer.create(context, Uri.fromFile(new File((String) rawId)));
            nextMediaPlayer.setWakeMode(context,
                    PowerManager.PARTIAL_WAKE_LOCK);

            float level;
            level = (float) (volume * 1.0 / 100.0);

            nextMediaPlayer.setVolume(level, level);
            mediaPlayer.setNextMediaPlayer(nextMediaPlayer);
            mediaPlayer.setOnCompletionListener(completionListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void changeVolume(int volume) {
        try {
            // With no current player the new volume is not stored either.
            if (mediaPlayer == null)
                return;

            this.volume = volume;

            float level;

            level = (float) (volume * 1.0 / 100.0);


            mediaPlayer.setVolume(level, level);
            // Setting both keeps the level from jumping back when the chained player takes over;
            // if nextMediaPlayer is null the exception is caught after the current player has
            // already changed.
            nextMediaPlayer.setVolume(level, level);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Releases the current player and the chained next player.
     */
    public void release() {
        // Each release has its own try block so a failure on the first player does not stop the
        // second from being released.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (nextMediaPlayer != null) {
            try {
                nextMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
