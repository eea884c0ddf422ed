/*
 * Remembers where an item's files were stored by giving each wallpaper id its own
 * SharedPreferences file with two keys, one for the image path and one for the sound path.
 * savePath fills both; the getters read them back and return "" when nothing is stored.
 */
package app.util;

import android.content.Context;

import com.selmevel.relaxingnaturesounds.models.MinimalSoundObject;

public class DownloadPathStore {

    private String wallpaperPath = "wallpaperPath";
    private String soundPath = "soundPath";

    static DownloadPathStore ourInstance;


    public static DownloadPathStore getInstance() {
        if (ourInstance == null) {
            ourInstance = new DownloadPathStore();
        }
        return ourInstance;
    }

    private DownloadPathStore() {
    }

    public void savePath(Context context, MinimalSoundObject mSoundsObject) {
        // A null URL removes that key, since putString with null acts as remove, so the item then
        // reads as not downloaded.
        context.getSharedPreferences(mSoundsObject.getWallpaperId(), Context.MODE_PRIVATE).edit()
                .putString(wallpaperPath, mSoundsObject.getWallpaperUrl())
                .putString(soundPath, mSoundsObject.getSoundUrl())
                .apply();
    }

    public boolean isDownloaded(Context context, String id) {

        // Downloaded only when both paths are non-empty; an id never saved reads "" for both and
        // returns false.
        return !context.getSharedPreferences(id, Context.MODE_PRIVATE).getString(wallpaperPath, "").equals("") && !context.getSharedPreferences(id, Context.MODE_PRIVATE).getString(soundPath, "").equals("");

    }

    public String getSoundPath(Context context, String id) {

        return context.getSharedPreferences(id, Context.MODE_PRIVATE).getString(soundPath, "");

    }
    public String  getWallpaperPath(Context context, String id) {

        return context.getSharedPreferences(id, Context.MODE_PRIVATE).getString(wallpaperPath, "");

    }
}
