/*
 * Converts Category and SoundsItem models into ContentValues keyed by the column names in
 * CategoryColumns and WallpaperColumns, and exposes projection arrays listing those same columns.
 * Each getter maps to one column; the combined variant prefixes every key with "wallpaper." or
 * "category." so both models fit in one ContentValues. ContentValues is a keyed map, so the order
 * of put calls has no effect; only the order inside the projection arrays matters, to code reading
 * cursor columns by position.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;

import com.selmevel.relaxingnaturesounds.database.CategoryColumns;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;

public class ContentValuesHelper {

    /**
     * The six columns getValuesFromCategory writes, but with updated before created, so a cursor
     * built from this projection returns them in that order rather than in put order.
     */
    public static final String[] categorySelectionArray = {CategoryColumns.categoryIdColumn, CategoryColumns.nameColumn,
            CategoryColumns.positionColumn, CategoryColumns.descriptionColumn, CategoryColumns.updatedColumn,
            CategoryColumns.createdColumn};

    /**
     * Seventeen columns, the same set getValuesFromSoundItem writes; adding a column to only one
     * of the two leaves it either never read or never written.
     */
    public static final String[] wallpapersSelectionArray = {WallpaperColumns.nameColumn,
            WallpaperColumns.positionColumn, WallpaperColumns.categoryIdColumn,
            WallpaperColumns.createdColumn, WallpaperColumns.descriptionColumn, WallpaperColumns.priceColumn,
            WallpaperColumns.numberOfDownloadsColumn, WallpaperColumns.updatedColumn, WallpaperColumns.soundUrlColumn,
            WallpaperColumns.wallpaperUrlColumn, WallpaperColumns.wallpaperUrlHdpiColumn, WallpaperColumns.wallpaperUrlXhdpiColumn,
            WallpaperColumns.wallpaperUrlXxhdpiColumn, WallpaperColumns.wallpaperUrlXxxhdpiColumn, WallpaperColumns.isFavColumn,
            WallpaperColumns.packageNameColumn, WallpaperColumns.wallpaperIdColumn};

    /**
     * A null String from a getter is stored as an explicit null entry rather than being left out.
     */
    public static ContentValues getValuesFromCategory(Context context, Category category) {
        ContentValues values = new ContentValues();

        values.put(CategoryColumns.categoryIdColumn, category.getCategoryId());
        values.put(CategoryColumns.nameColumn, category.getName());
        values.put(CategoryColumns.positionColumn, category.getPosition());
        values.put(CategoryColumns.descriptionColumn, category.getDescription());

        values.put(CategoryColumns.createdColumn, category.getCreated());
        values.put(CategoryColumns.updatedColumn, category.getUpdated());

        return values;
    }

    /**
     * The sound URL column takes only getSoundUrlOgg, and the package name comes from the context
     * rather than the item, so every row written through here records the running app's package.
     */
    public static ContentValues getValuesFromSoundItem(Context context, SoundsItem item) {
        ContentValues values = new ContentValues();

        values.put(WallpaperColumns.wallpaperUrlColumn, item.getWallpaperUrl());
        values.put(WallpaperColumns.nameColumn, item.getName());
        values.put(WallpaperColumns.positionColumn, item.getPosition());
        values.put(WallpaperColumns.categoryIdColumn, item.getCategoryId());


        values.put(WallpaperColumns.createdColumn, item.getCreated());
        values.put(WallpaperColumns.descriptionColumn, item.getDescription());
        values.put(WallpaperColumns.priceColumn, item.getPrice());
        values.put(WallpaperColumns.numberOfDownloadsColumn, item.getNumberOfDownloads());

        values.put(WallpaperColumns.updatedColumn, item.getUpdated());
        values.put(WallpaperColumns.soundUrlColumn, item.getSoundUrlOgg());
        values.put(WallpaperColumns.wallpaperUrlHdpiColumn, item.getWallpaperUrlhdpi());
        values.put(WallpaperColumns.wallpaperUrlXhdpiColumn, item.getWallpaperUrlxhdpi());
        values.put(WallpaperColumns.wallpaperUrlXxhdpiColumn, item.getWallpaperUrlxxhdpi());
        values.put(WallpaperColumns.wallpaperUrlXxxhdpiColumn, item.getWallpaperUrlxxxhdpi());
        values.put(WallpaperColumns.isFavColumn, item.getFav());
        values.put(WallpaperColumns.packageNameColumn, context.getPackageName());
        values.put(WallpaperColumns.wallpaperIdColumn, item.getWallpaperId());

        return values;
    }

    /**
     * The table prefixes keep keys apart even where WallpaperColumns and CategoryColumns use the
     * same name, so the item's category id and the category's own id remain two entries. The item
     * part holds the same seventeen columns as getValuesFromSoundItem, with the download count put
     * last.
     */
    public static ContentValues getValuesFromSoundItemAndCategory(Context context, SoundsItem item, Category category) {
        ContentValues values = new ContentValues();

        values.put("wallpaper." + WallpaperColumns.wallpaperUrlColumn, item.getWallpaperUrl());
        values.put("wallpaper." + WallpaperColumns.nameColumn, item.getName());
        values.put("wallpaper." + WallpaperColumns.positionColumn, item.getPosition());
        values.put("wallpaper." + WallpaperColumns.categoryIdColumn, item.getCategoryId());


        values.put("wallpaper." + WallpaperColumns.createdColumn, item.getCreated());
        values.put("wallpaper." + WallpaperColumns.descriptionColumn, item.getDescription());
        values.put("wallpaper." + WallpaperColumns.priceColumn, item.getPrice());

        values.put("wallpaper." + WallpaperColumns.updatedColumn, item.getUpdated());
        values.put("wallpaper." + WallpaperColumns.soundUrlColumn, item.getSoundUrlOgg());
        values.put("wallpaper." + WallpaperColumns.wallpaperUrlHdpiColumn, item.getWallpaperUrlhdpi());
        values.put("wallpaper." + WallpaperColumns.wallpaperUrlXhdpiColumn, item.getWallpaperUrlxhdpi());
        values.put("wallpaper." + WallpaperColumns.wallpaperUrlXxhdpiColumn, item.getWallpaperUrlxxhdpi());
        values.put("wallpaper." + WallpaperColumns.wallpaperUrlXxxhdpiColumn, item.getWallpaperUrlxxxhdpi());
        values.put("wallpaper." + WallpaperColumns.isFavColumn, item.getFav());
        values.put("wallpaper." + WallpaperColumns.packageNameColumn, context.getPackageName());
        values.put("wallpaper." + WallpaperColumns.wallpaperIdColumn, item.getWallpaperId());
        values.put("wallpaper." + WallpaperColumns.numberOfDownloadsColumn, item.getNumberOfDownloads());


        // The category part follows the same six columns as getValuesFromCategory.
        values.put("category." + CategoryColumns.categoryIdColumn, category.getCategoryId());
        values.put("category." + CategoryColumns.nameColumn, category.getName());
        values.put("category." + CategoryColumns.positionColumn, category.getPosition());
        values.put("category." + CategoryColumns.descriptionColumn, category.getDescription());

        values.put("category." + CategoryColumns.createdColumn, category.getCreated());
        values.put("category." + CategoryColumns.updatedColumn, category.getUpdated());

        return values;
    }
}
