/*
 * Runs a bound and started Android service that drives two sound players: a melodies player (type
 * 100) and a music player (type 200). Notification buttons send play, pause and stop actions to
 * onStartCommand, which routes them to togglePlayPause or a full reset, while bound screens call
 * performMediaFunctions directly with numeric action codes. Every play, pause or prepare saves
 * state to PlaybackStateStore, notifies CategoryObservable and PlayingIdNotifier, and redraws the
 * foreground notification through updateNotification and showNotification. Audio-focus callbacks
 * pause or duck the players, and a CountDownTimer rewrites the notification text each second until
 * it finishes.
 */
package com.selmevel.relaxingnaturesounds.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lib.sound.core.analytics.AnalyticsTracker;
import app.observer.CategoryObservable;
import app.observer.PlayingIdNotifier;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ColorUtils;
import app.util.NotificationHelper;
import app.util.PlaybackStateStore;
import app.util.ResourceResolver;
import app.util.TimerPreferences;

import com.selmevel.relaxingnaturesounds.base.BaseActivity;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.service.playback.LegacySoundPlayer;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.DetailsMelodiesActivity;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

/**
 * Registers itself as the audio-focus listener in onCreate, so onAudioFocusChange receives the
 * system's focus changes for as long as the service lives.
 */
public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener{

    private final IBinder binder = new ServiceBinder();
    /**
     * Static, so bound screens and other classes share the same two players with the service; the
     * constructor arguments 200 and 100 match the playerType codes that performMediaFunctions
     * tests.
     */
    public static LegacySoundPlayer musicPlayer = new LegacySoundPlayer(200);
    public static LegacySoundPlayer melodiesPlayer = new LegacySoundPlayer(100);
    /**
     * Source strings for notification artwork; showNotification reads each one either as
     * "<package>/<resource id>" or as a file path.
     */
    String melodiesDrawable = null;
    String musicDrawable = null;
    /**
     * Last context handed to ServiceBinder.getService; later code casts it to BaseActivity, so
     * only BaseActivity subclasses should bind through the binder.
     */
    Context uiActivity = null;
    /**
     * Assigned only inside showNotification, so these stay null until a notification has been
     * built once.
     */
    PendingIntent playPendingIntent;
    PendingIntent stopPendingIntent;
    CountDownTimer countDownTimer;
    /**
     * Kept apart from uiActivity so the music-player UI can still be updated after another screen
     * has become uiActivity.
     */
    private Context detailsActivity = null;
    /**
     * Static and public so screens can check the sleep timer; startTimer and stopTimer also mirror
     * it under the shared-preference key "timerRunning".
     */
    public static boolean timerRunning = false;
    /**
     * Set by updateNotification from the notified player's state; stopTimer reads it to decide
     * whether to redraw a paused notification.
     */
    static boolean wasPaused = false;
    static boolean musicPlaying = false;
    /**
     * Holds the most recent non-null intent action that reached onStartCommand.
     */
    public static String lastAction = "";
    /**
     * True while at least one player has been lowered to duckVolume; AUDIOFOCUS_GAIN restores
     * volumes only when it is set.
     */
    boolean volumeDucked = false;
    /**
     * Tracks whether a real playback notification is posted, so performMediaFunctions knows
     * whether it must post a placeholder before playing.
     */
    boolean foregroundStarted = false;
    NoisyAudioReceiver noisyAudioReceiver = new NoisyAudioReceiver();

    public class ServiceBinder extends Binder {
        /**
         * Each bind overwrites uiActivity with the caller, and also overwrites detailsActivity
         * when the caller is a DetailsMelodiesActivity, so the most recent binder wins.
         */
        public MediaPlayerService getService(Context context) {
            uiActivity = context;
            if (context instanceof DetailsMelodiesActivity) {
                detailsActivity = context;
            }
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public void setMelodiesDrawable(String melodiesDrawable) {
        this.melodiesDrawable = melodiesDrawable;
    }

    public void setMusicDrawable(String musicDrawable) {
        this.musicDrawable = musicDrawable;
    }

    public String getMelodiesDrawable() {
        return melodiesDrawable;
    }

    public String getMusicDrawable() {
        return musicDrawable;
    }


    /**
     * Prefers uiActivity over detailsActivity as the tracker's context and sends nothing when
     * neither is set, so calls made before any screen binds are silently dropped.
     */
    public void triggerFirebaseAnalytics(LegacySoundPlayer player, String action) {
        AnalyticsTracker tracker = null;

        if (uiActivity == null) {
            if (detailsActivity == null) {
                return;
            }
            tracker = new AnalyticsTracker(detailsActivity);
        } else {
            tracker = new AnalyticsTracker(uiActivity);
        }
        tracker.sendAnalysis(player.getWallpaperId(), player.getSoundName(), action);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On Android 8.0+ a started service must enter the foreground quickly, so a placeholder
        // notification goes up before any sound is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundCompat();
        }

        // The volume check runs before focus is requested, so the toast can appear as soon as the
        // service starts.
        warnLowVolume();
        registerReceiver(noisyAudioReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Request audio focus for playback
        int result = am.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // A refused focus request is only not logged; playback setup continues either way.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("Audio Focus", "Audio focus granted");
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, including notification button presses, repeats the low-volume
        // check.
        warnLowVolume();

        // A null intent reaches this method when the system restarts a sticky service, and there
        // is then no action to handle.
        if (intent == null)
            return START_STICKY;

        if (intent.getAction() != null)
            lastAction = intent.getAction();

        // Stop releases both players and replaces them with fresh, empty ones, so the static
        // fields never point at a released player after this branch. The "localbroadcast" intent
        // tells local listeners, and the empty category id clears every category's playing state.
        if (intent.getAction() != null && intent.getAction().equals("com.selmevel.beachsounds.action.stop")) {
            stopMediaPlayerInForeground();
            musicPlayer.release();
            melodiesPlayer.release();
            musicPlayer = new LegacySoundPlayer(200);
            melodiesPlayer = new LegacySoundPlayer(100);
            Intent intentLocal = new Intent("localbroadcast");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentLocal);
            PlaybackStateStore.getInstance(this).clearPlaying();
            CategoryObservable.getInstance().musicStateChanged("");
        } else if (intent.getAction() != null && (intent.getAction().equals("com.selmevel.beachsounds.action.play")
                || intent.getAction().equals("com.selmevel.beachsounds.action.pause"))) {
            // Play and pause share one handler, which flips each loaded player to the opposite of
            // its current state instead of trusting which button was pressed.
            togglePlayPause();
        } else if (intent.getAction() != null && intent.getAction().equals("com.selmevel.beachsounds.action.pause.noisy"))
            pauseForFocusLoss();

        return START_STICKY;
    }

    /**
     * Pauses whichever loaded players are playing, using pause action 200, which also saves state
     * and redraws the notification. Unlike togglePlayPause, it never resumes anything. A player
     * counts as loaded when getSoundNameFromSource returns non-null.
     */
    private void pauseForFocusLoss() {
        ResourceResolver resourceResolver = new ResourceResolver(this);
        int playId = resourceResolver.getDrawableId(AppConstants.ResourceNames.DRAWABLE_PLAY);
        LegacySoundPlayer loadedMelodiesPlayer = ((melodiesPlayer.getSoundNameFromSource() != null)) ?
                melodiesPlayer : null;
        LegacySoundPlayer loadedMusicPlayer = ((musicPlayer.getSoundNameFromSource() != null)) ?
                musicPlayer : null;
        if (loadedMelodiesPlayer != null && loadedMelodiesPlayer.isPlaying()) {
            performMediaFunctions(200, 0, loadedMelodiesPlayer.getMediaPlayerType(),
                    0, 0, null);
            // Switches the helper's button to Play so a tap resumes through togglePlayPause;
            // playPendingIntent is whatever showNotification last built.
            NotificationHelper.getInstance(this).prepareNotification(0, new NotificationCompat.Action(playId, "Play", playPendingIntent));
            if (uiActivity != null)
                ((BaseActivity) uiActivity).updateUI(loadedMelodiesPlayer.getSoundName(),
                        loadedMelodiesPlayer.isPlaying(), loadedMelodiesPlayer.getVolume());
        }

        if (loadedMusicPlayer != null && loadedMusicPlayer.isPlaying()) {
            performMediaFunctions(200, 0, loadedMusicPlayer.getMediaPlayerType(),
                    0, 0, null);
            // Music-player UI lives only on the details screen, so that screen is updated rather
            // than uiActivity.
            if (detailsActivity != null)
                ((DetailsMelodiesActivity) detailsActivity).updateMusicUI(loadedMusicPlayer.getSoundName(),
                        loadedMusicPlayer.isPlaying(), loadedMusicPlayer.getVolume());
        }
    }

    /**
     * Notifies about the melodies player when it has a source, otherwise the music player.
     * Countdown text is dropped unless the timer runs, so a leftover tick string never outlives
     * the timer. It also records wasPaused and marks the notification as posted.
     */
    private void updateNotification(String text) {
        warnLowVolume();
        LegacySoundPlayer soundPlayer = melodiesPlayer.getSoundNameFromSource() != null ? melodiesPlayer : musicPlayer;
        if (!timerRunning)
            text = "";
        boolean isPlaying = soundPlayer.isPlaying();
        showNotification(text);
        if (!isPlaying)
            wasPaused = true;
        else
            wasPaused = false;
        foregroundStarted = true;
    }

    /**
     * Posts a blank notification with id 101 to satisfy the foreground requirement and removes it
     * at once, so startup shows no empty notification and foregroundStarted stays false.
     */
    private void startForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(101,
                    new Notification.Builder(this,
                            "com.selmevel.beachsounds").build());
            stopMediaPlayerInForeground();
        }
    }

    /**
     * All three pending intents use request code 0 but differ in component or action, so each
     * keeps its own target. Tapping the notification body reopens MainActivity in a new, cleared
     * task.
     */
    private void showNotification(String message) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.selmevel.beachsounds.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent playIntent = new Intent(this, MediaPlayerService.class);
        playIntent.setAction("com.selmevel.beachsounds.action.play");
        playPendingIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent stopIntent = new Intent(this, MediaPlayerService.class);
        stopIntent.setAction("com.selmevel.beachsounds.action.stop");
        stopPendingIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);
        Bitmap bmpIcon = null;
        NotificationCompat.Builder builder;

        // Melodies artwork takes precedence. For example, "<package>/2131230890" splits into the
        // package part and "2131230890", which is parsed as a resource id. When the text after the
        // separator is not a number, the whole string is decoded as a file path.
        if (getMelodiesDrawable() != null) {
            try {
                bmpIcon = BitmapFactory.decodeResource(getResources(), Integer.parseInt(getMelodiesDrawable().split(getPackageName() + "/")[1]));
            } catch (NumberFormatException e) {
                bmpIcon = (BitmapFactory.decodeFile(getMelodiesDrawable()));
            }
        } else if (getMusicDrawable() != null) {
            try {
                bmpIcon = BitmapFactory.decodeResource(getResources(), Integer.parseInt(getMusicDrawable().split(getPackageName() + "/")[1]));
            } catch (NumberFormatException e) {
                bmpIcon = (BitmapFactory.decodeFile(getMusicDrawable()));
            }
        }

        // The cropped bitmap replaces the decoded one, and a null bitmap skips cropping and
        // reaches the helper as null.
        if (bmpIcon != null)
            bmpIcon = ColorUtils.cropAlbumArt(bmpIcon);
        // Uses isObjectNull on the melodies raw id to decide whether only music is loaded; a
        // loaded player with a null sound name posts nothing in that branch.
        if (musicPlayer != null && melodiesPlayer.isObjectNull(melodiesPlayer.getRawId())) {
            if (musicPlayer.getSoundName() != null && musicPlayer.isPlaying()) {
                builder = NotificationHelper.getInstance(this).createPlayingNotification(musicPlayer.getSoundNameFromSource(), pendingIntent, bmpIcon, playPendingIntent, stopPendingIntent, message);
                startForeground(101, builder.build());
            } else if (musicPlayer.getSoundName() != null && !musicPlayer.isPlaying()) {
                NotificationHelper.getInstance(this).createPausedNotification(musicPlayer.getSoundName(), pendingIntent, bmpIcon, playPendingIntent, stopPendingIntent, message);
                builder = NotificationHelper.getInstance(this).getNotificationBuilder();
                startForeground(101, builder.build());
            }

        }
        // The music notification shows only while no melodies sound is loaded; a loaded melodies
        // sound, playing or paused, has the notification. Every startForeground call uses id 101
        // and so replaces the same notification.
        if (melodiesPlayer != null && !melodiesPlayer.isObjectNull(melodiesPlayer.getRawId())) {
            if (melodiesPlayer.getSoundName() != null && melodiesPlayer.isPlaying()) {
                builder = NotificationHelper.getInstance(this).createPlayingNotification(melodiesPlayer.getSoundNameFromSource(), pendingIntent, bmpIcon, playPendingIntent, stopPendingIntent, message);
                startForeground(101, builder.build());
            } else if (melodiesPlayer.getSoundName() != null && !melodiesPlayer.isPlaying()) {
                NotificationHelper.getInstance(this).createPausedNotification(melodiesPlayer.getSoundName(), pendingIntent, bmpIcon, playPendingIntent, stopPendingIntent, message);
                builder = NotificationHelper.getInstance(this).getNotificationBuilder();
                startForeground(101, builder.build());
            }
        }


    }

    /**
     * Handles melodies first, then music, and flips each one independently. For example, if
     * melodies is playing and music is paused, one press pauses melodies and resumes music. A
     * player is skipped when it has no source name, or when it is paused and its raw id is null.
     */
    private void togglePlayPause() {
        warnLowVolume();

        LegacySoundPlayer loadedMelodiesPlayer = ((melodiesPlayer.getSoundNameFromSource() != null)) ?
                melodiesPlayer : null;
        LegacySoundPlayer loadedMusicPlayer = ((musicPlayer.getSoundNameFromSource() != null)) ?
                musicPlayer : null;
        ResourceResolver resourceResolver = new ResourceResolver(this);
        int playImage = resourceResolver.getDrawableId(AppConstants.ResourceNames.DRAWABLE_PLAY);
        int pauseImage = resourceResolver.getDrawableId(AppConstants.ResourceNames.DRAWABLE_PAUSE);

        if (loadedMelodiesPlayer != null) {
            if (loadedMelodiesPlayer.isPlaying()) {
                // Pause action 200 also saves state, notifies observers and clears musicPlaying,
                // so the calls after it repeat those notifications and then set the notification
                // button to Play.
                performMediaFunctions(200, 0, loadedMelodiesPlayer.getMediaPlayerType(), 0, 0, null);
                PlaybackStateStore.getInstance(this).pauseCurrentPlayingSound();
                CategoryObservable.getInstance().musicStateChanged(melodiesPlayer.getCategoryId());
                PlayingIdNotifier.getInstance().playingIdStateChanged(melodiesPlayer.getWallpaperId());
                NotificationHelper.getInstance(this).prepareNotification(0, new NotificationCompat.Action(playImage, "Play", playPendingIntent));
                if (uiActivity != null) {
                    ((BaseActivity) uiActivity).updateUI(loadedMelodiesPlayer.getSoundName(),
                            loadedMelodiesPlayer.isPlaying(), loadedMelodiesPlayer.getVolume());
                }
            } else {
                if (!loadedMelodiesPlayer.isObjectNull(loadedMelodiesPlayer.getRawId())) {
                    PlaybackStateStore.getInstance(this).saveCurrentPlayingSound(loadedMelodiesPlayer.getWallpaperId(), loadedMelodiesPlayer.getCategoryId());
                    CategoryObservable.getInstance().musicStateChanged(melodiesPlayer.getCategoryId());
                    PlayingIdNotifier.getInstance().playingIdStateChanged(melodiesPlayer.getWallpaperId());
                    // Resuming goes through prepare action 400 with the stored raw id, volume and
                    // SoundsItem, so the source is loaded again rather than continued with play().
                    performMediaFunctions(400, loadedMelodiesPlayer.getRawId(), 100, loadedMelodiesPlayer.getVolume(), 0, loadedMelodiesPlayer.getSoundsItem());
                    NotificationHelper.getInstance(this).prepareNotification(0, new NotificationCompat.Action(pauseImage, "Pause", playPendingIntent));
                    if (uiActivity != null) {
                        ((BaseActivity) uiActivity).updateUI(loadedMelodiesPlayer.getSoundName(),
                                loadedMelodiesPlayer.isPlaying(), loadedMelodiesPlayer.getVolume());
                    }
                }

            }
        }
        if (loadedMusicPlayer != null) {
            if (loadedMusicPlayer.isPlaying()) {
                PlaybackStateStore.getInstance(this).pauseCurrentPlayingMusic();
                CategoryObservable.getInstance().musicStateChanged(musicPlayer.getCategoryId());
                PlayingIdNotifier.getInstance().playingIdStateChanged(musicPlayer.getWallpaperId());
                performMediaFunctions(200, 0, loadedMusicPlayer.getMediaPlayerType(), 0, 0, null);
                NotificationHelper.getInstance(this).prepareNotification(0, new NotificationCompat.Action(playImage, "Play", playPendingIntent));
                if (detailsActivity != null)
                    ((DetailsMelodiesActivity) detailsActivity).updateMusicUI(loadedMusicPlayer.getSoundName(),
                            loadedMusicPlayer.isPlaying(), loadedMusicPlayer.getVolume());
            } else {
                if (!loadedMusicPlayer.isObjectNull(loadedMusicPlayer.getRawId())) {
                    PlaybackStateStore.getInstance(this).saveCurrentPlayingMusic(loadedMusicPlayer.getWallpaperId(), loadedMusicPlayer.getCategoryId());
                    CategoryObservable.getInstance().musicStateChanged(musicPlayer.getCategoryId());
                    PlayingIdNotifier.getInstance().playingIdStateChanged(musicPlayer.getWallpaperId());
                    performMediaFunctions(400, loadedMusicPlayer.getRawId(), 200, loadedMusicPlayer.getVolume(), 0, loadedMusicPlayer.getSoundsItem());
                    NotificationHelper.getInstance(this).prepareNotification(0, new NotificationCompat.Action(pauseImage, "Pause", playPendingIntent));
                    if (detailsActivity != null)
                        ((DetailsMelodiesActivity) detailsActivity).updateMusicUI(loadedMusicPlayer.getSoundName(),
                                loadedMusicPlayer.isPlaying(), loadedMusicPlayer.getVolume());
                }
            }
        }

        // Sets musicPlaying only to true; when both players end up paused, action 200 has already
        // cleared it inside performMediaFunctions.
        if ((loadedMelodiesPlayer != null && loadedMelodiesPlayer.isPlaying()) ||
                (loadedMusicPlayer != null && loadedMusicPlayer.isPlaying()))
            musicPlaying = true;

    }


    // Player type 100 is the melodies player, any other value the music player
    public void performMediaFunctions(int action, Object rawId, int playerType, int volume, long seekTo, SoundsItem soundsItem) {
        // On Android 8.0+, when no playback notification is posted, it posts a placeholder with id
        // 101 before any action runs, even volume changes. A later updateNotification replaces it
        // because it uses the same id. Unrecognised action codes do nothing after this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !foregroundStarted) {
            startForeground(101,
                    new Notification.Builder(this,
                            "com.selmevel.beachsounds").build());
        }

        switch (action) {
            case 100: // start or resume playback
            // Code 700 does the same as 100, calling play() on the already prepared player without
            // loading a source.
            case 700:
                if (playerType == 100) {
                    melodiesPlayer.play();
                    PlaybackStateStore.getInstance(this)
                            .saveCurrentPlayingSound(melodiesPlayer.getWallpaperId(),
                                    melodiesPlayer.getCategoryId());
                    CategoryObservable.getInstance()
                            .musicStateChanged(melodiesPlayer.getCategoryId());
                    PlayingIdNotifier.getInstance()
                            .playingIdStateChanged(melodiesPlayer.getWallpaperId());
                } else {
                    musicPlayer.play();
                    PlaybackStateStore.getInstance(this)
                            .saveCurrentPlayingMusic(musicPlayer.getWallpaperId(),
                                    musicPlayer.getCategoryId());
                    CategoryObservable.getInstance().musicStateChanged(musicPlayer.getCategoryId());
                    PlayingIdNotifier.getInstance().playingIdStateChanged(musicPlayer.getWallpaperId());
                }
                musicPlaying = true;
                updateNotification("");
                break;
            case 200: // pause
                if (playerType == 100) {
                    // Only the melodies branch checks isPlaying before pausing; the music branch
                    // calls pause() on every request.
                    if (melodiesPlayer != null && melodiesPlayer.isPlaying()) {
                        melodiesPlayer.pause();
                    }
                    triggerFirebaseAnalytics(melodiesPlayer, "pause");
                    PlaybackStateStore.getInstance(this).pauseCurrentPlayingSound();
                    CategoryObservable.getInstance().musicStateChanged(melodiesPlayer.getCategoryId());
                    PlayingIdNotifier.getInstance().playingIdStateChanged(melodiesPlayer.getWallpaperId());
                } else {
                    musicPlayer.pause();
                    triggerFirebaseAnalytics(musicPlayer, "pause");
                    PlaybackStateStore.getInstance(this).pauseCurrentPlayingMusic();
                    CategoryObservable.getInstance().musicStateChanged(musicPlayer.getCategoryId());
                    PlayingIdNotifier.getInstance().playingIdStateChanged(musicPlayer.getWallpaperId());
                }
                musicPlaying = false;
                updateNotification("");
                break;
            case 300: // stop and reset both players
                melodiesPlayer.release();
                musicPlayer.release();

                // Fresh players replace the released ones so later calls on the static fields hit
                // a usable, empty player; then the stored state is cleared and the notification
                // removed.
                musicPlayer = new LegacySoundPlayer(200);
                melodiesPlayer = new LegacySoundPlayer(100);

                PlaybackStateStore.getInstance(this).clearPlaying();
                CategoryObservable.getInstance().musicStateChanged("");
                musicPlaying = false;
                stopMediaPlayerInForeground();
                break;
            case 400: // prepare a new source and play it
                if (playerType == 100) {
                    // Loads and starts the given raw id at the given volume, then reports "play"
                    // to analytics using the new player's wallpaper id and sound name.
                    melodiesPlayer.prepare(this, rawId, volume, soundsItem);
                    triggerFirebaseAnalytics(melodiesPlayer, "play");
                    PlaybackStateStore.getInstance(this).saveCurrentPlayingSound(melodiesPlayer.getWallpaperId(),
                            melodiesPlayer.getCategoryId());
                    CategoryObservable.getInstance().musicStateChanged(melodiesPlayer.getCategoryId());
                    PlayingIdNotifier.getInstance().playingIdStateChanged(melodiesPlayer.getWallpaperId());
                } else {
                    musicPlayer.prepare(this, rawId, volume, soundsItem);
                    triggerFirebaseAnalytics(musicPlayer, "play");
                    PlaybackStateStore.getInstance(this).saveCurrentPlayingMusic(musicPlayer.getWallpaperId(), musicPlayer.getCategoryId());
                    CategoryObservable.getInstance().musicStateChanged(musicPlayer.getCategoryId());
                    PlayingIdNotifier.getInstance().playingIdStateChanged(musicPlayer.getWallpaperId());
                }
                musicPlaying = true;
                updateNotification("");
                break;
            case 600: // change volume
                // Volume changes neither persist state nor touch the notification.
                LegacySoundPlayer player = playerType == 100 ? melodiesPlayer : musicPlayer;
                player.changeVolume(volume);
                break;
        }
    }

    /**
     * Pre-duck volumes of the melodies and music players; zero means nothing is saved.
     */
    int savedVolume;
    int savedMusicVolume;
    /**
     * Ducking lowers a player only when its volume is above 14, and restoring happens only when
     * the saved value is above 14, so quiet players are left alone both ways.
     */
    int duckVolume = 14;

    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            // Full and temporary losses both pause every playing player; regaining focus does not
            // restart them, because the GAIN branch only restores ducked volumes.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pauseForFocusLoss();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Example: melodies at 60 saves 60 and drops to 14; on AUDIOFOCUS_GAIN it returns
                // to 60 and the saved value resets to 0. Melodies at 10 is neither saved nor
                // lowered.
                if ((melodiesPlayer != null && melodiesPlayer.isPlaying()) && melodiesPlayer.getVolume() > duckVolume) {
                    savedVolume = melodiesPlayer.getVolume();
                    volumeDucked = true;
                    melodiesPlayer.changeVolume(duckVolume);
                }
                if ((musicPlayer != null && musicPlayer.isPlaying()) && musicPlayer.getVolume() > duckVolume) {
                    savedMusicVolume = musicPlayer.getVolume();
                    volumeDucked = true;
                    musicPlayer.changeVolume(duckVolume);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!volumeDucked)
                    break;
                volumeDucked = false;
                // A player paused while ducked keeps its lowered volume, because the restore
                // applies only to players still playing; both saved values reset to 0 regardless.
                if ((melodiesPlayer != null && melodiesPlayer.isPlaying()) && savedVolume > duckVolume) {
                    melodiesPlayer.changeVolume(savedVolume);
                }
                if ((musicPlayer != null && musicPlayer.isPlaying()) && savedMusicVolume > duckVolume) {
                    musicPlayer.changeVolume(savedMusicVolume);
                }
                savedVolume = 0;
                savedMusicVolume = 0;
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stored playing state is cleared first, so screens read nothing as playing even if the
        // release steps below throw.
        PlaybackStateStore.getInstance(this).clearPlaying();
        // A running sleep timer ends with the service.
        if (timerRunning)
            stopTimer();
        // Each cleanup group has its own try block, so a failure while releasing players still
        // lets focus be abandoned and the receiver unregistered. Unlike the stop action, the
        // released players are not replaced here.
        try {
            melodiesPlayer.release();
            musicPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AudioManager am = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(this);
            unregisterReceiver(noisyAudioReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("SERVICE", "Service stop");
        super.onDestroy();
    }

    /**
     * Returns the flag kept by performMediaFunctions and togglePlayPause, not a live query of
     * either player.
     */
    public boolean isMusicPlayingFromService() {
        return  musicPlaying;
    }

    /**
     * Removes the notification and resets foregroundStarted, so the next performMediaFunctions
     * call on Android 8.0+ posts a placeholder again.
     */
    public void stopMediaPlayerInForeground() {
        stopForeground(true);
        foregroundStarted = false;
    }

    /**
     * The argument is in seconds: 90 gives a 90 000 ms countdown ticking every second. Any
     * running countdown is cancelled first so only one timer ever drives the notification.
     */
    public void startTimer(final long seconds) {
        if (countDownTimer != null)
            countDownTimer.cancel();
        timerRunning = true;
        long timeMillis = seconds * 1000;// Converting to milliseconds
        countDownTimer = new CountDownTimer(timeMillis, 1000) {
            @Override
            public void onTick(long millis) {
                // Ticks report whole seconds remaining, for example 89 500 ms becomes 89. The
                // value is broadcast, saved to TimerPreferences, shown in the notification while
                // one is posted, and pushed to uiActivity.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast
                        ((new Intent("actionTimerUpdates").putExtra("time", millis / 1000)
                                .putExtra("isTimerRunning", true)));
                TimerPreferences.getInstance(getApplication()).saveTime(millis / 1000);
                if (foregroundStarted)
                    updateNotification("Timer will stop in " + AppUtils.secToTimeForDetailsScreen(millis / 1000));
                if (uiActivity != null)
                    ((BaseActivity) uiActivity).updateTimerIfRunning(millis / 1000, true);
            }

            @Override
            public void onFinish() {
                // stopTimer runs first so timerRunning is false before listeners hear that the
                // timer ended. This callback then removes the foreground notification and does not
                // call pause on either player itself.
                stopTimer();
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast
                        ((new Intent("actionTimerUpdates").putExtra("isTimerRunning", false)));
                if (foregroundStarted)
                    stopMediaPlayerInForeground();
                if (uiActivity != null)
                    ((BaseActivity) uiActivity).updateTimerIfRunning(0, false);
            }
        };
        countDownTimer.start();
        // The running flag is also written to shared preferences, so it can be read outside this
        // service instance.
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("timerRunning", true);
        editor.apply();
    }

    public void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        // A paused player's notification is redrawn with empty text to drop the countdown; while
        // playing, the next updateNotification clears the text because timerRunning is now false.
        if (wasPaused) {
            showNotification("");
        }
        timerRunning = false;
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("timerRunning", false);
        editor.apply();
    }

    /**
     * Works out the music stream volume as a percentage of its maximum and shows a toast below 30.
     * For example, 4 of 15 gives 26.7 and shows the toast, while 5 of 15 gives 33.3 and does not.
     * It runs in onCreate, onStartCommand, togglePlayPause and updateNotification, so timer ticks
     * that refresh the notification repeat the check.
     */
    void warnLowVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            double vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100;
            if (vol < 30) {
                Toast.makeText(this, "Please Volume Up of your phone to enjoy Relaxing Sounds",
                        Toast.LENGTH_LONG).show();
            }
        }
    }


}
