/*
 * Two SharedPreferences files, sound_volume and music_volume, are opened once from the application
 * context, and every getter and saver builds the same key from the wallpaper and category ids.
 * Saves use apply, so the disk write happens in the background while a read right after already
 * returns the new value.
 */
package lib.sound.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved volumes, 0 to 100, keyed by wallpaper id and category id. Sound and music volumes are kept
 * apart. An item never saved has volume 25, SoundsItem's starting value.
 */
public class VolumeStore {

    private static final int DEFAULT_VOLUME = 25;
    private static VolumeStore ourInstance;
    private final SharedPreferences soundPreferences;
    private final SharedPreferences musicPreferences;

    public static VolumeStore getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new VolumeStore(context.getApplicationContext());
        }
        return ourInstance;
    }

    private VolumeStore(Context context) {
        soundPreferences = context.getSharedPreferences("sound_volume", Context.MODE_PRIVATE);
        musicPreferences = context.getSharedPreferences("music_volume", Context.MODE_PRIVATE);
    }

    private static String key(String wallpaperId, String categoryId) {
        // Example: wallpaper "music_piano" and category "c" give the key "music_piano/c".
        return wallpaperId + "/" + categoryId;
    }

    public int getSoundVolume(String wallpaperId, String categoryId) {
        // Missing keys give DEFAULT_VOLUME; a stored value comes back exactly as it was saved,
        // with no range check here.
        return soundPreferences.getInt(key(wallpaperId, categoryId), DEFAULT_VOLUME);
    }

    public int getMusicVolume(String wallpaperId, String categoryId) {
        return musicPreferences.getInt(key(wallpaperId, categoryId), DEFAULT_VOLUME);
    }

    public void saveSoundVolume(String wallpaperId, String categoryId, int volume) {
        soundPreferences.edit().putInt(key(wallpaperId, categoryId), volume).apply();
    }

    public void saveMusicVolume(String wallpaperId, String categoryId, int volume) {
        musicPreferences.edit().putInt(key(wallpaperId, categoryId), volume).apply();
    }
}
