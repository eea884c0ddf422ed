/*
 * One instance per process holds the application context and a set of removed wallpaper ids.
 * getMusicList rebuilds the list on each call through addMusic, which skips ids in that set and
 * gives each item its saved music volume read from VolumeStore. Removals are kept only in memory,
 * so they last until the process ends.
 */
package lib.sound.core;

import android.content.Context;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.models.enums.ListItemType;

import java.util.ArrayList;
import java.util.HashSet;

import app.util.AppConstants;
import lib.sound.core.utils.VolumeStore;

/**
 * The music bundled with the app, offered in the details screen's music panel. Audio is an R.raw
 * id and the wallpaper an android.resource URL of an R.drawable id. A music given to removeMusic is
 * left out of later lists.
 */
public class MusicStore {

    private static MusicStore ourInstance;
    private final Context context;
    /**
     * Filled only by removeMusic and never emptied; adding an id twice has no effect.
     */
    private final HashSet<String> removedIds = new HashSet<>();

    public static MusicStore getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new MusicStore(context.getApplicationContext());
        }
        return ourInstance;
    }

    private MusicStore(Context context) {
        this.context = context;
    }

    /**
     * A new list with new items on each call, since callers append to it. Each item carries its
     * saved music volume.
     */
    public ArrayList<SoundsItem> getMusicList() {
        ArrayList<SoundsItem> music = new ArrayList<>();
        // Example: after removeMusic on the Piano item this call adds nothing, and the list holds
        // only Flute, still at position 1.
        addMusic(music, "music_piano", "Piano", "piano,relaxing music", 0, R.raw.music_piano, R.drawable.wallpaper_piano);
        addMusic(music, "music_flute", "Flute", "flute,relaxing music", 1, R.raw.music_flute, R.drawable.wallpaper_flute);
        return music;
    }

    public void removeMusic(SoundsItem item) {
        // Only the wallpaper id counts, so the item is hidden whatever its category.
        removedIds.add(item.getWallpaperId());
    }

    private void addMusic(ArrayList<SoundsItem> music, String wallpaperId, String name, String description, int position, int rawId, int drawableId) {
        if (removedIds.contains(wallpaperId)) {
            return;
        }
        String wallpaperUrl = "android.resource://" + context.getPackageName() + "/" + drawableId;
        SoundsItem item = new SoundsItem(AppConstants.MUSIC_CATEGORY_NAME, "", description, name, position, 0f,
                String.valueOf(rawId), "", wallpaperUrl, wallpaperUrl, wallpaperUrl, wallpaperUrl, wallpaperUrl,
                ListItemType.SOUND.name(), wallpaperId, false);
        item.setDownloadedContent(false);
        // The key uses the category id of the item just built; with nothing saved under it, the
        // item gets 25.
        item.setSoundVolume(VolumeStore.getInstance(context).getMusicVolume(wallpaperId, item.getCategoryId()));
        music.add(item);
    }
}
