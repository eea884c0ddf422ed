/*
 * Boots the host before each test, launches the main activity and reaches the premium screen
 * through the drawer's premium row. A purchase is made by telling BillingClient which product to
 * report and then clicking that product's button; tearDown clears it so the next test starts
 * unpaid. The tests check the screen texts, the preferences and AppConstants.SHOW_AD. They then
 * boot and launch again to show that the paid state outlasts the activity: no banner shown or
 * loading, and no interstitial field set. For Remove Ads alone, priced downloads still lead to the
 * premium screen.
 */
package com.selmevel.relaxingnaturesounds.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.AppHost;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.DetailsMelodiesActivity;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Supplier;

import app.util.AppConstants;
import app.util.AppPrefs;

/** Jobs 15 and 16: the premium screen over the billing stand-in, and the ads that paying removes. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesAndAdsTest {

    /**
     * These are the four purchase buttons, in the order the unpaid test clicks them.
     */
    private static final int[] BUTTONS = {R.id.txt_inapp_monthly, R.id.txt_inapp_yearly, R.id.txt_inapp_one_time, R.id.removeAds};
    private Application app;

    @Before
    public void setUp() {
        app = AppHost.boot();
    }

    @After
    public void tearDown() {
        // Without this, a purchase recorded in one test would still be reported in the next.
        BillingClient.recordPurchaseForTest(null);
    }

    /** The drawer's premium row, tapped; the premium screen it starts, once billing has listed the prices. */
    private InAppActivity openPremium(MainActivity main) {
        ListView drawer = main.findViewById(R.id.list_menu_home);
        // The premium row sits at adapter position 6; selecting it brings it on screen so a child
        // view exists for it.
        drawer.setSelection(6);
        AppHost.idle(100);
        // Child views are counted from the first visible row, so if the first visible position
        // were 2, row 6 would be child 4.
        drawer.getChildAt(6 - drawer.getFirstVisiblePosition()).findViewById(R.id.txt_premium_btn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        InAppActivity premium = AppHost.openFrom(main, InAppActivity.class, started);
        AppHost.idle(500);
        return premium;
    }

    /** Buys a product through its button on the premium screen, its purchase recorded by the test. */
    private InAppActivity buy(MainActivity main, String sku, int button) {
        InAppActivity premium = openPremium(main);
        BillingClient.recordPurchaseForTest(sku);
        premium.findViewById(button).performClick();
        AppHost.idle(500);
        return premium;
    }

    /** Back from the premium screen, the main screen shows no banner. */
    private static void backWithoutBanner(MainActivity main, InAppActivity premium) {
        premium.finish();
        AppHost.returnTo(main, premium.getIntent(), premium);
        AppHost.idle(100);
        assertEquals("the main screen drops its banner on return", View.GONE,
                main.findViewById(R.id.banner_ad_view).getVisibility());
    }

    private static String text(InAppActivity premium, int id) {
        return ((TextView) premium.findViewById(id)).getText().toString();
    }

    private static boolean bannerRequested(MainActivity main) {
        AdView banner = main.findViewById(R.id.banner_ad_view);
        // A banner counts as requested only while it is both shown and loading; either one alone
        // is not enough.
        return banner.getVisibility() == View.VISIBLE && banner.isLoading();
    }

    @Test
    public void buyingAnswersUnpaidAndChangesNothing() {
        MainActivity main = AppHost.launch();
        InAppActivity premium = openPremium(main);
        // These are the prices as billing lists them before any click; finding the same monthly
        // text after the clicks shows nothing was availed.
        assertEquals("Gold Package\n$1.99/month", text(premium, R.id.txt_inapp_monthly));
        assertEquals("Premium Package\n $9.99-/year", text(premium, R.id.txt_inapp_yearly));
        assertEquals("Life Time Package\n $19.99", text(premium, R.id.txt_inapp_one_time));
        assertEquals("Remove Ads\n $2.99", text(premium, R.id.removeAds));
        // No purchase is recorded, so every click must leave the flags off and the ads on.
        for (int button : BUTTONS) {
            premium.findViewById(button).performClick();
            AppHost.idle(200);
        }
        AppPrefs prefs = AppPrefs.getInstance(app);
        assertFalse(prefs.checkInappStatus() || prefs.getRemoveAdsInApp());
        assertTrue(AppConstants.SHOW_AD);
        assertEquals("Gold Package\n$1.99/month", text(premium, R.id.txt_inapp_monthly));
        assertTrue(bannerRequested(main));
    }

    @Test
    public void purchaseSetByTheTestsOwnCallRemovesTheAds() {
        MainActivity main = AppHost.launch();
        InAppActivity premium = buy(main, ProductSkus.monthlySku, R.id.txt_inapp_monthly);
        // A recorded monthly purchase shows the thanks toast, marks the button Availed, sets the
        // monthly flag and turns SHOW_AD off.
        assertTrue(ShadowToast.showedToast("Congratulation you are subscribed successfully, Now you can enjoy Features"));
        assertEquals("Gold Package Availed", text(premium, R.id.txt_inapp_monthly));
        assertTrue(AppPrefs.getInstance(app).getMonthlyInApp());
        assertFalse(AppConstants.SHOW_AD);
        backWithoutBanner(main, premium);

        // A fresh boot and launch shows that the banner stays off because of the saved state, not
        // because of the old activity.
        AppHost.boot();
        MainActivity next = AppHost.launch();
        assertEquals(View.GONE, next.findViewById(R.id.banner_ad_view).getVisibility());
    }

    @Test
    public void removeAdsPurchaseDropsTheAdsAndUnlocksNoDownloads() {
        MainActivity main = AppHost.launch();
        InAppActivity premium = buy(main, ProductSkus.removeAdsSku, R.id.removeAds);
        assertTrue(AppPrefs.getInstance(app).getRemoveAdsInApp());
        backWithoutBanner(main, premium);

        AppHost.boot();
        MainActivity next = AppHost.launch();
        // Remove Ads alone must stop both the banner and the interstitial, here and on the details
        // screen opened below.
        assertFalse(((AdView) next.findViewById(R.id.banner_ad_view)).isLoading());
        assertEquals(View.GONE, next.findViewById(R.id.banner_ad_view).getVisibility());
        assertNull(ReflectionHelpers.getField(next, "mInterstitialAd"));
        RecyclerView sounds = next.findViewById(R.id.recyclerView_home_sounds);
        // Tapping the first sound's image opens its details screen, whose ads are checked next.
        sounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView_homeSoundItem_roundedImageView).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        DetailsMelodiesActivity details = AppHost.openFrom(next, DetailsMelodiesActivity.class, started);
        assertFalse(((AdView) details.findViewById(R.id.banner_ad_view)).isLoading());
        assertNull(ReflectionHelpers.getField(details, "interstitialAd"));
        details.finish();
        AppHost.returnTo(next, started, details);

        // priced downloads stay locked: Remove Ads is no package
        next.findViewById(R.id.imageView_home_marketplace).performClick();
        // Returns null until the marketplace pager has a second page whose view holds the sound
        // list, so it can be polled while the pages are built.
        Supplier<RecyclerView> rainList = () -> {
            ViewPager pager = next.findViewById(R.id.viewPager_categoriesViewPager_categoryPager);
            if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() < 2) return null;
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
            return page == null ? null : page.findViewById(R.id.recyclerView_category_sounds);
        };
        // Waits up to 5000 ms for at least two items, because item 1 is the priced sound checked
        // below.
        assertTrue(AppHost.idleUntil(() -> rainList.get() != null && rainList.get().getChildCount() > 1, 5000));
        RecyclerView rain = rainList.get();
        assertEquals("Paid", ((TextView) rain.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textView_homeSoundItem_soundPrice)).getText().toString());
        rain.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView_homeSoundItem_download).performClick();
        // Tapping download on a Paid sound opens the premium screen instead of downloading.
        assertEquals(InAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidStartRequestsABannerAndAPaidOneDoesNot() {
        MainActivity main = AppHost.launch();
        assertTrue(bannerRequested(main));
        // While unpaid, the interstitial field is set and loading.
        assertTrue(((InterstitialAd) ReflectionHelpers.getField(main, "mInterstitialAd")).isLoading());

        // The yearly purchase is recorded before the premium screen opens, and the screen shows it
        // as Availed without any click.
        BillingClient.recordPurchaseForTest(ProductSkus.yearlySku);
        assertEquals("Premium Package Availed", text(openPremium(main), R.id.txt_inapp_yearly));
        AppHost.boot();
        MainActivity paid = AppHost.launch();
        // A fresh launch after the purchase neither loads nor shows the banner, and leaves the
        // interstitial field null.
        assertFalse(((AdView) paid.findViewById(R.id.banner_ad_view)).isLoading());
        assertEquals(View.GONE, paid.findViewById(R.id.banner_ad_view).getVisibility());
        assertNull(ReflectionHelpers.getField(paid, "mInterstitialAd"));
    }
}
