/*
 * Tests the marketplace against a StubServer on a local port; system properties point the app's
 * API base at it, and stub.catalogue swaps the catalogue it serves. Each test launches
 * MainActivity, opens the marketplace from the header or the drawer, waits in tab() until a
 * category page lists rows, then uses the rows' play, download, favourite and delete controls.
 * Previews stream through the two static ExoSoundPlayer fields on MarketplaceSoundAdapter, and
 * downloaded sounds play through MediaPlayerService. Files, provider rows, DownloadPathStore and
 * the server's download count per sound show each download's effect.
 */
package com.selmevel.relaxingnaturesounds.ui.marketplace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.AppHost;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.inapp.InAppActivity;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.service.MediaPlayerService;
import com.selmevel.relaxingnaturesounds.service.playback.ExoSoundPlayer;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;
import com.selmevel.relaxingnaturesounds.ui.marketplace.adapter.MarketplaceSoundAdapter;
import com.selmevel.relaxingnaturesounds.ui.marketplace.adapter.SoundAdViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.util.AppPrefs;
import app.util.DownloadPathStore;
import lib.sound.core.utils.VolumeStore;
import stubserver.StubServer;

/** Jobs 7, 8 and 9: the marketplace's catalogue tabs, stream previews and downloads, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {

    private StubServer server;
    private String media;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        // Port 0 lets the server take any free port; getPort gives the real one used in every URL
        // below.
        server.start(0);
        System.setProperty("stub.server", "http://127.0.0.1:" + server.getPort());
        System.setProperty("app.api.base", "http://127.0.0.1:" + server.getPort() + "/");
        // The prefix of every media URL the catalogue gives, e.g. media + "thunder.ogg", compared
        // against DownloadPathStore later.
        media = "http://127.0.0.1:" + server.getPort() + "/media/";
        AppHost.boot();
        // the streaming players are process state, as at the start of a process
        MarketplaceSoundAdapter.soundPlayer = new ExoSoundPlayer();
        MarketplaceSoundAdapter.musicPlayer = new ExoSoundPlayer();
    }

    @After
    public void tearDown() {
        // Each wrapper holds an ExoPlayer in its player field, which stays null if no preview ran;
        // release frees it before setUp replaces the wrappers.
        for (ExoSoundPlayer streaming : new ExoSoundPlayer[]{MarketplaceSoundAdapter.soundPlayer, MarketplaceSoundAdapter.musicPlayer}) {
            ExoPlayer player = ReflectionHelpers.getField(streaming, "player");
            if (player != null) player.release();
        }
        server.stop();
        // Clearing the properties keeps one test's server address or catalogue from reaching a
        // later test that expects the sample catalogue.
        System.clearProperty("stub.server");
        System.clearProperty("app.api.base");
        System.clearProperty("stub.catalogue");
    }

    /** A catalogue file of the test's own, put in place of the sample one. */
    private static File catalogue(String content) throws Exception {
        // The temp file is deleted when the JVM exits; writing to the returned file later changes
        // what the next fetch gets.
        File catalogue = File.createTempFile("catalogue", ".json");
        catalogue.deleteOnExit();
        Files.write(catalogue.toPath(), content.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.catalogue", catalogue.getPath());
        return catalogue;
    }

    @Test
    public void catalogueTabsAfterAStartWithNoNetworkThroughTheWifiPickerThenRefreshed() throws Exception {
        String full = new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), StandardCharsets.UTF_8);
        File catalogue = catalogue(full);
        // The current network is saved so it can be restored; with a null active network the app
        // sees no connection at launch.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = AppHost.launch();
        openFromHeader();
        View root = page().getView();
        TextView noConnection = root.findViewById(R.id.textView_categoriesViewPager_noInternetConnection);
        assertTrue(AppHost.idleUntil(() -> noConnection.getVisibility() == View.VISIBLE, 5000));

        // The tap opens the system Wi‑Fi picker for a result and hides the message; the network is
        // restored before RESULT_CANCELED comes back, so the return loads the catalogue
        // successfully.
        noConnection.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", picker.intent.getAction());
        assertEquals(View.GONE, noConnection.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        // active categories of this package by position, Music first; "Night" (inactive) and "Lake" (other app) absent
        TabLayout tabs = root.findViewById(R.id.tabLayout_categoriesViewPager_categoryTabs);
        assertTrue(AppHost.idleUntil(() -> tabs.getTabCount() > 0, 5000));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(List.of("Music", "Rain", "Ocean", "Forest"), titles);
        assertEquals(View.GONE, noConnection.getVisibility());

        Fragment music = tab(0);
        assertTrue(music instanceof OnlineMusicFragment);
        // GridLayoutManager extends LinearLayoutManager, so the second clause is needed to show
        // Music uses a plain list and not a grid.
        assertTrue(list(music).getLayoutManager() instanceof LinearLayoutManager
                && !(list(music).getLayoutManager() instanceof GridLayoutManager));
        assertEquals(List.of("Guitar", "Harp", "Cello"), names(music, 3));
        Fragment rain = tab(1);
        assertTrue(rain instanceof OnlineSoundFragment);
        assertTrue(list(rain).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(List.of("Thunder", "Drizzle"), names(rain, 2));
        // Rain has two sounds plus a third adapter row, so the count is 3 while names reads only
        // two.
        assertEquals(3, list(rain).getAdapter().getItemCount());
        View promotion = row(rain, 2);
        assertTrue("the PROMOTION item is the adapter's ad row", list(rain).getChildViewHolder(promotion) instanceof SoundAdViewHolder);
        // Clicking the ad row starts a view intent for the promoted app's store page, read from
        // the application's recorded starts.
        promotion.performClick();
        assertEquals("a store link", "https://play.google.com/store/apps/details?id=com.example.othersounds",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals("Free", ((TextView) row(rain, 0).findViewById(R.id.textView_homeSoundItem_soundPrice)).getText().toString());
        assertEquals("Paid", ((TextView) row(rain, 1).findViewById(R.id.textView_homeSoundItem_soundPrice)).getText().toString());
        assertEquals(List.of("Wind"), names(tab(3), 1));

        // Renames one sound in the served catalogue, then calls the refresh listener from its
        // mListener field as a pull would; the "Updated Rain" toast and the new name show the tab
        // fetched again.
        Files.write(catalogue.toPath(), full.replace("\"Drizzle\"", "\"Light drizzle\"").getBytes(StandardCharsets.UTF_8));
        SwipeRefreshLayout swipe = rain.getView().findViewById(R.id.swipeRefresh_category_reload);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertTrue(AppHost.idleUntil(() -> ShadowToast.showedToast("Updated Rain"), 5000));
        assertEquals(List.of("Thunder", "Light drizzle"), names(rain, 2));
    }

    @Test
    public void previewStreamsOneSoundAtATimeUntilTheMarketplaceIsLeft() {
        main = AppHost.launch();
        // Here drawer row 2 opens the marketplace instead of the header button.
        clickDrawerRow(2);
        Fragment rain = tab(1);
        View thunder = row(rain, 0);
        View drizzle = row(rain, 1);

        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network, play only shows a toast and never starts the stream, so
        // soundPlayer.playing stays false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        thunder.findViewById(R.id.imageView_homeSoundItem_play).performClick();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.no_internet_connection)));
        assertFalse(MarketplaceSoundAdapter.soundPlayer.playing);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Buffering shows the spinner and counts the stream with the tab's downloads; on a local
        // server the stream can be ready within the same main-thread message, so the count is read.
        List<Integer> counts = new ArrayList<>();
        // The adapter broadcasts the tab's downloading count locally, with the category name
        // "Rain" as action; every value is recorded so a 1 is seen even if the stream is ready
        // within the same message.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts.add(intent.getIntExtra("downloadingItemCount", 0));
            }
        }, new IntentFilter("Rain"));
        thunder.findViewById(R.id.imageView_homeSoundItem_play).performClick();
        View spinner = thunder.findViewById(R.id.spinKitView_homeSoundItem_buffering);
        assertTrue("buffering", AppHost.idleUntil(() -> counts.contains(1), 5000));
        // A selected play button marks the stream ready; by then the spinner must be hidden.
        assertTrue(AppHost.idleUntil(() -> thunder.findViewById(R.id.imageView_homeSoundItem_play).isSelected(), 5000));
        assertEquals(View.GONE, spinner.getVisibility());
        // Kept to show it goes to STATE_IDLE once another row plays, while the shared player gets
        // ready with the new stream.
        ExoPlayer first = streaming();
        assertEquals(Player.STATE_READY, first.getPlaybackState());

        drizzle.findViewById(R.id.imageView_homeSoundItem_play).performClick();
        assertTrue(AppHost.idleUntil(() -> row(rain, 1).findViewById(R.id.imageView_homeSoundItem_play).isSelected(), 5000));
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertEquals(Player.STATE_READY, streaming().getPlaybackState());
        assertFalse(row(rain, 0).findViewById(R.id.imageView_homeSoundItem_play).isSelected());

        // Going to Home through drawer row 0 must stop the preview.
        clickDrawerRow(0);
        AppHost.idle(200);
        assertEquals(Player.STATE_IDLE, streaming().getPlaybackState());
        assertFalse(MarketplaceSoundAdapter.soundPlayer.playing);
    }

    @Test
    public void freeSoundDownloadsToTheDeviceThenPlaysOfflineUntilDeleted() throws Exception {
        main = AppHost.launch();
        openFromHeader();
        Fragment rain = tab(1);
        row(rain, 0).findViewById(R.id.imageView_homeSoundItem_download).performClick();
        // The download is done when the row swaps its download button for the favourite and delete
        // container; two files get up to 10000 ms.
        assertTrue(AppHost.idleUntil(() -> row(rain, 0).findViewById(R.id.container_fav_del).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, row(rain, 0).findViewById(R.id.imageView_homeSoundItem_download).getVisibility());

        // Files go under filesDir in audio/ and wallpaper/, named by wallpaperId, as byte-for-byte
        // copies of the served media.
        File sound = new File(main.getFilesDir(), "audio/rain_thunder.ogg");
        File wallpaper = new File(main.getFilesDir(), "wallpaper/rain_thunder.jpg");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/media/thunder.ogg")), Files.readAllBytes(sound.toPath()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/media/thunder.png")), Files.readAllBytes(wallpaper.toPath()));
        // The provider row points soundUrl and wallpaperUrl at the local files, while
        // DownloadPathStore keeps the remote URLs.
        try (Cursor row = stored("rain_thunder")) {
            assertTrue(row.moveToFirst());
            assertEquals("rain", row.getString(row.getColumnIndexOrThrow("categoryId")));
            assertEquals(sound.getPath(), row.getString(row.getColumnIndexOrThrow("soundUrl")));
            assertEquals(wallpaper.getPath(), row.getString(row.getColumnIndexOrThrow("wallpaperUrl")));
        }
        try (Cursor category = main.getContentResolver().query(DatabaseUris.categoryUri, null, "categoryId=?", new String[]{"rain"}, null)) {
            assertTrue(category.moveToFirst());
            assertEquals("Rain", category.getString(category.getColumnIndexOrThrow("name")));
        }
        assertEquals(media + "thunder.ogg", DownloadPathStore.getInstance().getSoundPath(main, "rain_thunder"));
        assertEquals(media + "thunder.png", DownloadPathStore.getInstance().getWallpaperPath(main, "rain_thunder"));
        // Polled, because the server may count the download after the files are already on the
        // device.
        assertTrue(AppHost.idleUntil(() -> server.getDownloadCount("rain_thunder") == 1, 5000));

        // offline: plays through the service, volume, favourite
        row(rain, 0).findViewById(R.id.imageView_homeSoundItem_play).performClick();
        AppHost.idle(200);
        assertTrue(MediaPlayerService.melodiesPlayer.isPlaying());
        // getRawId holds the local file path, so playback uses the downloaded copy and not the
        // stream.
        assertEquals(sound.getPath(), MediaPlayerService.melodiesPlayer.getRawId());
        row(rain, 0).findViewById(R.id.imageView_homeSoundItem_volume).performClick();
        AppHost.idle(100);
        SeekBar volume = row(rain, 0).findViewById(R.id.seekBar_homeSoundItem_volume);
        assertEquals(View.VISIBLE, volume.getVisibility());
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 60, true);
        // Volume is stored under wallpaperId and the category id "rain", not the tab title "Rain";
        // the service gets the same 0–100 value.
        assertEquals(60, VolumeStore.getInstance(main).getSoundVolume("rain_thunder", "rain"));
        assertEquals(60, MediaPlayerService.melodiesPlayer.getVolume());
        row(rain, 0).findViewById(R.id.frame_item_fav).performClick();
        try (Cursor row = stored("rain_thunder")) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("isFav")));
        }

        // delete: back to online, stopped, row and files gone; a new download is not counted again
        row(rain, 0).findViewById(R.id.frame_item_del).performClick();
        // Deletion is done only when both files are gone and the download button is back.
        assertTrue(AppHost.idleUntil(() -> !sound.exists() && !wallpaper.exists()
                && row(rain, 0).findViewById(R.id.imageView_homeSoundItem_download).getVisibility() == View.VISIBLE, 5000));
        assertFalse(MediaPlayerService.melodiesPlayer.isPlaying());
        try (Cursor row = stored("rain_thunder")) {
            assertEquals(0, row.getCount());
        }
        // Downloading again after a delete must leave the server count at 1, checked after an
        // extra second of idle.
        row(rain, 0).findViewById(R.id.imageView_homeSoundItem_download).performClick();
        assertTrue(AppHost.idleUntil(() -> sound.exists() && row(rain, 0).findViewById(R.id.container_fav_del).getVisibility() == View.VISIBLE, 10000));
        AppHost.idle(1000);
        assertEquals(1, server.getDownloadCount("rain_thunder"));
    }

    @Test
    public void failedDownloadLeavesTheRowDownloadableAgain() throws Exception {
        // Points the thunder sound at a path the server does not have, so both the stream and the
        // download fail.
        catalogue(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), StandardCharsets.UTF_8)
                .replace("/media/thunder.ogg", "/media/missing.ogg"));
        main = AppHost.launch();
        openFromHeader();
        Fragment rain = tab(1);
        SwipeRefreshLayout swipe = rain.getView().findViewById(R.id.swipeRefresh_category_reload);
        // The adapter's soundItems list is read so the model's playing flag and download
        // percentage can be checked directly.
        SoundsItem thunder = (SoundsItem) ((List<?>) ReflectionHelpers.getField(list(rain).getAdapter(), "soundItems")).get(0);
        row(rain, 0).findViewById(R.id.imageView_homeSoundItem_play).performClick();
        assertTrue("the failed stream ends", AppHost.idleUntil(() -> !thunder.isPlaying(), 10000));
        assertEquals(View.GONE, row(rain, 0).findViewById(R.id.spinKitView_homeSoundItem_buffering).getVisibility());
        assertEquals(View.VISIBLE, row(rain, 0).findViewById(R.id.imageView_homeSoundItem_play).getVisibility());
        row(rain, 0).findViewById(R.id.imageView_homeSoundItem_download).performClick();
        assertTrue(AppHost.idleUntil(() -> ShadowToast.showedToast("Unable to download, Please check internet connection..."), 10000));
        AppHost.idle(200);
        assertTrue("the tab's refresh follows the count", swipe.isEnabled());
        // -1 is the value for a row that is not downloading.
        assertEquals("no longer marked as downloading", -1, thunder.getDownloadingPercentage());
        View download = row(rain, 0).findViewById(R.id.imageView_homeSoundItem_download);
        assertTrue(download.getVisibility() == View.VISIBLE && download.isClickable());
        assertFalse(new File(main.getFilesDir(), "audio/rain_thunder.ogg").exists());
    }

    @Test
    public void queriesFailingAfterTheMarketplaceIsLeftShowNothing() {
        main = AppHost.launch();
        // With an unreadable catalogue the query fails; the page is left before the failure
        // returns, the property is cleared so the next open loads, then set again before both tabs
        // refresh.
        System.setProperty("stub.catalogue", "stubs/unreadable.json");
        main.findViewById(R.id.imageView_home_marketplace).performClick();
        leaveBeforeTheAnswer();
        System.clearProperty("stub.catalogue");
        openFromHeader();
        Fragment music = tab(0);
        Fragment rain = tab(1);
        System.setProperty("stub.catalogue", "stubs/unreadable.json");
        for (Fragment page : List.of(music, rain)) {
            SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeRefresh_category_reload);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        }
        leaveBeforeTheAnswer();
        // No failure toast may appear once the marketplace is gone.
        assertFalse(ShadowToast.showedToast("Unable to fetch, please try again"));
    }

    /** Back to Home while a query runs: the marketplace is gone before its answer arrives. */
    private void leaveBeforeTheAnswer() {
        // Pending transactions are run before and after back so back acts on the marketplace and
        // the container holds Home before idling lets the answers arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(page() instanceof MarketplaceRootFragment);
        AppHost.idle(500);
    }

    @Test
    public void pricedSoundOpensThePurchaseScreenUntilTheUserHasPaid() {
        main = AppHost.launch();
        openFromHeader();
        Fragment rain = tab(1);
        // Row 1 is the paid Drizzle; without a purchase the download opens InAppActivity and
        // nothing is stored, even after a second.
        row(rain, 1).findViewById(R.id.imageView_homeSoundItem_download).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(InAppActivity.class.getName(), started.getComponent().getClassName());
        AppHost.idle(1000);
        assertFalse(new File(main.getFilesDir(), "audio/rain_drizzle.ogg").exists());
        try (Cursor row = stored("rain_drizzle")) {
            assertEquals(0, row.getCount());
        }

        // Records the one-time purchase, so the same tap now downloads and starts no activity.
        AppPrefs.getInstance(main).saveOneTimeInApp(true);
        row(rain, 1).findViewById(R.id.imageView_homeSoundItem_download).performClick();
        assertTrue(AppHost.idleUntil(() -> server.getDownloadCount("rain_drizzle") == 1, 10000));
        assertTrue(new File(main.getFilesDir(), "audio/rain_drizzle.ogg").exists());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_fragments);
    }

    private void openFromHeader() {
        main.findViewById(R.id.imageView_home_marketplace).performClick();
        assertTrue(AppHost.idleUntil(() -> page() instanceof MarketplaceRootFragment, 2000));
    }

    private void clickDrawerRow(int position) {
        ListView drawer = main.findViewById(R.id.list_menu_home);
        // The position is used as the child index directly, so it assumes the drawer's first row
        // is visible.
        drawer.getChildAt(position).findViewById(R.id.linear_nav_item).performClick();
        AppHost.idle(100);
    }

    /** The page of the marketplace's tab at this index, once its rows are shown. */
    private Fragment tab(int index) {
        View root = page().getView();
        ViewPager pager = root.findViewById(R.id.viewPager_categoriesViewPager_categoryPager);
        // Waits until the pager has a page at this index, then until that page has a view and its
        // list shows at least one row.
        assertTrue(AppHost.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > index, 5000));
        Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        assertTrue(AppHost.idleUntil(() -> tab.getView() != null && list(tab).getChildCount() > 0, 5000));
        return tab;
    }

    private static RecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.recyclerView_category_sounds);
    }

    private static View row(Fragment tab, int position) {
        // Throws if the position is not laid out, since the view holder is then null.
        return list(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(Fragment tab, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(((TextView) row(tab, i).findViewById(R.id.textView_homeSoundItem_soundName)).getText().toString());
        }
        return names;
    }

    private Cursor stored(String wallpaperId) {
        // The caller must close the cursor; the tests use try-with-resources.
        return main.getContentResolver().query(DatabaseUris.wallpaperUri, null, "wallpaperId=?", new String[]{wallpaperId}, null);
    }

    private static ExoPlayer streaming() {
        return ReflectionHelpers.getField(MarketplaceSoundAdapter.soundPlayer, "player");
    }
}
