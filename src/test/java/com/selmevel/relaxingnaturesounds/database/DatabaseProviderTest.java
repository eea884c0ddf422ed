/*
 * Drives the content provider through a ContentResolver. Each test clears the provider's static
 * database helper by reflection, registers the provider on its authority, and stores sounds
 * together with their category values. Rows are read back through the category, wallpaper and
 * raw-query URIs. Because inserts and updates carry both the sound and its category, the provider
 * keeps the category table in step with the wallpapers, and a delete removes a category once its
 * last wallpaper is gone. The upgrade tests first write an older database file and only then start
 * the provider, so it opens that file and upgrades it.
 */
package com.selmevel.relaxingnaturesounds.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.util.ContentValuesHelper;

/** Job 20: the content provider, reached as the app reaches it, through a ContentResolver on its authority. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // A new process: the provider's static helper starts empty, as on a device at start.
        Field helper = DatabaseProvider.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        // The field is static, so without this it would carry over from one test's provider to the
        // next in the same process.
        helper.set(null, null);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    private void startProvider() {
        // Each test calls this itself instead of setUp doing it, so the upgrade tests can put
        // their old database in place before the provider opens anything.
        Robolectric.setupContentProvider(DatabaseProvider.class, "com.selmevel.beachsounds");
    }

    private static SoundsItem item(String id, String categoryId, boolean fav) {
        // Fills in the fields the reads check: keywords rain,forest, the file paths
        // /files/<id>.ogg and /files/<id>.png, the SOUND type and the favourite flag.
        return new SoundsItem(categoryId, "1", "rain,forest", "Sound " + id, 1, 0f, "/files/" + id + ".ogg", "2",
                "/files/" + id + ".png", "", "", "", "", "SOUND", id, fav);
    }

    private static Category category(String id, int position) {
        Category category = new Category();
        category.setCategoryId(id);
        category.setName("Name " + id);
        category.setPosition(position);
        category.setDescription("d");
        category.setCreated("1");
        category.setUpdated("2");
        return category;
    }

    private void insert(SoundsItem item, Category category) {
        resolver.insert(DatabaseUris.wallpaperUri,
                ContentValuesHelper.getValuesFromSoundItemAndCategory(context, item, category));
    }

    private Cursor categories() {
        // Sorted by position, so the first row is the category with the lowest position.
        return resolver.query(DatabaseUris.categoryUri, ContentValuesHelper.categorySelectionArray, null, null,
                CategoryColumns.positionColumn);
    }

    @Test
    public void wallpaperWithCategoryValuesIsStoredAndReadBack() {
        startProvider();
        // Two wallpapers with the same category values must yield one category row, not two.
        insert(item("w1", "c1", false), category("c1", 4));
        insert(item("w2", "c1", false), category("c1", 4));

        Cursor categories = categories();
        assertEquals("the category is created once", 1, categories.getCount());
        Category read = new Category(categories);
        assertEquals("c1", read.getCategoryId());
        assertEquals("Name c1", read.getName());
        assertEquals(4, read.getPosition());

        Cursor wallpapers = resolver.query(DatabaseUris.wallpaperUri, ContentValuesHelper.wallpapersSelectionArray,
                WallpaperColumns.wallpaperIdColumn + "=?", new String[]{"w2"}, null);
        assertEquals(1, wallpapers.getCount());
        SoundsItem sound = new SoundsItem(wallpapers);
        assertEquals("w2", sound.getWallpaperId());
        assertEquals("c1", sound.getCategoryId());
        assertEquals("/files/w2.ogg", sound.getSoundUrlOgg());
        assertEquals("/files/w2.png", sound.getWallpaperUrl());
        // The stored comma-separated keywords come back split into a list, in their order.
        assertEquals(Arrays.asList("rain", "forest"), sound.getKeywords());
        assertEquals(false, sound.getFav());
    }

    @Test
    public void favouriteUpdateShowsInTheFavouritesQueryOrderedByCategory() {
        startProvider();
        // late is inserted before early, so the expected favourites order below cannot come from
        // insertion order.
        insert(item("w1", "late", false), category("late", 9));
        insert(item("w2", "early", false), category("early", 1));
        // A home sound that is not stored yet: the update inserts it with its category (HomeRecyclerViewAdapter).
        SoundsItem home = item("h1", "Home", true);
        resolver.update(DatabaseUris.wallpaperUri,
                ContentValuesHelper.getValuesFromSoundItemAndCategory(context, home, category("Home", 0)),
                WallpaperColumns.wallpaperIdColumn + "=?", new String[]{"h1"});
        for (String id : new String[]{"w1", "w2"}) {
            SoundsItem fav = item(id, id.equals("w1") ? "late" : "early", true);
            resolver.update(DatabaseUris.wallpaperUri,
                    ContentValuesHelper.getValuesFromSoundItemAndCategory(context, fav, category(fav.getCategoryId(), 0)),
                    WallpaperColumns.wallpaperIdColumn + "=?", new String[]{id});
        }

        // On this URI the selection argument is a whole SQL statement; here it is the provider's
        // own favourites query.
        Cursor favourites = resolver.query(DatabaseUris.beachsoundsUri, null, SqlStatements.selectFavoriteWallpapers,
                null, null);
        assertEquals(3, favourites.getCount());
        StringBuilder order = new StringBuilder();
        // The do-while reads the first row before any move, so the test relies on the returned
        // cursor already standing on its first row; a cursor still at -1 would throw on getString.
        do {
            order.append(favourites.getString(favourites.getColumnIndex(WallpaperColumns.wallpaperIdColumn))).append(' ');
        } while (favourites.moveToNext());
        // The order follows the categories, Home, then early, then late, not the order in which
        // the rows were written.
        assertEquals("h1 w2 w1 ", order.toString());

        // Updating w1 with the flag false takes it out of the favourites, so the count drops from
        // 3 to 2.
        SoundsItem off = item("w1", "late", false);
        resolver.update(DatabaseUris.wallpaperUri,
                ContentValuesHelper.getValuesFromSoundItemAndCategory(context, off, category("late", 9)),
                WallpaperColumns.wallpaperIdColumn + "=?", new String[]{"w1"});
        assertEquals(2, resolver.query(DatabaseUris.beachsoundsUri, null, SqlStatements.selectFavoriteWallpapers,
                null, null).getCount());
    }

    @Test
    public void deletingTheLastWallpaperOfACategoryRemovesTheCategory() {
        startProvider();
        insert(item("w1", "c1", false), category("c1", 1));
        insert(item("w2", "c1", false), category("c1", 1));
        insert(item("w3", "c2", false), category("c2", 2));

        // After w1 goes, c1 still has w2, so both c1 and c2 remain.
        resolver.delete(DatabaseUris.wallpaperUri, WallpaperColumns.wallpaperIdColumn + "=?", new String[]{"w1"});
        assertEquals("c1 keeps its other wallpaper", 2, categories().getCount());
        resolver.delete(DatabaseUris.wallpaperUri, WallpaperColumns.wallpaperIdColumn + "=?", new String[]{"w2"});
        Cursor left = categories();
        assertEquals(1, left.getCount());
        assertEquals("c2", new Category(left).getCategoryId());
        // Deleting a row that no longer exists reports 0 rows and changes nothing.
        assertEquals("a wallpaper already gone deletes nothing", 0,
                resolver.delete(DatabaseUris.wallpaperUri, WallpaperColumns.wallpaperIdColumn + "=?", new String[]{"w2"}));
    }

    @Test
    public void categoryIsDeletedOnlyWhileNoWallpaperNamesIt() {
        startProvider();
        insert(item("w1", "c1", false), category("c1", 1));
        String where = CategoryColumns.categoryIdColumn + "=?";
        // While w1 still names c1, the provider answers the delete with -1 and the category stays.
        assertEquals(-1, resolver.delete(DatabaseUris.categoryUri, where, new String[]{"c1"}));
        assertEquals(1, categories().getCount());
    }

    @Test
    public void versionTwoDatabaseUpgradesToThree() {
        // Version 2 uses the current wallpaper create statement unchanged.
        upgradedFrom(2, SqlStatements.createWallpaperTable);
    }

    @Test
    public void versionOneDatabaseUpgradesToThree() {
        // Version 1 is the same statement with the number-of-downloads column and its trailing
        // comma removed. The upgrade must add that column back, and the old row then reads 0 in
        // it. If that exact text were absent, replace would change nothing and the file would look
        // like version 2.
        Cursor row = upgradedFrom(1, SqlStatements.createWallpaperTable.replace(WallpaperColumns.numberOfDownloadsColumn + " INT, ", ""));
        assertEquals(0, row.getInt(row.getColumnIndex(WallpaperColumns.numberOfDownloadsColumn)));
    }

    /** A database of that version with one row; the provider starts and finds it with the version 3 columns. */
    private Cursor upgradedFrom(int version, String createWallpaperTable) {
        // The file is written straight to the app's database path under the name beachsounds,
        // which the provider is expected to open once it starts.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("beachsounds"), null);
        old.execSQL(SqlStatements.createCategoryTable);
        old.execSQL(createWallpaperTable);
        // One row with only the id, category and description set; the description must survive the
        // upgrade.
        old.execSQL("INSERT INTO wallpaper(wallpaperId, categoryId, description) VALUES (?, ?, ?)",
                new Object[]{"old", "c1", "kept"});
        // setVersion writes the database's user_version, which an SQLiteOpenHelper compares with
        // its own version on opening to decide whether to upgrade.
        old.setVersion(version);
        old.close();

        startProvider();
        Cursor row = resolver.query(DatabaseUris.beachsoundsUri, null, "SELECT * FROM wallpaper", null, null);
        assertEquals(1, row.getCount());
        assertTrue(row.getColumnIndex(WallpaperColumns.downloadingPercentageColumn) >= 0);
        assertTrue(row.getColumnIndex(WallpaperColumns.isBufferingColumn) >= 0);
        // The column added by the upgrade reads 0 for the row that existed before it.
        assertEquals(0, row.getInt(row.getColumnIndex(WallpaperColumns.downloadingPercentageColumn)));
        assertEquals("kept", row.getString(row.getColumnIndex(WallpaperColumns.descriptionColumn)));
        return row;
    }
}
