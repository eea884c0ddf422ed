/*
 * Checks four shared pieces through their public calls, after booting the host before each test.
 * These are the static online sound list filtered and cleared by category, the view pager whose
 * touch handling can be switched off, the per-sound volume store, and the category observable.
 * Each test builds its own input and asserts on what comes back; the tests share no fields.
 */
package com.selmevel.relaxingnaturesounds.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.selmevel.relaxingnaturesounds.AppHost;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.uicomponents.TouchInterceptViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.observer.CategoryObservable;
import lib.sound.core.utils.VolumeStore;

/** Rules of the app's shared classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppClassesTest {

    @Before
    public void setUp() {
        AppHost.boot();
    }

    /**
     * Only the category id and the id matter here. The id fills both positions that take it, and
     * every other field is blank, zero or false.
     */
    private static SoundsItem sound(String id, String categoryId) {
        return new SoundsItem(categoryId, "", "", id, 0, 0f, "", "", "", "", "", "", "", "SOUND", id, false);
    }

    @Test
    public void onlineSoundsAreFilteredByCategoryInInsertionOrder() {
        MyApplication.soundItemList.add(sound("a1", "a"));
        MyApplication.soundItemList.add(sound("b1", "b"));
        MyApplication.soundItemList.add(sound("a2", "a"));
        // Filtering keeps insertion order: a1 then a2, skipping b1 between them.
        List<SoundsItem> a = MyApplication.getSoundItemsByCategory("a");
        assertEquals(2, a.size());
        assertEquals("a1", a.get(0).getWallpaperId());
        assertEquals("a2", a.get(1).getWallpaperId());

        // Clearing one category leaves the others, so b1 survives.
        MyApplication.clearSoundsItemListByCategory("a");
        assertEquals(0, MyApplication.getSoundItemsByCategory("a").size());
        assertEquals(1, MyApplication.getSoundItemsByCategory("b").size());
    }

    @Test
    public void sliderDragSwitchesPagingOff() {
        TouchInterceptViewPager pager = new TouchInterceptViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        // The pager is measured and laid out at 400 by 400 so that the down event at x 300, y 200
        // falls inside it.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0);
        // Before setTouchIntercept(false) is called, the pager takes the down event as a plain
        // ViewPager would.
        assertTrue(pager.onTouchEvent(down));

        // Once intercept is off, both the pager's own touch handling and its interception return
        // false, leaving the gesture to its children.
        pager.setTouchIntercept(false);
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
    }

    @Test
    public void soundAndMusicVolumesAreKeptApart() {
        VolumeStore store = VolumeStore.getInstance(RuntimeEnvironment.getApplication());
        // Volumes are keyed by wallpaper id, category id and kind. Sound 70 and music 10 for w1/c1
        // are both kept, and sound 40 for c2 leaves c1 alone.
        store.saveSoundVolume("w1", "c1", 70);
        store.saveMusicVolume("w1", "c1", 10);
        store.saveSoundVolume("w1", "c2", 40);
        assertEquals(70, store.getSoundVolume("w1", "c1"));
        assertEquals(10, store.getMusicVolume("w1", "c1"));
        assertEquals(40, store.getSoundVolume("w1", "c2"));
        // Music never saved for w1/c2 reads back as 25.
        assertEquals(25, store.getMusicVolume("w1", "c2"));
    }

    @Test
    public void playingCategoryReachesObservers() {
        List<Object> seen = new ArrayList<>();
        // The lambda observer records every argument in call order, including the empty string, so
        // observers receive each value unfiltered.
        CategoryObservable.getInstance().addObserver((o, arg) -> seen.add(arg));
        CategoryObservable.getInstance().musicStateChanged("Home");
        CategoryObservable.getInstance().musicStateChanged("");
        assertEquals(List.of("Home", ""), seen);
    }
}
