/*
 * Recreates within one JVM what a fresh process and the device give the app, then drives screens
 * the way the system would. boot clears static singletons and observers, moves the data directory,
 * creates the providers, describes media and binds the service once. open, launch, follow,
 * openFrom and returnTo step activity lifecycles as the activity manager does, and idle and
 * idleUntil advance the main looper while worker threads run. boot must come first, since
 * service(), deliverServiceStarts and the binding depend on what it sets.
 */
package com.selmevel.relaxingnaturesounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.selmevel.relaxingnaturesounds.base.MyApplication;
import com.selmevel.relaxingnaturesounds.database.DatabaseProvider;
import com.selmevel.relaxingnaturesounds.service.MediaPlayerService;
import com.selmevel.relaxingnaturesounds.service.playback.LegacySoundPlayer;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;
import com.selmevel.relaxingnaturesounds.ui.home.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.Observable;
import java.util.function.BooleanSupplier;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Does for the app what a device does, and nothing more: a new process (the app's static state as at start), the
 * manifest's providers created at start, the app's own service created when it is bound, media described to the
 * media player, and no Play Store. Screens are then driven only by the app itself.
 */
public final class AppHost {

    /**
     * Every media source reports this length in milliseconds through the provider boot installs,
     * so tests can time playback against it.
     */
    public static final long MEDIA_DURATION_MS = 4000;
    /** Singletons that keep a Context or preferences for the life of a process. */
    private static final String[] PROCESS_SINGLETONS = {
            "app.util.AppPrefs", "app.util.TimerPreferences", "app.util.PlaybackStateStore", "app.util.ApiRequest",
            "app.util.NotificationHelper", "app.util.FavoritesPrefs", "app.util.DownloadPathStore",
            "app.util.FontProvider", "app.core.data.DataRepository", "lib.sound.core.MusicStore",
            "lib.sound.core.utils.VolumeStore", "com.selmevel.relaxingnaturesounds.database.DatabaseProvider",
            "com.selmevel.relaxingnaturesounds.ui.home.MainActivity", "com.google.firebase.firestore.FirebaseFirestore"};
    /**
     * Observable singletons held in static final fields, which the field loop cannot null, so only
     * their observers are cleared.
     */
    private static final String[] OBSERVABLES = {
            "app.observer.CategoryObservable", "app.observer.PlayingIdNotifier", "app.observer.DataChangeNotifier",
            "app.common.core.observers.SoundStateObservable", "lib.sound.core.events.MusicDeleteNotifier"};

    private static ServiceController<MediaPlayerService> service;
    private static Application processApp;
    private static WindowManagerGlobal windows;

    private AppHost() {
    }

    /** A fresh process with the device's part done. Call from each test's @Before. */
    public static Application boot() {
        if (System.getProperty("host.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // The reset and the directory move come first, so the providers and the service created
        // below start on cleared singletons and the device's paths.
        newProcess();
        deviceDetails();
        Application app = RuntimeEnvironment.getApplication();
        // Created as a process start creates the manifest's providers: FirebaseInitProvider
        // initializes FirebaseApp, then DatabaseProvider is registered under its authority.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(DatabaseProvider.class, "com.selmevel.beachsounds");
        // No preparation delay, so prepare finishes at once and any source plays for
        // MEDIA_DURATION_MS without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) MEDIA_DURATION_MS, 0));
        // Binding to the Play Store's review service then fails, as on a device without the Play
        // Store.
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        Intent bind = new Intent(app, MediaPlayerService.class);
        // Created once per boot before any screen; the mapping below gives every bindService call
        // for this intent the same binder, as the system shares one binder among clients.
        service = Robolectric.buildService(MediaPlayerService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(bind));
        return app;
    }

    /** The service the app binds, as the system created it. */
    public static MediaPlayerService service() {
        return service.get();
    }

    /**
     * Returns static state to a cold start's, in order: singleton holders, observers, players,
     * shared lists, ad flags, Firebase, then the Glide and window state of an earlier application.
     */
    private static void newProcess() {
        try {
            for (String name : PROCESS_SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int m = field.getModifiers();
                    // Nulls only static, non-final, non-primitive fields typed as the class
                    // itself, a Context, SharedPreferences, RequestQueue, DatabaseHelper or
                    // ImageView. For example MusicStore.ourInstance is nulled, so its removedIds
                    // set goes with it and removed music shows again, while VolumeStore's
                    // DEFAULT_VOLUME, which is final and primitive, is kept.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.getType().isPrimitive()
                            && (field.getType() == field.getDeclaringClass() || Context.class.isAssignableFrom(field.getType())
                            || field.getType() == SharedPreferences.class || field.getType().getName().endsWith("RequestQueue")
                            || field.getType().getName().endsWith("DatabaseHelper") || field.getType().getName().endsWith("ImageView"))) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // Emptying these stops an earlier test's screens and fragments from being updated by
            // this test's notifications.
            for (String name : OBSERVABLES) {
                ((Observable) Class.forName(name).getMethod("getInstance").invoke(null)).deleteObservers();
            }
        } catch (ReflectiveOperationException e) {
            // A listed class or getInstance that cannot be found fails the test at boot instead of
            // letting it run on stale state.
            throw new AssertionError(e);
        }
        MediaPlayerService.musicPlayer = new LegacySoundPlayer(200);
        MediaPlayerService.melodiesPlayer = new LegacySoundPlayer(100);
        MediaPlayerService.timerRunning = false;
        MediaPlayerService.lastAction = "";
        MyApplication.categoryList.clear();
        MyApplication.soundItemList.clear();
        MyApplication.musicItemList.clear();
        // Ads start on again, since BaseActivity.onResume may have switched SHOW_AD off in an
        // earlier test.
        app.util.AppConstants.SHOW_AD = true;
        app.util.AppConstants.SHOW_ADS_NOT_DOWNLOAD = true;
        FirebaseApp.clearInstancesForTest();
        // the messaging library keeps its stores, on the earlier process's preferences, in static fields
        ReflectionHelpers.setStaticField(com.google.firebase.messaging.FirebaseMessaging.class, "store", null);
        // This store is held through a weak reference, which may or may not have been collected,
        // so it is cleared explicitly.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(),
                "com.google.firebase.messaging.TopicsStore"), "topicsStoreWeakReference", null);
        // Glide and the windows are process state too; a later boot in the same test keeps them, as the screens of
        // the earlier one still draw with them
        if (RuntimeEnvironment.getApplication() != processApp) {
            // Releases the Glide of the earlier application, so image loads run on the new one.
            Glide.tearDown();
            processApp = RuntimeEnvironment.getApplication();
            // the earlier test's windows go with its process: a late message to one of their views must not draw
            // them again on the canvases that the environment's reset has dropped
            if (windows != null) {
                for (Object root : (List<?>) ReflectionHelpers.getField(windows, "mRoots")) {
                    ReflectionHelpers.setField(root, "mAdded", false);
                }
            }
            windows = WindowManagerGlobal.getInstance();
        }
        // Runs before boot sets the media info provider, so the provider is not wiped.
        ShadowMediaPlayer.resetStaticState();
    }

    /** Lets time pass on the main looper, in real time too, for work on background threads. */
    public static void idle(long millis) {
        // Each 50 ms looper step costs 20 ms of real sleep; idle(500) runs 10 steps and sleeps
        // about 200 ms, giving worker threads time to post before the looper runs their messages.
        for (long t = 0; t < millis; t += 50) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Idles until the condition holds, at most the given simulated time; returns whether it held. */
    public static boolean idleUntil(BooleanSupplier condition, long maxMillis) {
        // The condition is checked before each step and once after the last, so a condition
        // already true returns at once without idling; 20000 allows 400 steps, about 8 s of real
        // sleep.
        for (long t = 0; t < maxMillis; t += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Creates and shows an activity the app started, its window made visible as the window manager does. */
    public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // dispatchAppVisibility(true) on the decor view's parent, the window's ViewRootImpl,
        // reports the window visible so it draws, as the window manager would.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return activity;
    }

    /** The launcher's start: SplashActivity, followed to the activity it opens. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        open(SplashActivity.class, launcher);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so the lambda keeps the intent in
        // next[0] for the call below.
        if (!idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 20000)) {
            throw new AssertionError("the splash never moved on");
        }
        return follow(next[0]);
    }

    /** Opens MainActivity with the intent it was sent (a shortcut, the splash) and lets its splash end. */
    public static MainActivity follow(Intent intent) {
        MainActivity main = open(MainActivity.class, intent);
        // The first back-stack entry is taken as the first page shown; idle(500) then lets its
        // pending posts run.
        if (!idleUntil(() -> main.getSupportFragmentManager().getBackStackEntryCount() > 0, 20000)) {
            throw new AssertionError("the main screen never showed a page");
        }
        idle(500);
        return main;
    }

    /**
     * What a device has and Robolectric leaves out. The app's private storage sits in a folder named
     * after the package (".../data/user/0/<package>"; Robolectric names it "<package>-dataDir"), so
     * paths built on getFilesDir() hold "<package>/" as on a device; and the device has an ANDROID_ID.
     */
    private static void deviceDetails() {
        Application app = RuntimeEnvironment.getApplication();
        // A later boot in the same application finds the folder already moved and keeps both it
        // and the ANDROID_ID.
        if (app.getApplicationInfo().dataDir.endsWith("data/user/0/" + app.getPackageName())) {
            return;
        }
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5c3e9a17d20b846f");
        // Example: package p gives <temp>/device/data/user/0/p, so getFilesDir() lies under
        // .../data/user/0/p/files.
        java.io.File dir = new java.io.File(RuntimeEnvironment.getTempDirectory().create("device").toFile(),
                "data/user/0/" + app.getPackageName());
        dir.mkdirs();
        app.getApplicationInfo().dataDir = dir.getPath();
        // The package's LoadedApk caches the data directory as a path and as several Files, so
        // each one is pointed at the new folder.
        Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mDataDir", dir.getPath());
        for (String field : new String[]{"mDataDirFile", "mCredentialProtectedDataDirFile", "mDeviceProtectedDataDirFile"}) {
            ReflectionHelpers.setField(loadedApk, field, dir);
        }
        // The context caches directories and the preferences path map once they are asked for;
        // nulling them makes the next getFilesDir or getSharedPreferences rebuild them from the
        // new data directory.
        for (String cached : new String[]{"mSharedPrefsPaths", "mDatabasesDir", "mPreferencesDir", "mFilesDir",
                "mNoBackupFilesDir", "mCacheDir", "mCodeCacheDir"}) {
            ReflectionHelpers.setField(app.getBaseContext(), cached, null);
        }
    }

    /** Opens an activity that caller started, as the activity manager does: the caller pauses, the new one shows, then
     *  the caller stops. */
    public static <T extends Activity> T openFrom(Activity caller, Class<T> activityClass, Intent intent) {
        // The caller's onPause therefore runs before the new screen's onCreate, and its onStop
        // after the new one resumes.
        controller(caller).pause();
        T activity = open(activityClass, intent);
        controller(caller).stop();
        return activity;
    }

    /** After an activity opened with openFrom has finished: the caller restarts, gets the result it asked for (the
     *  intent it started) and comes to the front; the finished one is stopped and destroyed. */
    public static void returnTo(Activity caller, Intent started, Activity finished) {
        controller(finished).pause();
        controller(caller).restart();
        // The started intent is matched against the intents the caller started for a result, to
        // find the request code.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller(caller).resume();
        controller(finished).stop().destroy();
    }

    private static ActivityController<?> controller(Activity activity) {
        // Reads the ActivityController that Robolectric's shadow keeps, so each step continues on
        // the controller that built the activity.
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /**
     * Only ever incremented, so each delivered start gets a new startId, rising across tests in
     * one JVM.
     */
    private static int startId;

    /** The system's part of startService (from the app or a sent PendingIntent): each intent started since the last
     *  call reaches the running MediaPlayerService's onStartCommand, in order. */
    public static void deliverServiceStarts() {
        Application app = RuntimeEnvironment.getApplication();
        // Each intent is removed as it is read, so a later call delivers only newer starts;
        // intents for other services are dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (MediaPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                service().onStartCommand(intent, 0, ++startId);
            }
        }
    }
}
