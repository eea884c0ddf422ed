/*
 * Runs the detail screen for one sound: it shows that sound's wallpaper and title and gives
 * controls for play and pause, volume, a sleep timer, a music picker panel, a timer panel and
 * setting the wallpaper. The sound arrives as JSON under "soundObject", from saved state or else
 * from the launching intent, and goes back under the same key as the activity result. Playback and
 * timer commands go to the service from getMediaPlayerService, and player state comes back through
 * updateUI, updateMusicUI, updateTimerIfRunning, onResume and a local broadcast. Controls fade out
 * after a period with no input, and each interaction calls resetHideTimer to restart that
 * countdown.
 */
package com.selmevel.relaxingnaturesounds.ui.detailsmelodies;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.core.AppConfig;
import lib.sound.core.MusicStore;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ColorUtils;
import app.util.ContentValuesHelper;
import app.util.TimerPreferences;
import lib.sound.core.utils.VolumeStore;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseActivity;
import com.selmevel.relaxingnaturesounds.database.CategoryColumns;
import com.selmevel.relaxingnaturesounds.database.DatabaseProvider;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.service.MediaPlayerService;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.fragment.addmusic.AddMusicFragment;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.fragment.settimer.SetTimerFragment;

import java.io.IOException;
import java.util.ArrayList;

public class DetailsMelodiesActivity extends BaseActivity implements AddMusicFragment.AddMusicActionListener, SetTimerFragment.TimerListener {
    SeekBar seekbar_detailsMelodies_volume;
    ImageView imageView_detailsMelodies_background;
    ImageView imageView_detailsMelodies_back;
    TextView text_detailsMelodies_title;
    ImageView imageView_detailsMelodies_play;
    TextView text_detailsMelodies_timeLeft;
    TextView text_detailsMelodies_play;
    FrameLayout frameLayout_detailsMelodies_selectMusic;
    FrameLayout frameLayout_detailsMelodies_setTimer;
    /**
     * The sound this screen shows. It is read in onCreateUI and most handlers use it without a
     * null check, although initScreen guards for null.
     */
    SoundsItem currentSound;
    FrameLayout frameLayout_detailsMelodies_changeVolume;
    TextView text_detailsMelodies_stop;
    Gson gson = new Gson();
    LinearLayout layout_detailsMelodies_setWallpaper;
    AddMusicFragment addMusicFragment;
    SetTimerFragment setTimerFragment;
    /**
     * Tracks whether the volume seekbar is shown, so the volume button toggles it and
     * hideVolumeControl can reset it.
     */
    boolean volumeVisible = false;
    /**
     * Music entries passed to the music picker panel. refreshMusicList replaces this reference, so
     * the panel only sees a rebuilt list when it is handed over again, as the broadcast receiver
     * does.
     */
    ArrayList<SoundsItem> musicList = new ArrayList<>();
    MusicStore musicRepository;
    LinearLayout detailScreenActionBar;
    FrameLayout detailScreenFrameLayout;
    /**
     * Created on the first resetHideTimer call. Every later call reuses it, so only one pending
     * hide is queued at a time.
     */
    Handler hideHandler;
    // Fades out the controls and shows the set-wallpaper button instead.
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // One fade-out Animation instance runs on both the action bar and the frame layout, so
            // both fade over the same 500 ms and its end listener fires for that shared instance.
            Animation animation = AnimationUtils.loadAnimation(DetailsMelodiesActivity.this, R.anim.fade_out);
            animation.setDuration(500);
            detailScreenActionBar.startAnimation(animation);
            detailScreenFrameLayout.startAnimation(animation);

