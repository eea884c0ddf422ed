/*
 * Runs the app's home screen: it plays a one-shot splash GIF, then fades in the main layout, picks
 * the first fragment from the launching intent's action and swaps later fragments into one
 * container. The fragment back stack drives the toolbar title, because each entry is named with
 * the title to show and onBackStackChanged reads the top entry's name. Banner and interstitial ads
 * load only while the in-app purchase check reports no purchase and AppConstants.SHOW_AD is on.
 * Counters in the package's shared preferences decide when to ask for a rating, and the activity
 * calls the media service to stop sound, the timer and notifications.
 */
package com.selmevel.relaxingnaturesounds.ui.home;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import app.observer.CategoryObservable;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.CacheClearTask;
import app.util.NotificationHelper;
import app.util.PlaybackStateStore;
import app.util.TimerPreferences;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseActivity;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.service.MediaPlayerService;
import com.selmevel.relaxingnaturesounds.ui.downloads.DownloadsRootFragment;
import com.selmevel.relaxingnaturesounds.ui.favorite.FavoriteRootFragment;
import com.selmevel.relaxingnaturesounds.ui.home.defaultwallpapers.HomeSoundFragment;
import com.selmevel.relaxingnaturesounds.ui.home.defaultwallpapers.adapter.NavigationDrawerAdapter;
import com.selmevel.relaxingnaturesounds.ui.marketplace.MarketplaceRootFragment;
import com.selmevel.relaxingnaturesounds.ui.setting.SettingFragment;

import java.util.Stack;

/**
 * Acts as the drawer adapter's ads callback (adsShow, removeAds) and as the listener for its own
 * fragment back stack.
 */
