/*
 * Builds Home's bundled sounds from fixed resource ids: getInstance keeps one instance tied to the
 * application context, and getDefaultWallpapers calls createSound once per sound to turn a name,
 * tags, a position and two resource ids into a SoundsItem.
 */
package app.core.data;

import android.content.Context;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.models.enums.ListItemType;

import java.util.ArrayList;

import app.util.AppConstants;

/**
 * The sounds bundled with the app, shown on Home. Audio is an R.raw id and the wallpaper an
 * android.resource URL of an R.drawable id.
 */
public class DataRepository {

    private static DataRepository ourInstance;
    private final Context context;

    public static DataRepository getInstance(Context context) {
        if (ourInstance == null) {
            // Only the first caller's context is used, and only as its application context, so the
            // singleton never keeps an activity alive.
            ourInstance = new DataRepository(context.getApplicationContext());
        }
        return ourInstance;
    }

    private DataRepository(Context context) {
        this.context = context;
    }

    /**
     * A new list with new items on each call.
     */
    public ArrayList<SoundsItem> getDefaultWallpapers() {
        ArrayList<SoundsItem> sounds = new ArrayList<>();
        // Positions 0, 1 and 2 follow the order of adding, and the description is a
        // comma-separated word list.
        sounds.add(createSound("sound_rain", "Rain", "rain,nature", 0, R.raw.sound_rain, R.drawable.wallpaper_rain));
        sounds.add(createSound("sound_waves", "Waves", "waves,beach,sea", 1, R.raw.sound_waves, R.drawable.wallpaper_waves));
        sounds.add(createSound("sound_birds", "Birds", "birds,forest,nature", 2, R.raw.sound_birds, R.drawable.wallpaper_birds));
        return sounds;
    }

    private SoundsItem createSound(String wallpaperId, String name, String description, int position, int rawId, int drawableId) {
        String wallpaperUrl = "android.resource://" + context.getPackageName() + "/" + drawableId;
        SoundsItem item = new SoundsItem(AppConstants.HOME_CATEGORY_ID, "", description, name, position, 0f,
                String.valueOf(rawId), "", wallpaperUrl, wallpaperUrl, wallpaperUrl, wallpaperUrl, wallpaperUrl,
                ListItemType.SOUND.name(), wallpaperId, false);
        item.setDownloadedContent(false);
        return item;
    }
}