            final Animation anim_fade_in = AnimationUtils.loadAnimation(DetailsMelodiesActivity.this, R.anim.fade_in);
            anim_fade_in.setDuration(1000);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    detailScreenActionBar.setVisibility(View.INVISIBLE);
                    detailScreenFrameLayout.setVisibility(View.GONE);
                    layout_detailsMelodies_setWallpaper.setVisibility(View.VISIBLE);
                    layout_detailsMelodies_setWallpaper.startAnimation(anim_fade_in);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    };
    VolumeStore volumeManager;
    LocalBroadcastReceiver receiver;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Created in onCreateUI only when checkInappStatus is false and SHOW_AD is set;
     * backButtonPressed checks it for null.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void onCreateUI(Bundle savedInstanceState) {
        // The isNoMusic flag picks which layout inflates; bindViews then looks up the same view
        // ids in either one.
        setContentView(AppConfig.isNoMusic ? R.layout.activity_details_melodies_no_music : R.layout.activity_details_melodies);
        bindViews();
        // The interstitial starts loading here so it can be ready by the time the user leaves
        // through backButtonPressed.
        if (!AppPrefs.getInstance(this).checkInappStatus() && AppConstants.SHOW_AD) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_AD_ID));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        volumeManager = VolumeStore.getInstance(this);
        // A recreated activity restores the sound from the JSON written in onSaveInstanceState, so
        // volume or play changes made on this screen are kept over the intent's copy.
        if (savedInstanceState != null) {
            currentSound = gson.fromJson(savedInstanceState.getString("soundObject"), SoundsItem.class);
        } else {
            currentSound = gson.fromJson(getIntent().getStringExtra("soundObject"), SoundsItem.class);
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        ButterKnife.bind(this);
        musicRepository = MusicStore.getInstance(this);
        // Must run before initScreen, because initScreen builds AddMusicFragment from musicList at
        // that moment.
        refreshMusicList();
        // initScreen runs before setUpListeners, so setting the seekbar's starting progress there
        // does not reach the change listener and writes no volume back to VolumeStore.
        initScreen();
        updateTimerUI();
        setUpListeners();
        // This call must stay in onCreateUI because it creates hideHandler, and addFragment and
        // onDestroy call removeCallbacks on that handler without a null check.
        resetHideTimer();

        // Registered here and unregistered in onDestroy; the unregister sits in a try so a failure
        // there is only logged and super.onDestroy still runs.
        receiver = new LocalBroadcastReceiver();
        localBroadcastManager.registerReceiver(receiver, new IntentFilter("localbroadcast"));
    }

    @Override
    public void onDestroy() {
        // A pending hide would otherwise run on this screen's views after it is gone.
        hideHandler.removeCallbacks(hideRunnable);
        try {
            localBroadcastManager.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void updateUI(String soundName, boolean isPlaying, int volumeVal) {
        // Updates for other sounds are ignored; only a match on the current sound's name changes
        // its playing flag and the play button.
        if (soundName.equals(currentSound.getName())) {
            currentSound.setPlaying(isPlaying);
            updatePlayButtonState();
        }
    }

    /**
     * Handles the "localbroadcast" action. It rebuilds the music list, passes the new list to the
     * picker panel and marks the current sound as stopped, with the play button deselected.
     */
    class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("localbroadcast")) {
                refreshMusicList();
                // Needed because refreshMusicList assigns a new list, while the panel still holds
                // the one it was given earlier.
                addMusicFragment.updateAdapterData(musicList);
                currentSound.setPlaying(false);
                imageView_detailsMelodies_play.setSelected(false);
            }
        }
    }

    private void updatePlayButtonState() {
        // The play button's selected state mirrors the sound's playing flag, so the drawable state
        // shows play or pause.
        imageView_detailsMelodies_play.setSelected(currentSound.isPlaying() ? true : false);
    }

    private void setUpListeners() {
        text_detailsMelodies_play.setOnClickListener(createStartTimerListener());
        text_detailsMelodies_stop.setOnClickListener(createStopTimerListener());
        frameLayout_detailsMelodies_selectMusic.setOnClickListener(createSelectMusicListener());
        frameLayout_detailsMelodies_changeVolume.setOnClickListener(createChangeVolumeListener());
        frameLayout_detailsMelodies_setTimer.setOnClickListener(createSetTimerListener());
        imageView_detailsMelodies_play.setOnClickListener(createPlayToggleListener());
        layout_detailsMelodies_setWallpaper.setOnClickListener(createSetWallpaperListener());

        // Returning true consumes every touch on the background. Only ACTION_UP acts: it restarts
        // the hide countdown and, if hideRunnable has already hidden the controls, shows them
        // again.
        imageView_detailsMelodies_background.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                resetHideTimer();
                if (detailScreenActionBar.getVisibility() == View.INVISIBLE
                        && detailScreenFrameLayout.getVisibility() == View.GONE) {
                    showDetailScreen();
                }
            }
            return true;
        });

        // This listener also fires for programmatic setProgress calls made after it is attached,
        // not only for drags.
        seekbar_detailsMelodies_volume.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The live volume command goes to the service only while this sound plays;
                        // the new level is still saved and set on currentSound either way, so it
                        // applies on the next play.
                        if (currentSound.isPlaying()) {
                            getMediaPlayerService().performMediaFunctions(600, 0, 100, progress, 0, currentSound);
                        }
                        // Saved under the pair of wallpaper id and category id, the same keys
                        // loadMusicSounds uses when it reads volumes back.
                        VolumeStore.getInstance(DetailsMelodiesActivity.this).saveSoundVolume(currentSound.getWallpaperId(), currentSound.getCategoryId(), progress);
                        currentSound.setSoundVolume(progress);
                        resetHideTimer();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );
    }

    private View.OnClickListener createSetWallpaperListener() {
        return view -> {

            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            Bitmap bmp = null;
            try {
                bmp = BitmapFactory.decodeResource(getResources(), Integer.parseInt(currentSound.getWallpaperUrl().split(getPackageName() + "/")[1]));
            } catch (NumberFormatException e) {
                // Any URL whose tail is not a number is decoded as a file path instead.
                bmp = BitmapFactory.decodeFile(currentSound.getWallpaperUrl());
            }
            // When decoding gives no bitmap nothing happens, and no toast is shown.
            if (null != bmp) {
                try {
                    myWallpaperManager.setBitmap(bmp);
                    Toast.makeText(getApplicationContext(), currentSound.getName() + " applied to your home screen", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private View.OnClickListener createPlayToggleListener() {
        return view -> {
            resetHideTimer();
            // The button's selected state flips at once, before the posted runnable runs, so the
            // tap shows without waiting for playback to change.
            view.setSelected(!currentSound.isPlaying());
            // Posting with zero delay defers PlayPauseRunnable until after the current click has
            // been handled on the main looper.
            new Handler().postDelayed(new PlayPauseRunnable(this), 0);
        };
    }

    private View.OnClickListener createChangeVolumeListener() {
        return view -> {
            // One button toggles the seekbar between VISIBLE and GONE, and either way the hide
            // countdown restarts.
            if (volumeVisible) {
                hideVolumeControl();
            } else {
                seekbar_detailsMelodies_volume.setVisibility(View.VISIBLE);
                volumeVisible = true;
            }
            resetHideTimer();
        };
    }

    private View.OnClickListener createSetTimerListener() {
        return view -> {
            // Opening a panel cancels the pending hide, through addFragment, so the controls stay
            // up while it is open.
            addFragment(setTimerFragment);

        };
    }

    private View.OnClickListener createSelectMusicListener() {
        return view -> {
            addFragment(addMusicFragment);
        };
    }

    private View.OnClickListener createStopTimerListener() {
        return view -> {
            resetHideTimer();

            // Mirror of the start listener with the two labels swapped. It also asks the service
            // to stop the countdown and puts the prompt text back.
            Animation animationStartIn = AnimationUtils.loadAnimation(this, R.anim.bouns_out);
            text_detailsMelodies_stop.startAnimation(animationStartIn);
            animationStartIn.setAnimationListener(new ShowPlayTextListener(this));

            Animation animationStartOut = AnimationUtils.loadAnimation(this, R.anim.bouns_in);
            text_detailsMelodies_play.startAnimation(animationStartOut);
            animationStartOut.setAnimationListener(new HideStopTextListener(this));

            getMediaPlayerService().stopTimer();
            text_detailsMelodies_timeLeft.setText("Click to Start Timer");
        };
    }

    private View.OnClickListener createStartTimerListener() {
        return view -> {
            resetHideTimer();

            Animation animationStartIn = AnimationUtils.loadAnimation(this, R.anim.bouns_out);
            text_detailsMelodies_play.startAnimation(animationStartIn);
            animationStartIn.setAnimationListener(new ShowStopTextListener(this));

            Animation animationStartOut = AnimationUtils.loadAnimation(this, R.anim.bouns_in);
            text_detailsMelodies_stop.startAnimation(animationStartOut);
            animationStartOut.setAnimationListener(new HidePlayTextListener(this));

            // The countdown length is whatever TimerPreferences currently holds; SetTimerFragment
            // can trigger this path through setTimmer.
            getMediaPlayerService().startTimer(TimerPreferences.getInstance(this).getTime());

        };
    }

    private void updateTimerUI() {
        // The prompt stays until updateTimerIfRunning writes the first remaining time, even when
        // the service reports a timer already running.
        text_detailsMelodies_timeLeft.setText("Click to Start Timer");
        // The service's timerRunning flag picks which of the start and stop labels is visible when
        // the screen opens.
        if (!getMediaPlayerService().timerRunning) {
            text_detailsMelodies_play.setVisibility(View.VISIBLE);
            text_detailsMelodies_stop.setVisibility(View.INVISIBLE);
        } else {
            text_detailsMelodies_play.setVisibility(View.INVISIBLE);
            text_detailsMelodies_stop.setVisibility(View.VISIBLE);
        }
    }

    final void refreshMusicList() {
        // The database music rows are appended to whatever list getMusicList returned, so the
        // order is the repository entries first, then rows in position order.
        musicList = musicRepository.getMusicList();
        loadMusicSounds();
    }

    private void initScreen() {
        // Both panels are built once here and reused for the activity's lifetime; addFragment and
        // removeFragment attach and detach these same instances.
        addMusicFragment = new AddMusicFragment(this, musicList);
        setTimerFragment = new SetTimerFragment(this);
        if (currentSound != null) {
            seekbar_detailsMelodies_volume.setProgress(currentSound.getSoundVolume());
            text_detailsMelodies_title.setText(currentSound.getName());
            String imageUrl = currentSound.getWallpaperUrl();
            // The signature is keyed on the URL, so Glide's cache entry changes whenever the
            // sound's wallpaper URL does.
            RequestOptions requestOption = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.placeholde_black).signature(new ObjectKey(imageUrl));
            Glide.with(this).load(imageUrl).apply(requestOption).into(imageView_detailsMelodies_background);

            if (imageUrl != null && !imageUrl.isEmpty()) {
                Bitmap bmp;
                try {
                    // Uses the same resource-id or file-path rule as the set-wallpaper listener,
                    // here to get a bitmap for the bar color.
                    bmp = BitmapFactory.decodeResource(getResources(), Integer.parseInt(imageUrl.split(getPackageName() + "/")[1]));
                } catch (NumberFormatException e) {
                    bmp = BitmapFactory.decodeFile(imageUrl);
                }

                // The bitmap's derived color, faded by 0.25, colors both the action bar and the
                // frame layout so they match the wallpaper.
                int color = ColorUtils.createFadedBackgroundColorFromBitmap(bmp, 0.25f);
                detailScreenActionBar.setBackgroundColor(color);
                detailScreenFrameLayout.setBackgroundColor(color);
            }
        }

        updatePlayButtonState();

        // The banner is requested only when checkInappStatus is false and SHOW_AD is set.
        if (!AppPrefs.getInstance(this).checkInappStatus()) {
            if (AppConstants.SHOW_AD) {
                showAds();
            }
        }
    }

    private void loadMusicSounds() {
        DatabaseProvider databaseProvider = new DatabaseProvider();
        // Looks up the category row named "Music". With no such row, the cursor is closed and
        // musicList stays as refreshMusicList left it.
        Cursor cursorCategory = databaseProvider.query(DatabaseUris.categoryUri,
                ContentValuesHelper.categorySelectionArray,
                String.format("%s=?", CategoryColumns.nameColumn),
                new String[]{"Music"}, null, null);
        if (cursorCategory.getCount() > 0) {
            cursorCategory.moveToFirst();
            Category category = new Category(cursorCategory);
            cursorCategory.close();
            // Only the first matching category row is used, and its name is checked again before
            // its sounds are read.
            if (category.getName().equals("Music")) {

                // Selects the rows of the wallpaper table that belong to that category, sorted by
                // the position column, and turns each row into a SoundsItem.
                Cursor musicSounds = databaseProvider.query(DatabaseUris.wallpaperUri,
                        ContentValuesHelper.wallpapersSelectionArray,
                        String.format("%s=?", WallpaperColumns.categoryIdColumn),
                        new String[]{category.getCategoryId()}, WallpaperColumns.positionColumn, null);
                if (musicSounds.getCount() > 0) {
                    musicSounds.moveToFirst();
                    while (!musicSounds.isAfterLast()) {
                        SoundsItem item = new SoundsItem(musicSounds);
                        // Each item's volume is read back from VolumeStore, keyed by wallpaper
                        // id and category id.
                        item.setSoundVolume(volumeManager.getMusicVolume(item.getWallpaperId(),
                                item.getCategoryId()));
                        musicList.add(item);
                        musicSounds.moveToNext();
                    }
                }
                // Closed whether or not any rows came back, just as the category cursor is closed
                // on both of its branches.
                musicSounds.close();
            }
        } else {
            cursorCategory.close();
        }
    }

    private void bindViews() {
        seekbar_detailsMelodies_volume = (SeekBar) findViewById(R.id.seekbar_detailsMelodies_volume);
        imageView_detailsMelodies_background = (ImageView) findViewById(R.id.imageView_detailsMelodies_background);
        imageView_detailsMelodies_back = (ImageView) findViewById(R.id.imageView_detailsMelodies_back);
        text_detailsMelodies_title = (TextView) findViewById(R.id.text_detailsMelodies_title);
        imageView_detailsMelodies_play = (ImageView) findViewById(R.id.imageView_detailsMelodies_play);
        text_detailsMelodies_timeLeft = (TextView) findViewById(R.id.text_detailsMelodies_timeLeft);
        text_detailsMelodies_play = (TextView) findViewById(R.id.text_detailsMelodies_play);
        frameLayout_detailsMelodies_selectMusic = (FrameLayout) findViewById(R.id.frameLayout_detailsMelodies_selectMusic);
        frameLayout_detailsMelodies_setTimer = (FrameLayout) findViewById(R.id.frameLayout_detailsMelodies_setTimer);
        frameLayout_detailsMelodies_changeVolume = (FrameLayout) findViewById(R.id.frameLayout_detailsMelodies_changeVolume);
        seekbar_detailsMelodies_volume = (SeekBar) findViewById(R.id.seekbar_detailsMelodies_volume);
        text_detailsMelodies_stop = (TextView) findViewById(R.id.text_detailsMelodies_stop);
        layout_detailsMelodies_setWallpaper = findViewById(R.id.layout_detailsMelodies_setWallpaper);
        detailScreenActionBar = findViewById(R.id.detailScreenActionBar);
        detailScreenFrameLayout = findViewById(R.id.detailScreenFrameLayout);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same "soundObject" key that onCreateUI reads and backButtonPressed puts in the
        // result.
        outState.putString("soundObject", gson.toJson(currentSound));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The music player is preferred. If it is absent, the melodies player is read; when the
        // service's last action is the stop action both checks pass and nothing updates.
        if (getMediaPlayerService().musicPlayer == null || "com.selmevel.beachsounds.action.stop".equals(getMediaPlayerService().lastAction)) {
            if (getMediaPlayerService().melodiesPlayer == null || "com.selmevel.beachsounds.action.stop".equals(getMediaPlayerService().lastAction)) {
                return;
            } else {
                // The name, playing flag and volume of the live player are copied into the
                // matching music list entry, so the picker reflects playback that changed while
                // this screen was paused.
                String name = getMediaPlayerService().melodiesPlayer.getSoundName();
                boolean isPlaying = getMediaPlayerService().melodiesPlayer.isPlaying();
                int volume = getMediaPlayerService().melodiesPlayer.getVolume();
                updateMusicItemList(name, isPlaying, volume);
            }
        } else {
            String name = getMediaPlayerService().musicPlayer.getSoundName();
            boolean isPlaying = getMediaPlayerService().musicPlayer.isPlaying();
            int volume = getMediaPlayerService().musicPlayer.getVolume();
            updateMusicItemList(name, isPlaying, volume);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {
        backButtonPressed(imageView_detailsMelodies_back);
    }

    public void backButtonPressed(View v) {
        // Back closes an open music panel first, then an open timer panel, and only leaves the
        // screen when neither is attached.
        if (addMusicFragment.isAdded()) {
            removeFragment(addMusicFragment);
        } else if (setTimerFragment.isAdded()) {
            removeFragment(setTimerFragment);
        } else {
            // The possibly changed sound goes back as JSON so the calling screen can update its
            // copy.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("soundObject", gson.toJson(currentSound));
            setResult(Activity.RESULT_OK, resultIntent);
            // The ad listener is set before show so that closing the ad finishes the activity.
            if (interstitialAd != null && !AppPrefs.getInstance(this).checkInappStatus()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The finish is posted with a 2 ms delay rather than called directly from
                        // the ad callback.
                        new Handler().postDelayed(() -> DetailsMelodiesActivity.this.finish(), 2);
                    }
                });
                if (interstitialAd.isLoaded()) {
                    // Controls are disabled and the seekbar hidden while the interstitial is up,
                    // so taps made during the ad cannot start new actions.
                    clearClickListeners();
                    hideVolumeControl();
                    interstitialAd.show();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    public void addFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
        // Both panels use the same container, so opening one replaces the other.
        transaction.replace(R.id.frameLayout_container, fragment);
        transaction.commit();
        // Relies on hideHandler already existing, which onCreateUI ensures through resetHideTimer.
        hideHandler.removeCallbacks(hideRunnable);
    }

    public void removeFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // Does nothing when the fragment is null or not attached, so back and the panels' down
        // buttons can call it freely.
        if (fragment != null && fragment.isAdded()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    private void clearClickListeners() {
        // Undoes setUpListeners for every click listener. The background touch listener and the
        // seekbar listener stay attached.
        text_detailsMelodies_play.setOnClickListener(null);
        text_detailsMelodies_stop.setOnClickListener(null);
        frameLayout_detailsMelodies_selectMusic.setOnClickListener(null);
        frameLayout_detailsMelodies_changeVolume.setOnClickListener(null);
        frameLayout_detailsMelodies_setTimer.setOnClickListener(null);
        imageView_detailsMelodies_play.setOnClickListener(null);
        layout_detailsMelodies_setWallpaper.setOnClickListener(null);
    }

    private void hideVolumeControl() {
        seekbar_detailsMelodies_volume.setVisibility(View.GONE);
        volumeVisible = false;
    }

    @Override
    public void setTimmer() {
        // Starts the timer through the same click path as tapping the start label, so the
        // animations and service call match.
        text_detailsMelodies_play.performClick();
    }

    @Override
    public void setTimmerDownButtonClicked() {
        Log.d("TimerDownButton", " clicked");
        removeFragment(setTimerFragment);
    }

    @Override
    public void addMusicDownButtonClicked() {
        // Unlike the timer panel's down button, this one also restarts the hide countdown.
        removeFragment(addMusicFragment);
        resetHideTimer();
    }

    @Override
    public void removeAds() {
        findViewById(R.id.banner_ad_view).setVisibility(View.GONE);
    }

    public void showAds() {
        AdView adView = (AdView) this.findViewById(R.id.banner_ad_view);
        // An already visible banner returns early, so repeated initScreen calls do not request a
        // new ad.
        if (adView.getVisibility() == View.VISIBLE) {
            return;
        }
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void updateTimerIfRunning(long sec, boolean running) {
        // Only a call for a running timer updates the countdown text. A stopped timer stores 180
        // as the timer value, sends command 300 to the service and closes every activity in the
        // task.
        if (running) {
            text_detailsMelodies_timeLeft.setText("Timer will stop in " + AppUtils.secToTimeForDetailsScreen(sec));
        } else {
            TimerPreferences.getInstance(this).saveTime(AppConstants.DEFAULT_TIME);
            getMediaPlayerService().performMediaFunctions(300, 0, 0, 0, 0, null);
            try {
                // finishAffinity can throw IllegalStateException; it is only logged, so the timer
                // value and stop command above are applied either way.
                finishAffinity();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateMusicItemList(String name, boolean isPlaying, int volumeVal) {
        // Linear scan by name; only the first match is updated, and the index i sent to the panel
        // assumes its adapter holds entries in the same order as musicList.
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).getName().equals(name)) {
                musicList.get(i).setPlaying(isPlaying);
                musicList.get(i).setSoundVolume(volumeVal);
                // The panel is told only while attached; if it is detached, the change stays in
                // musicList for later use.
                if (addMusicFragment.isAdded()) {
                    addMusicFragment.updateMusicItem(musicList.get(i),i);
                }
                break;
            }
        }
    }

    public void updateMusicUI(String name, boolean isPlaying, int volumeVal) {
        updateMusicItemList(name, isPlaying, volumeVal);
    }

    private void showDetailScreen() {
        // Only the frame layout fades in; the action bar just becomes visible, and the wallpaper
        // button is hidden at once.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        animation.setDuration(500);
        detailScreenActionBar.setVisibility(View.VISIBLE);
        detailScreenFrameLayout.setVisibility(View.VISIBLE);
        detailScreenFrameLayout.startAnimation(animation);
        layout_detailsMelodies_setWallpaper.setVisibility(View.GONE);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    // Restarts the 7-second countdown after which the controls are hidden.
    private void resetHideTimer() {
        // With the controls visible, any fade-out in progress on them is cleared and both are
        // forced visible, so a touch during the fade keeps them on screen.
        if (detailScreenActionBar.getVisibility() == View.VISIBLE
                && detailScreenFrameLayout.getVisibility() == View.VISIBLE) {
            detailScreenActionBar.clearAnimation();
            detailScreenFrameLayout.clearAnimation();
            detailScreenActionBar.setVisibility(View.VISIBLE);
            detailScreenFrameLayout.setVisibility(View.VISIBLE);
            layout_detailsMelodies_setWallpaper.setVisibility(View.GONE);
        }
        // The wallpaper button is hidden on every reset, so it only shows once hideRunnable has
        // hidden the controls.
        layout_detailsMelodies_setWallpaper.setVisibility(View.GONE);
        // Removing before posting keeps a single pending hide, so each interaction restarts the
        // full delay instead of adding another.
        if (hideHandler != null)
            hideHandler.removeCallbacks(hideRunnable);
        else
            hideHandler = new Handler();
        hideHandler.postDelayed(hideRunnable, 7000);
    }
}
