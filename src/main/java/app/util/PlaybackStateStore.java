/*
 * Stores which music and which sound are playing, and which played before them, as category and
 * wallpaper id pairs in a private preferences file. Saving moves the current pair to the "last"
 * keys and then writes the new pair. Pausing saves an empty pair, and an empty wallpaper id means
 * nothing is playing. The preferences handle is static and set by getInstance, so getInstance must
 * run before any other method, including the static anyPlaying.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmevel.relaxingnaturesounds.models.MinimalSoundObject;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

public class PlaybackStateStore {

    private static final String PREFS_PLAYING = "playing_state_share";
    static SharedPreferences sharedPreferences;
    static final String musicWallpaperId = "musicWallpaperId";
    static final String lastMusicWallpaperId = "lastMusicWallpaperId";
    static final String musicCategoryId = "musicCategoryId";
    static final String lastMusicCategoryId = "lastMusicCategoryId";
    static final String soundWallpaperId = "soundWallpaperId";
    static final String lastSoundWallpaperId = "lastSoundWallpaperId";
    static final String soundCategoryId = "soundCategoryId";
    static final String lastSoundCategoryId = "lastSoundCategoryId";

    private static PlaybackStateStore ourInstance;

    public static PlaybackStateStore getInstance(Context context) {
        // Fetched and registered again on every call, so the main activity's listener hears
        // changes to these keys.
        sharedPreferences = context.getSharedPreferences(PREFS_PLAYING, Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(MainActivity.playingListener);
        if (ourInstance == null) {
            ourInstance = new PlaybackStateStore();
        }
        return ourInstance;
    }

    private PlaybackStateStore() {
    }

    /**
     * Each key is written with its own apply, so a registered listener is told about each of the
     * eight keys separately.
     */
    public void clearPlaying() {
        sharedPreferences.edit().putString(lastMusicWallpaperId, "").apply();
        sharedPreferences.edit().putString(lastMusicCategoryId, "").apply();

        sharedPreferences.edit().putString(musicWallpaperId, "").apply();
        sharedPreferences.edit().putString(musicCategoryId, "").apply();


        sharedPreferences.edit().putString(lastSoundWallpaperId, "").apply();
        sharedPreferences.edit().putString(lastSoundCategoryId, "").apply();

        sharedPreferences.edit().putString(soundWallpaperId, "").apply();
        sharedPreferences.edit().putString(soundCategoryId, "").apply();
    }

    /**
     * True if either the sound or the music has a non-empty current wallpaper id. The category ids
     * are read but take no part in the result.
     */
    public static boolean anyPlaying() {
        MinimalSoundObject sound = new MinimalSoundObject(
                sharedPreferences.getString(soundCategoryId, ""),
                sharedPreferences.getString(soundWallpaperId, "")
        );
        MinimalSoundObject music = new MinimalSoundObject(
                sharedPreferences.getString(musicCategoryId, ""),
                sharedPreferences.getString(musicWallpaperId, "")
        );
        return !(sound.getWallpaperId().equals("") && (music.getWallpaperId().equals("")));
    }


    /**
     * The constructor takes the category first and the wallpaper id second, the reverse of the
     * save methods' parameter order.
     */
    public MinimalSoundObject getCurrentPlayingMusic() {
        return new MinimalSoundObject(
                sharedPreferences.getString(musicCategoryId, ""),
                sharedPreferences.getString(musicWallpaperId, "")
        );
    }

    public MinimalSoundObject getCurrentPlayingSound() {
        return new MinimalSoundObject(
                sharedPreferences.getString(soundCategoryId, ""),
                sharedPreferences.getString(soundWallpaperId, "")
        );
    }

    public MinimalSoundObject getLastPlayingMusic() {
        return new MinimalSoundObject(
                sharedPreferences.getString(lastMusicCategoryId, ""),
                sharedPreferences.getString(lastMusicWallpaperId, "")
        );
    }

    public MinimalSoundObject getLastPlayingSound() {
        return new MinimalSoundObject(
                sharedPreferences.getString(lastSoundCategoryId, ""),
                sharedPreferences.getString(lastSoundWallpaperId, "")
        );
    }

    /**
     * Moves the current music into the last slot and empties the current one. A second pause in a
     * row copies the empty current pair over the last one, so the last pair becomes empty too.
     */
    public void pauseCurrentPlayingMusic() {
        saveCurrentPlayingMusic("", "");
    }

    public void pauseCurrentPlayingSound() {
        saveCurrentPlayingSound("", "");
    }

    public void saveCurrentPlayingMusic(String wallpaperId, String categoryId) {
        // The old current values are copied before they are overwritten; swapping the two pairs of
        // writes would copy the new ids into the last slot. For example, with current ("a","c1"),
        // saving ("b","c2") leaves last as ("a","c1") and current as ("b","c2").
        sharedPreferences.edit().putString(lastMusicWallpaperId, sharedPreferences.getString(musicWallpaperId, "")).apply();
        sharedPreferences.edit().putString(lastMusicCategoryId, sharedPreferences.getString(musicCategoryId, "")).apply();

        sharedPreferences.edit().putString(musicWallpaperId, wallpaperId).apply();
        sharedPreferences.edit().putString(musicCategoryId, categoryId).apply();
    }

    public void saveCurrentPlayingSound(String wallpaperId, String categoryId) {
        sharedPreferences.edit().putString(lastSoundWallpaperId, sharedPreferences.getString(soundWallpaperId, "")).apply();
        sharedPreferences.edit().putString(lastSoundCategoryId, sharedPreferences.getString(soundCategoryId, "")).apply();

        sharedPreferences.edit().putString(soundWallpaperId, wallpaperId).apply();
        sharedPreferences.edit().putString(soundCategoryId, categoryId).apply();
    }
}
