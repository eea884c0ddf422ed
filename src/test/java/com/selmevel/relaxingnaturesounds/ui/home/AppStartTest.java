/*
 * Drives the app through Robolectric from launch to its main screen. Each test starts from
 * AppHost.boot() in setUp, then lets AppHost.launch() take the launcher path to a MainActivity, or
 * opens the splash or a shortcut intent directly. Checks read the header title and the fragment in
 * container_fragments, which title() and page() fetch, so drawer clicks and back presses are
 * verified by what the one main container shows. Clicks are followed by AppHost.idle so queued
 * main-thread work, such as fragment transactions, has run before the assertions.
 */
package com.selmevel.relaxingnaturesounds.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.AppHost;
import com.selmevel.relaxingnaturesounds.ui.downloads.DownloadsRootFragment;
import com.selmevel.relaxingnaturesounds.ui.home.defaultwallpapers.HomeSoundFragment;
import com.selmevel.relaxingnaturesounds.ui.marketplace.MarketplaceRootFragment;
import com.selmevel.relaxingnaturesounds.ui.setting.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 1: the app starts from its launcher, the splash hands over to the main screen and its default page. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Runs before every test so each one starts from the host state boot() sets up, not from
        // what the previous test left.
        AppHost.boot();
    }

    /**
     * Drawer navigation and back presses replace this fragment, so tests compare it against the
     * page class they expect.
     */
    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_fragments);
    }

    @Test
    public void launcherEndsOnHomeWithTheBundledSounds() {
        MainActivity main = AppHost.launch();
        assertEquals("Home", ((TextView) main.findViewById(R.id.textView_home_title)).getText().toString());
        RecyclerView sounds = main.findViewById(R.id.recyclerView_home_sounds);
        // Home must list exactly three bundled sounds; changing the bundled set changes this
        // count.
        assertEquals(3, sounds.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition gives null for rows not laid out, so this relies on the
        // first row being bound after launch.
        TextView first = sounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView_homeSoundItem_soundName);
        assertTrue(first.getText().length() > 0);
        assertTrue("the main screen binds the media service", main.getMediaPlayerService() != null);
    }

    @Test
    public void backOnTheSplashAfterItsAnimationOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = AppHost.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, SplashActivity.class.getName()));
        ImageView gif = splash.findViewById(R.id.home_splash);
        // Waits up to 5000 ms for the splash image to be a TransitionDrawable whose second layer
        // has stopped animating, so back is pressed after the animation and not during it.
        assertTrue("the splash's animation ends", AppHost.idleUntil(() -> gif.getDrawable() instanceof TransitionDrawable
                && !((Animatable) ((TransitionDrawable) gif.getDrawable()).getDrawable(1)).isRunning(), 5000));
        splash.onBackPressed();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(splash), "controller")).pause().stop().destroy();
        // The 3000 ms idle gives any delayed start of the main screen time to fire; the null check
        // shows none was queued.
        AppHost.idle(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textView_home_title)).getText().toString();
    }

    private static void openFromDrawer(MainActivity main, int row) {
        ListView menu = main.findViewById(R.id.list_menu_home);
        // ListView children cover only visible rows, so the adapter row is turned into a child
        // index: row 4 with first visible 0 is child 4.
        menu.getChildAt(row - menu.getFirstVisiblePosition()).findViewById(R.id.linear_nav_item).performClick();
        AppHost.idle(500);
    }

    @Test
    public void drawerRowsOpenPagesAndBackPopsThemThenWarnsOnceBeforeLeaving() {
        MainActivity main = AppHost.launch();
        // Drawer row 1 opens Downloads and row 4 opens Settings, which stacks two pages above
        // Home.
        openFromDrawer(main, 1);
        assertEquals("Downloads", title(main));
        assertTrue(page(main) instanceof DownloadsRootFragment);
        openFromDrawer(main, 4);
        assertEquals("Settings", title(main));
        assertTrue(page(main) instanceof SettingFragment);

        // Each back pops one page in reverse order: Settings to Downloads, then Downloads to Home.
        main.onBackPressed();
        AppHost.idle(200);
        assertEquals("Downloads", title(main));
        main.onBackPressed();
        AppHost.idle(200);
        assertEquals("Home", title(main));
        assertTrue(page(main) instanceof HomeSoundFragment);

        // On Home the first back only shows the exit toast and keeps the activity; the second
        // back, with no idle between them, finishes it.
        main.onBackPressed();
        AppHost.idle(200);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.back_to_exit_text)));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shortcutActionOpensItsPage() {
        Intent shortcut = new Intent("com.selmevel.relaxingnaturesounds.MARKETPLACE")
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Only the custom action picks the page: MainActivity must open the marketplace instead of
        // Home.
        MainActivity main = AppHost.follow(shortcut);
        assertTrue(page(main) instanceof MarketplaceRootFragment);
        assertEquals("Marketplace", ((TextView) main.findViewById(R.id.textView_home_title)).getText().toString());
    }
}