public class MainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener,
        NavigationDrawerAdapter.AdsListener {
    static ImageView stopView;
    /**
     * Kept static, with a static stopView, so a change to the playback preferences can update the
     * stop button. The null check covers changes that arrive before onCreate sets stopView or after
     * onDestroy clears it.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener playingListener =
            (prefs, key) -> {
                if (stopView != null) {
                    stopView.setVisibility(PlaybackStateStore.anyPlaying() ? View.VISIBLE : View.GONE);
                }
            };

    public DrawerLayout drawer_layout;
    /**
     * Only openMarketplace pushes onto this stack; the visible title is taken from back-stack
     * entry names instead.
     */
    public Stack<String> titleStack;
    LinearLayout homeContainer;
    ImageView home_splash;
    Boolean marketplaceClicked;
    ListView list_menu_home;
    TextView text_home_time;
    TextView textView_home_title;
    ImageView img_marketplace;
    NavigationDrawerAdapter navigationAdapter;
    private InterstitialAd mInterstitialAd = null;
    /**
     * True for 20 seconds after a back press on the last back-stack entry; a second press inside
     * that window finishes the activity.
     */
    boolean exitPending = false;
    LocalBroadcastReceiver localReceiver;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Starts true and is cleared the first time the splash animation ends, so that callback sets
     * up the home screen at most once.
     */
    Boolean splashPending;

    public MainActivity() {
        splashPending = true;
    }

    /**
     * Shows the rating prompt that updateRateCounter triggers when the rateUs counter reaches 5;
     * each button writes a new rateUs value so the prompt does not repeat on the next launch.
     */
    private void showRateUsDialog(int rateValue) {
        AlertDialog.Builder builder;
        // From Lollipop on, the dialog uses the Material light dialog theme; older devices get the
        // default builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Rate Us")
                .setMessage("Please spare a few moments to rate us if you like using our app")
                .setPositiveButton(
                        "Rate Us",
                        (dialog, which) -> {
                            // The market: scheme needs an installed store app; when none can
                            // handle it, the catch opens the same listing as a web URL.
                            try {
                                startActivity(
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                startActivity(
                                        new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                        "https://play.google.com/store/apps/details?id="
                                                                + getPackageName())));
                            }

                            // Storing rateValue + 1 (6 when called with 5) moves the counter past
                            // the trigger, so updateRateCounter keeps incrementing it and does not
                            // show the dialog again until a reset to 0.
                            getSharedPreferences(getPackageName(), MODE_PRIVATE)
                                    .edit()
                                    .putInt("rateUs", rateValue + 1)
                                    .apply();
                        })
                .setNegativeButton(
                        "Later",
                        (dialog, which) ->
                                getSharedPreferences(getPackageName(), MODE_PRIVATE)
                                        .edit()
                                        .putInt("rateUs", 0)
                                        .apply())
                .show();
    }

    /**
     * Called from showHomeScreen, so neither button responds while the splash is still showing.
     */
    private void setClickListeners() {
        stopView.setOnClickListener(view -> {
            // Clears the stored playing state first, then notifies observers with an empty sound
            // name, then sends code 300 to the service, the same call exitApp and
            // updateTimerIfRunning make when stopping.
            PlaybackStateStore.getInstance(getApplicationContext()).clearPlaying();
            CategoryObservable.getInstance().musicStateChanged("");
            getMediaPlayerService().performMediaFunctions(300, 0, 0, 0, 0, null);
        });
        img_marketplace.setOnClickListener(view -> {
            marketplaceClicked = true;
            // Shows the interstitial only if one has loaded; the marketplace opens either way.
            adsShow();
            openMarketplace();
        });
    }

    private void bindViews() {
        drawer_layout = findViewById(R.id.drawer_layout);
        list_menu_home = findViewById(R.id.list_menu_home);
        text_home_time = findViewById(R.id.text_home_time);
        textView_home_title = findViewById(R.id.textView_home_title);
        img_marketplace = findViewById(R.id.imageView_home_marketplace);
        home_splash = findViewById(R.id.home_splash);
        homeContainer = findViewById(R.id.linearLayout_home_container);
    }

    /**
     * Reads the service's static timerRunning flag and, when it is set, formats the saved
     * TimerPreferences time; this runs once as the home screen appears, and later ticks come
     * through updateTimerIfRunning.
     */
    private void updateTimerView() {
        if (MediaPlayerService.timerRunning) {
            if (text_home_time.getVisibility() == View.GONE)
                text_home_time.setVisibility(View.VISIBLE);
            text_home_time.setText(AppUtils.secToTimeForHomeScreen(TimerPreferences.getInstance(this).getTime()));
        } else {
            text_home_time.setVisibility(View.GONE);
        }
    }

    /**
     * Both are created anew each time the interstitial closes, and the runnable reloads the ad 200
     * ms later.
     */
    private Handler handler;
    private Runnable refreshRunnable;

    /**
     * Loads the interstitial if ads apply, chooses the first fragment from the intent action,
     * names its back-stack entry with the matching title, commits it and attaches the drawer
     * adapter.
     */
    private void showInitialFragment() {
        if (!AppPrefs.getInstance(this).checkInappStatus() && AppConstants.SHOW_AD) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_AD_ID));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

        // mInterstitialAd stays null when a purchase is found or ads are off; then no listener is
        // set and adsShow does nothing.
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    handler = new Handler(Looper.getMainLooper());
                    refreshRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mInterstitialAd != null) {
                                //Reload Ad request
                                if (!AppPrefs.getInstance(MainActivity.this).checkInappStatus()) {
                                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                }
                            }
                        }
                    };

                    handler.postDelayed(refreshRunnable, 200);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Toast.makeText(MainActivity.this, "Issue Value is"+i, Toast.LENGTH_LONG).show();
                }
            });
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment initialFragment;
        String action = getIntent().getAction();
        // A launch without an action becomes an empty string and falls to the default case.
        if (action == null) {
            action = "";
        }
        switch (action) {
            case "com.selmevel.relaxingnaturesounds.FAVORITE":
                initialFragment = new FavoriteRootFragment();
                break;
            case "com.selmevel.relaxingnaturesounds.DOWNLOADS":
                initialFragment = new DownloadsRootFragment();
                break;
            case "com.selmevel.relaxingnaturesounds.MARKETPLACE":
                initialFragment = new MarketplaceRootFragment();
                break;
            case "com.selmevel.relaxingnaturesounds.SETTINGS":
                initialFragment = new SettingFragment();
                break;
            default:
                initialFragment = AppUtils.getFragmentForDefault(this);
                break;
        }
        // Each known root fragment gets a back-stack entry named with its title string, which
        // onBackStackChanged later shows. If getFragmentForDefault returns some other type, no
        // entry is added and the title is left unchanged.
        if (initialFragment instanceof HomeSoundFragment) {
            if (!AppPrefs.getInstance(this).checkInappStatus()) {
                showAdsBanner();
            }
            // The home fragment receives a fixed Category whose id is Home as its category
            // argument.
            final Category category = new Category("", "Home, Installed, Offline, Musics", "Home", 0, "");
            category.setCategoryId("Home");
            Bundle bundle = new Bundle();
            bundle.putParcelable("category", category);
            initialFragment.setArguments(bundle);
            fragmentTransaction.addToBackStack(getResources().getString(R.string.home));
        } else if (initialFragment instanceof FavoriteRootFragment) {
            if (!AppPrefs.getInstance(this).checkInappStatus()) {
                showAdsBanner();
            }
            fragmentTransaction.addToBackStack(getResources().getString(R.string.favorite));
        } else if (initialFragment instanceof DownloadsRootFragment) {
            if (!AppPrefs.getInstance(this).checkInappStatus()) {
                showAdsBanner();
            }
            fragmentTransaction.addToBackStack(getResources().getString(R.string.downloads));
        } else if (initialFragment instanceof MarketplaceRootFragment) {
            if (!AppPrefs.getInstance(this).checkInappStatus()) {
                showAdsBanner();
            }
            fragmentTransaction.addToBackStack(getResources().getString(R.string.marketplace));
        } else if (initialFragment instanceof SettingFragment) {
            if (!AppPrefs.getInstance(this).checkInappStatus()) {
                showAdsBanner();
            }
            fragmentTransaction.addToBackStack(getResources().getString(R.string.settings));
        }
        // The listener is registered before commit, so the entry added by this transaction reaches
        // onBackStackChanged and sets the title.
        fragmentManager.addOnBackStackChangedListener(this);
        fragmentTransaction.replace(R.id.container_fragments, initialFragment);
        fragmentTransaction.commit();
        setupMenuAdapter();
        // This repeats the banner call from the branch above; showAdsBanner returns early once the
        // banner is visible.
        if (!AppPrefs.getInstance(this).checkInappStatus()) {
            showAdsBanner();
        }
    }

    /**
     * Resets both rating counters before asking, so the counting cycle restarts whatever the
     * review flow does; both failure and completion of the flow are ignored.
     */
    private void requestInAppReview() {
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("rateUs", 0).apply();
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("rateUsBottom", 0).apply();
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                flow.addOnFailureListener(e -> {
                    // Failures are ignored.
                });
                flow.addOnCompleteListener(task1 -> {
                    // Nothing to do once the flow finishes.
                });
            }
        });
        request.addOnFailureListener(e -> {
            // Failures are ignored.
        });
    }


    /**
     * Counts launches that finish the splash and picks a rating prompt. Example: from 0/0, five
     * calls raise both counters to 5; the sixth sees rateUs == 5 and shows the dialog without
     * incrementing either. rateUsBottom == 40 takes priority and starts the in-app review, which
     * zeroes both counters.
     */
    private void updateRateCounter() {
        int rateValue = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("rateUs", 0);
        int rateValueBt = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("rateUsBottom", 0);
        if (rateValueBt == 40) {
            requestInAppReview();
        } else {
            if (rateValue == 5) {
                showRateUsDialog(rateValue);
            } else {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("rateUs", ++rateValue).apply();
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("rateUsBottom", ++rateValueBt).apply();
            }
        }

    }

    private void setupMenuAdapter() {
        // The adapter is given a callback that reruns onBackStackChanged, which refreshes the
        // title from the top back-stack entry.
        navigationAdapter = new NavigationDrawerAdapter(this, () -> MainActivity.this.onBackStackChanged());
        list_menu_home.setAdapter(navigationAdapter);
    }

    /**
     * Compares the stored versionCode with 122; on a mismatch it clears Glide's memory cache and
     * runs CacheClearTask. Writing 122 afterwards means the clearing runs only on the first launch
     * after the stored value differs.
     */
    private void checkUpgrade() {
        SharedPreferences prefs = getSharedPreferences("UPGRADE", MODE_PRIVATE);
        int oldVerion = prefs.getInt("versionCode", 0);
        int currentVersion = 122;
        if (oldVerion != currentVersion) {
            Glide.get(this).clearMemory();
            new CacheClearTask().execute(getApplicationContext());
        }
        prefs.edit().putInt("versionCode", 122).apply();
    }

    /**
     * An intentExitApp broadcast sent through LocalBroadcastManager exits the app; the receiver is
     * registered in onCreate and removed in onDestroy.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            exitApp();
        }
    };

    /**
     * Stops the service's timer and stores the default time, sends the stop code 300, leaves the
     * foreground, cancels every notification from this app, stops the service and finally closes
     * this activity.
     */
    void exitApp() {
        getMediaPlayerService().stopTimer();
        TimerPreferences.getInstance(this).saveTime(AppConstants.DEFAULT_TIME);
        getMediaPlayerService().performMediaFunctions(300, 0, 0, 0, 0, null);
        getMediaPlayerService().stopMediaPlayerInForeground();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        getMediaPlayerService().stopSelf();
        finish();
    }

    @Override
    public void adsShow() {
        // Needs both a loaded ad and the global ad flag; otherwise the call does nothing and no
        // interstitial appears.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            if (AppConstants.SHOW_AD) {
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Fades the splash out over 100 ms and the content in over 500 ms, then builds the first
     * fragment and the controls.
     */
    void showHomeScreen() {
        home_splash.animate().alpha(0f).setDuration(100);
        homeContainer.animate().alpha(1f).setDuration(500);
        // An exception while choosing or committing the first fragment is only logged, so the
        // timer view and click listeners are still set up.
        try {
            showInitialFragment();
        } catch (Exception e) {
            Log.i("Excception", e.getMessage());
        }
        updateTimerView();
        setClickListeners();
    }

    /**
     * Puts a new MarketplaceRootFragment on the back stack under the marketplace title, so back
     * returns to the previous fragment.
     */
    void openMarketplace() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Removing before adding keeps a single registration even when showInitialFragment has
        // already added this listener.
        fragmentManager.removeOnBackStackChangedListener(this);
        fragmentManager.addOnBackStackChangedListener(this);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        textView_home_title.setText(R.string.marketplace);
        String tag = getString(R.string.marketplace);
        titleStack.push(getString(R.string.marketplace));
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.replace(R.id.container_fragments, new MarketplaceRootFragment(), tag);
        fragmentTransaction.commit();
    }

    void registerExitReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter("intentExitApp"));
    }

    /**
     * Loads the splash GIF with full disk caching and shows home only after it has played once, or
     * at once if loading fails.
     */
    void playSplashAnimation() {
        RequestBuilder<GifDrawable> splash = Glide.with(this).asGif().load(R.drawable.splash);
        splash.transition(DrawableTransitionOptions.withCrossFade());
        splash = splash.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL));
        splash.addListener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // On a load failure the home screen opens directly; this path neither checks nor
                // clears splashPending.
                showHomeScreen();
                updateRateCounter();
                return false;
            }
            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // With one loop, onAnimationEnd fires after the first pass, which is the only way
                // the successful path reaches the home screen.
                resource.setLoopCount(1);
                resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        super.onAnimationEnd(drawable);
                        if (splashPending) {
                            splashPending = false;
                            showHomeScreen();
                            updateRateCounter();
                        }
                    }
                });
                // Returning false lets Glide place the GIF into home_splash as usual.
                return false;
            }
        });
        splash.into(home_splash);
    }

    void unregisterExitReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A count above one means a pop still leaves a fragment, so the initial entry is never
        // popped here.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else if (!exitPending) {
            exitPending = true;
            Toast.makeText(
                    this, getResources().getString(R.string.back_to_exit_text),
                    Toast.LENGTH_SHORT
            ).show();
            // The handler is bound to the main looper of this thread, and after 20000 ms the next
            // back press only warns again.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 20000
            );
        } else {
            finish();
        }
    }

    @Override
    public void onBackStackChanged() {
        // An empty back stack gives index -1, and the title is left unchanged.
        int index = getSupportFragmentManager().getBackStackEntryCount() - 1;
        if (index >= 0) {
            setActionbarTitle(getSupportFragmentManager().getBackStackEntryAt(index).getName());
        }
    }

    /**
     * Binds views first, because playSplashAnimation and the later callbacks rely on home_splash
     * and the other fields set there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        bindViews();
        checkUpgrade();
        registerExitReceiver();
        setUpClient();
        titleStack = new Stack<>();
        // Sets the shared static stopView, which playingListener updates from then on.
        stopView = findViewById(R.id.imageView_home_stop);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        NotificationHelper.getInstance(this).createChannel();
        ButterKnife.bind(this);
        playSplashAnimation();
        // A stored time of 0 is replaced with AppConstants.DEFAULT_TIME on every creation.
        if (TimerPreferences.getInstance(this).getTime() == 0) {
            TimerPreferences.getInstance(this).saveTime(AppConstants.DEFAULT_TIME);
        }
        localReceiver = new LocalBroadcastReceiver();
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("localbroadcast"));
    }

    @Override
    public void onCreateUI(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        // Unregistering sits in a try block, so an exception there still lets stopView be cleared
        // and super.onDestroy run.
        try {
            unregisterExitReceiver();
            localBroadcastManager.unregisterReceiver(localReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only this screen's own view is let go, not one a newer MainActivity has set.
        if (stopView == findViewById(R.id.imageView_home_stop))
            stopView = null;
        super.onDestroy();
    }

    /**
     * Public with a single View parameter, the signature Android requires for an android:onClick
     * handler; it toggles the start drawer.
     */
    public void onMenuClicked(View view) {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
        } else {
            drawer_layout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the timerRunning flag from the sharedPreferences file, not the service's static
        // flag that updateTimerView checks.
        SharedPreferences preferences = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        if (preferences.getBoolean("timerRunning", false)) {
            text_home_time.setVisibility(View.VISIBLE);
        } else {
            text_home_time.setVisibility(View.GONE);
        }
    }

    @Override
    public void removeAds() {
        // The hide is posted to the UI thread, so it works whatever thread the adapter calls from.
        runOnUiThread(() -> findViewById(R.id.banner_ad_view).setVisibility(View.GONE));
    }

    public void setActionbarTitle(String title) {
        textView_home_title.setText(title);
        // The marketplace button is hidden while the title equals the marketplace string, ignoring
        // case, and shown for every other title.
        img_marketplace.setVisibility(title.equalsIgnoreCase(getString(R.string.marketplace)) ? View.GONE : View.VISIBLE);
    }

    public void showAds() {
        showAdsBanner();
    }

    /**
     * With ads on, a visible banner returns at once, so repeated calls make no new request; with
     * ads off the banner is hidden.
     */
    public void showAdsBanner() {
        AdView ad = findViewById(R.id.banner_ad_view);
        if (AppConstants.SHOW_AD) {
            if (ad.getVisibility() == View.VISIBLE) {
                return;
            }
            ad.setVisibility(View.VISIBLE);
            AdRequest request = new AdRequest.Builder().build();
            try {
                // Any exception from loading the ad is swallowed, and the banner stays visible.
                ad.loadAd(request);
            } catch (Exception ignored) {

            }
        } else
            ad.setVisibility(View.GONE);

    }

    @Override
    public void updateUI(String soundName, boolean isPlaying, int volume) {

    }

    @Override
    public void updateTimerIfRunning(long seconds, boolean running) {
        if (running) {
            if (text_home_time.getVisibility() == View.GONE)
                text_home_time.setVisibility(View.VISIBLE);
            text_home_time.setText(AppUtils.secToTimeForHomeScreen(seconds));
        } else {
            text_home_time.setVisibility(View.GONE);
            TimerPreferences.getInstance(this).saveTime(AppConstants.DEFAULT_TIME);
            getMediaPlayerService().performMediaFunctions(300, 0, 0, 0, 0, null);
            finish();
        }
    }

    class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
