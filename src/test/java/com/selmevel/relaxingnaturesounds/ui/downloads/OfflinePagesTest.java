/*
 * Tests the Downloads and Favourites pages opened from the drawer. Downloads are built from real
 * files copied from the bundled rain recording and wallpaper, saved online paths, and a database
 * row tied to a category. openFromDrawer taps a drawer row and waits, through shown, until the
 * page shows either its empty text or a filled list in every tab. tabs, page and list then reach
 * each tab's fragment through the pager's adapter. awayAndBack changes favourites while the
 * activity is stopped, to check that the page reloads them on return.
 */
package com.selmevel.relaxingnaturesounds.ui.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.AppHost;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.database.SqlStatements;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.MinimalSoundObject;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.service.MediaPlayerService;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.DetailsMelodiesActivity;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.util.ContentValuesHelper;
import app.util.DownloadPathStore;
import app.util.FileDownloader;
import lib.sound.core.utils.VolumeStore;

/** Jobs 10 and 11: the Downloads and Favourites pages, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePagesTest {

    /**
     * Prefix for the online paths saved with each download; nothing in these tests fetches from
     * it.
     */
    private static final String SERVER = "http://127.0.0.1:8765/media/";
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.boot();
    }

    /** What the marketplace's download leaves behind: the two files, their online paths, the row with its category. */
    private File download(String id, String name, String categoryId, String categoryName, int categoryPosition) throws Exception {
        FileDownloader files = new FileDownloader(app);
        // getFile picks where each file lives under the app's storage.
        File sound = files.getFile(app, "audio", id, "ogg");
        File picture = files.getFile(app, "wallpaper", id, "jpg");
        // Files.copy without options throws if the target exists, so each id can be downloaded
        // once per test.
        try (InputStream in = app.getResources().openRawResource(R.raw.sound_rain)) {
            Files.copy(in, sound.toPath());
        }
        try (InputStream in = app.getResources().openRawResource(R.drawable.wallpaper_rain)) {
            Files.copy(in, picture.toPath());
        }
        // The online paths are saved under the category and id.
        DownloadPathStore.getInstance().savePath(app,
                new MinimalSoundObject(categoryId, id, SERVER + id + ".ogg", SERVER + id + ".png"));
        // Every picture field points at the same copied wallpaper file.
        SoundsItem item = new SoundsItem(categoryId, "2021-03-01", "rain,soft", name, 1, 0f, sound.toString(),
                "2021-06-01", picture.toString(), picture.toString(), picture.toString(), picture.toString(),
                picture.toString(), "SOUND", id, false);
        // categoryPosition orders the tabs.
        Category category = new Category("2021-03-01", "d", categoryName, categoryPosition, "2021-06-01");
        category.setCategoryId(categoryId);
        app.getContentResolver().insert(DatabaseUris.wallpaperUri,
                ContentValuesHelper.getValuesFromSoundItemAndCategory(app, item, category));
        return sound;
    }

    private static void openFromDrawer(MainActivity main, int row) {
        ListView menu = main.findViewById(R.id.list_menu_home);
        // ListView keeps only its visible rows as children, so the row index is shifted by the
        // first visible position.
        menu.getChildAt(row - menu.getFirstVisiblePosition()).findViewById(R.id.linear_nav_item).performClick();
        AppHost.idle(100);
        // Waits up to ten seconds for the page to be ready and fails the test if it never is.
        assertTrue(AppHost.idleUntil(() -> shown(main), 10000));
    }

    /** Home's list, a page's "nothing" text, or every tab's list filled by its loader. */
    private static boolean shown(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewPager_categoriesViewPager_categoryPager);
        // With no pager the home screen is showing, and it is ready once its list exists.
        if (pager == null) {
            return main.findViewById(R.id.recyclerView_home_sounds) != null;
        }
        // An empty page is ready as soon as its empty text shows.
        if (main.findViewById(R.id.textView_categoriesViewPager_noItemFound).getVisibility() == View.VISIBLE) {
            return true;
        }
        // Each tab needs a created view and a non-empty list. The adapter is checked on every pass
        // because it may not be set yet.
        for (int tab = 0; pager.getAdapter() != null && tab < pager.getAdapter().getCount(); tab++) {
            if (page(main, tab).getView() == null || list(main, tab).getAdapter().getItemCount() == 0) {
                return false;
            }
        }
        // With no adapter the page is still loading, so it is not ready; an adapter with no tabs
        // counts as ready.
        return pager.getAdapter() != null;
    }

    private static List<String> tabs(MainActivity main) {
        TabLayout tabLayout = main.findViewById(R.id.tabLayout_categoriesViewPager_categoryTabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    private static Fragment page(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewPager_categoriesViewPager_categoryPager);
        // list() reads this fragment's view, so the tests rely on getItem returning the page
        // already attached for that tab.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    private static RecyclerView list(MainActivity main, int tab) {
        return page(main, tab).getView().findViewById(R.id.recyclerView_category_sounds);
    }

    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private int rows(String selection, String... args) {
        // Counts rows that match a selection. The cursor is closed by try-with-resources even when
        // the caller's assertion fails.
        try (Cursor c = app.getContentResolver().query(DatabaseUris.wallpaperUri, ContentValuesHelper.wallpapersSelectionArray,
                selection, args, null)) {
            return c.getCount();
        }
    }

    private static boolean pages(ViewPager pager) {
        long now = SystemClock.uptimeMillis();
        // Reports whether the pager accepts the down event that starts any swipe; false means it
        // will not page.
        return pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void downloadedCategoriesGiveTabsAndADeletedItemLeavesItsTab() throws Exception {
        // Music is inserted first at position 5, yet Rain at position 1 comes first among the
        // tabs.
        File calm = download("music_calm", "Calm", "calm", "Music", 5);
        File drizzle = download("rain_drizzle", "Drizzle", "rain", "Rain", 1);
        download("rain_storm", "Storm", "rain", "Rain", 1);
        MainActivity main = AppHost.launch();
        openFromDrawer(main, 1);
        assertEquals("Downloads", ((TextView) main.findViewById(R.id.textView_home_title)).getText().toString());
        assertEquals(List.of("Rain", "Music"), tabs(main));
        // Sound categories get an offline sound page and the Music category an offline music page.
        assertTrue(page(main, 0) instanceof OfflineSoundFragment);
        assertTrue(page(main, 1) instanceof OfflineMusicFragment);
        RecyclerView rain = list(main, 0);
        assertEquals(2, rain.getAdapter().getItemCount());
        assertEquals(1, list(main, 1).getAdapter().getItemCount());

        row(rain, 0, R.id.imageView_homeSoundItem_play).performClick();
        AppHost.idle(200);
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());
        // getRawId is the downloaded file's path, so Drizzle, the first Rain row, plays from
        // storage.
        assertEquals(drizzle.toString(), MediaPlayerService.melodiesPlayer.getRawId());

        row(rain, 0, R.id.imageView_homeSoundItem_volume).performClick();
        AppHost.idle(100);
        SeekBar slider = (SeekBar) row(rain, 0, R.id.seekBar_homeSoundItem_volume);
        ViewPager pager = main.findViewById(R.id.viewPager_categoriesViewPager_categoryPager);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        // Starting a drag must stop the pager taking touches until the drag stops.
        drag.onStartTrackingTouch(slider);
        AppHost.idle(100);
        assertFalse("the pager does not page while a slider is dragged", pages(pager));
        drag.onProgressChanged(slider, 70, true);
        drag.onStopTrackingTouch(slider);
        AppHost.idle(100);
        assertTrue(pages(pager));
        // 70 is stored under the sound id and the category id. The player's left gain is 70 / 100
        // = 0.7.
        assertEquals(70, VolumeStore.getInstance(app).getSoundVolume("rain_drizzle", "rain"));
        // The shadow of the player's private MediaPlayer reports the gain that was actually set.
        MediaPlayer player = ReflectionHelpers.getField(MediaPlayerService.melodiesPlayer, "mediaPlayer");
        assertEquals(0.7f, shadowOf(player).getLeftVolume(), 0.001f);

        row(rain, 1, R.id.imageView_homeSoundItem_roundedImageView).performClick();
        // The tap only records the details intent, and its soundObject extra carries the tapped
        // item, Storm.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsMelodiesActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("soundObject").contains("rain_storm"));

        // Deleting the playing Drizzle stops it, removes its file and row, and moves Storm up to
        // row 0.
        row(rain, 0, R.id.frame_item_del).performClick();
        assertTrue(AppHost.idleUntil(() -> rain.getAdapter().getItemCount() == 1, 5000));
        assertFalse(MediaPlayerService.melodiesPlayer.isPlaying());
        assertFalse(drizzle.exists());
        assertEquals(0, rows("wallpaperId=?", "rain_drizzle"));
        assertEquals("Storm", ((TextView) row(rain, 0, R.id.textView_homeSoundItem_soundName)).getText().toString());
        // the row left opens its slider; redrawn (its favourite saved), it shows its item's closed slider
        row(rain, 0, R.id.imageView_homeSoundItem_volume).performClick();
        AppHost.idle(100);
        assertEquals(View.VISIBLE, row(rain, 0, R.id.seekBar_homeSoundItem_volume).getVisibility());
        row(rain, 0, R.id.frame_item_fav).performClick();
        assertTrue(AppHost.idleUntil(() -> row(rain, 0, R.id.imageView_homeSoundItem_play).getVisibility() == View.VISIBLE, 2000));
        assertEquals(View.GONE, row(rain, 0, R.id.seekBar_homeSoundItem_volume).getVisibility());

        // A music row plays through its own button on the music player, not the sound player.
        row(list(main, 1), 0, R.id.imageView_homeSoundItem_playDownloaded).performClick();
        AppHost.idle(200);
        assertTrue(MediaPlayerService.musicPlayer.isPlaying());
        assertEquals(calm.toString(), MediaPlayerService.musicPlayer.getRawId());
        // Deleting the only Music download empties that tab, stops the music and removes its file.
        row(list(main, 1), 0, R.id.frame_item_del).performClick();
        assertTrue(AppHost.idleUntil(() -> list(main, 1).getAdapter().getItemCount() == 0, 5000));
        assertFalse(MediaPlayerService.musicPlayer.isPlaying());
        assertFalse(calm.exists());
    }

    private List<String> favourites() {
        List<String> rows = new ArrayList<>();
        // Reads favourites through a different URI using the app's own favourite query.
        try (Cursor c = app.getContentResolver().query(DatabaseUris.beachsoundsUri, null,
                SqlStatements.selectFavoriteWallpapers, null, null)) {
            // On an empty cursor moveToFirst fails and isAfterLast is true at once, so the loop
            // adds nothing.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("wallpaperId")));
            }
        }
        return rows;
    }

    @Test
    public void favouritesFromHomeAndFromADownloadShowUnderTheirCategories() throws Exception {
        download("rain_drizzle", "Drizzle", "rain", "Rain", 1);
        download("rain_storm", "Storm", "rain", "Rain", 1);
        MainActivity main = AppHost.launch();
        RecyclerView home = main.findViewById(R.id.recyclerView_home_sounds);
        // Home's first row, the bundled Rain sound, becomes a favourite before the Downloads page
        // opens.
        row(home, 0, R.id.frame_item_fav).performClick();
        openFromDrawer(main, 1);
        // Drizzle, the first Rain download, is favourited from the Downloads page.
        row(list(main, 0), 0, R.id.frame_item_fav).performClick();
        AppHost.idle(200);
        openFromDrawer(main, 3);
        assertEquals("Favorite", ((TextView) main.findViewById(R.id.textView_home_title)).getText().toString());
        // Favourites are grouped by category: Home for the bundled sound and Rain for the
        // download.
        assertEquals(List.of("Home", "Rain"), tabs(main));
        RecyclerView homeTab = list(main, 0);
        RecyclerView rainTab = list(main, 1);
        assertEquals(1, homeTab.getAdapter().getItemCount());
        assertEquals("Rain", ((TextView) row(homeTab, 0, R.id.textView_homeSoundItem_soundName)).getText().toString());
        assertEquals(1, rainTab.getAdapter().getItemCount());
        assertEquals("Drizzle", ((TextView) row(rainTab, 0, R.id.textView_homeSoundItem_soundName)).getText().toString());
        assertTrue(row(rainTab, 0, R.id.img_item_fav).isSelected());

        row(homeTab, 0, R.id.imageView_homeSoundItem_play).performClick();
        AppHost.idle(200);
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());
        // A favourite plays like any other row, and the bundled sound's wallpaper id is
        // sound_rain.
        assertEquals("sound_rain", MediaPlayerService.melodiesPlayer.getWallpaperId());

        // Unfavouriting on this page takes the item off the tab but keeps the download, whose row
        // stays in the database.
        row(rainTab, 0, R.id.frame_item_fav).performClick();
        assertTrue(AppHost.idleUntil(() -> rainTab.getAdapter().getItemCount() == 0, 5000));
        assertEquals(List.of("sound_rain"), favourites());
        assertEquals(1, rows("wallpaperId=?", "rain_drizzle"));

        TextView none = main.findViewById(R.id.textView_categoriesViewPager_noItemFound);
        // Clearing sound_rain while away leaves no favourites, so the page must show its empty
        // text on return.
        awayAndBack(main, () -> favourite("sound_rain", 0));
        assertTrue(AppHost.idleUntil(() -> none.getVisibility() == View.VISIBLE, 5000));
        // Favouriting Drizzle while away brings back a single Rain tab and hides the empty text.
        awayAndBack(main, () -> favourite("rain_drizzle", 1));
        assertTrue(AppHost.idleUntil(() -> tabs(main).equals(List.of("Rain")) && shown(main), 5000));
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("Drizzle", ((TextView) row(list(main, 0), 0, R.id.textView_homeSoundItem_soundName)).getText().toString());
    }

    /** The user leaves the app, the favourites change meanwhile, and the user comes back to the same screen. */
    private void awayAndBack(MainActivity main, Runnable meanwhile) {
        // The controller behind the shadow takes this same activity instance through pause, stop,
        // restart and resume.
        ActivityController<?> device = ReflectionHelpers.getField(shadowOf(main), "controller");
        device.pause().stop();
        // Changes land between stop and restart, so the page shows them only if it reloads on
        // coming back.
        meanwhile.run();
        device.restart().resume();
    }

    private void favourite(String wallpaperId, int isFav) {
        // Writes isFav straight to the database, 0 to clear and 1 to set, without using the page's
        // own buttons.
        ContentValues values = new ContentValues();
        values.put("isFav", isFav);
        app.getContentResolver().update(DatabaseUris.wallpaperUri, values, "wallpaperId=?", new String[]{wallpaperId});
    }

    @Test
    public void pagesWithNothingToShowSaySoAndHomeIsNoDownload() {
        MainActivity main = AppHost.launch();
        openFromDrawer(main, 3);
        assertEquals("No Favorites", ((TextView) main.findViewById(R.id.textView_categoriesViewPager_noItemFound)).getText().toString());
        openFromDrawer(main, 0);
        // Favouriting a bundled home sound must not make it a download: Downloads still shows No
        // Downloads and no tabs.
        row(main.findViewById(R.id.recyclerView_home_sounds), 1, R.id.frame_item_fav).performClick();
        openFromDrawer(main, 1);
        TextView none = main.findViewById(R.id.textView_categoriesViewPager_noItemFound);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No Downloads", none.getText().toString());
        assertEquals(List.of(), tabs(main));
    }
}
