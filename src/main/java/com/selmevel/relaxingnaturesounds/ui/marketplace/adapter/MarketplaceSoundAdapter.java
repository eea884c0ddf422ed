/*
 * Shows a category's sounds or music as RecyclerView rows and handles their playback, download,
 * favourite and delete actions. Binding a playable row looks the item up in the local wallpaper
 * database: a match makes it an offline (downloaded) item and a miss an online (streamed) one, and
 * that characteristic picks the layout and the click handlers. Online items play through two
 * static ExoSoundPlayer instances, each start carrying a listener bound to the row. Downloaded
 * items are played by MainActivity's MediaPlayerService through numeric codes. Starting an item of
 * one kind resets the row of the same kind that was playing, tracked by lastSoundPosition and
 * lastMusicPosition. Stream loads and downloads share downloadingItemCount, which is broadcast
 * locally under the category name after each change.
 */
package com.selmevel.relaxingnaturesounds.ui.marketplace.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.core.AppConfig;
import lib.sound.core.analytics.AnalyticsTracker;
import app.observer.CategoryObservable;
import app.observer.PlayingIdNotifier;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.ContentValuesHelper;
import app.util.DownloadPathStore;
import app.util.FileDownloader;
import app.util.ApiRequest;
import app.util.PlaybackStateStore;
import lib.sound.core.utils.VolumeStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.gson.Gson;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.database.DatabaseProvider;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.inapp.InAppActivity;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.MinimalSoundObject;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.service.MediaPlayerService;
import com.selmevel.relaxingnaturesounds.service.playback.ExoSoundPlayer;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.DetailsMelodiesActivity;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance keeps per-list state: the items, the remembered playing and open-volume rows, the
 * refresh lock and the download counter. Its nested listener classes reach back into those fields
 * through an explicit adapter reference.
 */
public class MarketplaceSoundAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Static, so every adapter instance and every download callback shares one streaming player
     * for sounds and one for music. In this class they are set up in startPlayer, started in
     * handlePlayClick and stopped only through the stop methods further down.
     */
    public static ExoSoundPlayer soundPlayer = new ExoSoundPlayer();
    public static ExoSoundPlayer musicPlayer = new ExoSoundPlayer();

    /**
     * Its name serves as the local broadcast action for the download counter, and comparing it
     * with "Music" decides whether rows are bound as music or as sound rows.
     */
    Category category;
    Activity activity;
    Fragment fragment;
    /**
     * Typed as Object, though the constructor and updateExistingAdapter add only SoundsItem
     * entries. bindSoundItem may replace an entry with a new SoundsItem read from the database, so
     * the listeners look items up again by position instead of holding the object.
     */
    ArrayList<Object> soundItems;
    PlaybackStateStore playbackPreferences;
    VolumeStore volumePreferences;
    /**
     * Queried during binding and by the delete thread through getWallpaperPath and getSoundPath,
     * and given the item's URLs through savePath after a download.
     */
    DownloadPathStore pathStore;
    RewardedVideoAd rewardedVideoAd;
    FileDownloader soundFileStore;
    /**
     * Holder and position of the row of each kind that is streaming or being played by the
     * service; -1 means none. handlePlayClick sets holder and position together, while
     * togglePlayback and bindSoundItem set only the position.
     */
    OnlineSoundViewHolder lastSoundHolder = null;
    OnlineSoundViewHolder lastMusicHolder = null;
    /**
     * Row whose volume seek bar the sound volume icon last toggled, so that opening another row's
     * bar can close this one.
     */
    OnlineSoundViewHolder pendingVolumeHolder = null;
    int lastSoundPosition = -1;
    int pendingVolumePosition = -1;
    int lastMusicPosition = -1;
    /**
     * Set by setSwipeEnabled and cleared by swipeEnd; while it is true, both play handlers show a
     * toast and return without playing.
     */
    boolean swipeLocked = false;
    /**
     * Counts stream loads and downloads together. After each change the new value is broadcast
     * under "downloadingItemCount", with the category name as the action.
     */
    int downloadingItemCount = 0;

    /**
     * A null list becomes an empty one, and the items are copied into a new list, so later adds or
     * removes on the caller's list do not reach the adapter. The singleton stores are fetched once
     * here and the FileDownloader that the download and delete listeners use is created.
     */
    public MarketplaceSoundAdapter(final Fragment fragment, Activity activity, ArrayList<SoundsItem> soundItems, Category category) {
        if (soundItems == null) {
            soundItems = new ArrayList<>();
        }
        this.category = category;
        this.activity = activity;
        soundFileStore = new FileDownloader(activity);
        this.fragment = fragment;
        this.soundItems = new ArrayList<>();

        this.soundItems.addAll(soundItems);
        playbackPreferences = PlaybackStateStore.getInstance(activity);
        volumePreferences = VolumeStore.getInstance(activity);
        pathStore = DownloadPathStore.getInstance();
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(fragment.getContext());
        // The rewarded ad is created from the fragment's context and starts loading at once, with
        // the unit id taken from the REWARDED_VIDEO_AD_ID string resource.
        rewardedVideoAd.loadAd(activity.getString(R.string.REWARDED_VIDEO_AD_ID), new AdRequest.Builder().build());
    }

    /**
     * Builds the ExoPlayer listener that startPlayer attaches to one row's stream. It captures
     * view, holder, position and isSound, so every callback updates that row and the bookkeeping
     * of that kind. Callbacks with empty bodies ignore their events.
     */
    private com.google.android.exoplayer2.Player.EventListener createPlayerListener(final View view, final OnlineSoundViewHolder holder, final int position, final boolean isSound) {
        return new com.google.android.exoplayer2.Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Each loading start adds one to the shared counter and each loading stop
                // subtracts one, so the broadcast value tracks the streams still buffering
                // alongside the downloads. While loading, the row shows the spinner. OnlineSound
                // rows hide the play button with GONE; other rows use INVISIBLE, which keeps the
                // button's space, and also make it unclickable.
                if (isLoading) {
                    Intent intent = new Intent(category.getName());
                    downloadingItemCount+=1;
                    intent.putExtra("downloadingItemCount",downloadingItemCount);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    ((SoundsItem) soundItems.get(position)).setBuffering(true);
                    holder.spinKitView_homeSoundItem_buffering.setVisibility(View.VISIBLE);
                    if (((SoundsItem) soundItems.get(position)).getCharacteristics() == SoundsItem.SoundItemCharacteristics.OnlineSound) {
                        holder.imageView_homeSoundItem_play.setVisibility(View.GONE);
                    } else {
                        holder.imageView_homeSoundItem_play.setVisibility(View.INVISIBLE);
                        holder.imageView_homeSoundItem_play.setClickable(false);
                    }
                } else {
                    Intent intent = new Intent(category.getName());
                    downloadingItemCount-=1;
                    intent.putExtra("downloadingItemCount",downloadingItemCount);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // ready
                if (playbackState == Player.STATE_READY) {
                    // Once the stream is ready, the item is saved in PlaybackStateStore as the
                    // current sound or music, so a later bind of a row with the same wallpaper and
                    // category ids shows it as playing. The spinner gives way to a selected play
                    // button that is clickable again, undoing the buffering state, and a "play"
                    // analytics event is sent.
                    if (isSound) {
                        playbackPreferences.saveCurrentPlayingSound(((SoundsItem) soundItems.get(position)).getWallpaperId(), ((SoundsItem) soundItems.get(position)).getCategoryId());
                    } else {
                        playbackPreferences.saveCurrentPlayingMusic(((SoundsItem) soundItems.get(position)).getWallpaperId(), ((SoundsItem) soundItems.get(position)).getCategoryId());
                    }
                    ((SoundsItem) soundItems.get(position)).setBuffering(false);
                    holder.spinKitView_homeSoundItem_buffering.setVisibility(View.GONE);
                    holder.imageView_homeSoundItem_play.setVisibility(View.VISIBLE);
                    holder.imageView_homeSoundItem_play.setClickable(true);
                    holder.imageView_homeSoundItem_play.setSelected(true);
                    ((SoundsItem) soundItems.get(position)).setPlaying(true);
                    onSoundItemPlayed((SoundsItem) soundItems.get(position), view);
                    sendPlaybackAnalytics(position, "play", holder.itemView.getContext());
                }
                // ended
                if (playbackState == Player.STATE_ENDED) {
                    // When the stream ends, the play button is deselected, the stored current item
                    // of that kind is paused, and the remembered row of that kind is redrawn
                    // before its position is cleared to -1.
                    holder.imageView_homeSoundItem_play.setSelected(false);
                    ((SoundsItem) soundItems.get(position)).setPlaying(false);
                    if (isSound) {
                        playbackPreferences.pauseCurrentPlayingSound();
                        notifyItemChanged(lastSoundPosition);
                        lastSoundPosition = -1;
                    } else {
                        playbackPreferences.pauseCurrentPlayingMusic();
                        notifyItemChanged(lastMusicPosition);
                        lastMusicPosition = -1;
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // A failed stream ends like a finished one: the row stops buffering and playing
                // and is drawn again with its play button.
                ((SoundsItem) soundItems.get(position)).setBuffering(false);
                ((SoundsItem) soundItems.get(position)).setPlaying(false);
                if (isSound) {
                    stopSoundExoPlayer();
                    lastSoundPosition = -1;
                } else {
                    stopMusicExoPlayer();
                    lastMusicPosition = -1;
                }
                notifyItemChanged(position);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {

            }
        };
    }

    /**
     * Shortens counts from 1000 up to 99999999. For example, 1500 gives "1.5K" and 2500000 gives
     * "2.5M", while 999 and anything from 100000000 upward stay plain digits. The one-decimal
     * format follows the default locale, so the separator may be a comma. Rounding happens after
     * the range test, so 999999 prints as "1000.0K".
     */
    private String formatDownloadCount(int downloadCount) {
        float divideFactor = 1;
        String suffix = "";
        if (downloadCount >= 1000 && downloadCount < 1000000) {
            divideFactor = 1000f;
            suffix = "K";
        } else if (downloadCount >= 1000000 && downloadCount < 100000000) {
            divideFactor = 1000000f;
            suffix = "M";
        }
        String text = divideFactor == 1 ? String.valueOf(downloadCount) : String.format("%.1f", downloadCount / divideFactor);
        text = text.concat(suffix);
        return text;
    }

    /**
     * Sends one event with the item's wallpaper id, its name and the action type; the callers in
     * this class pass "play", "pause", "download" or "delete".
     */
    private void sendPlaybackAnalytics(int position, String type, Context context) {
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
        analyticsTracker.sendAnalysis(((SoundsItem) soundItems.get(position)).getWallpaperId(), ((SoundsItem) soundItems.get(position)).getName(), type);
    }

    /**
     * Starts or stops a downloaded item through MainActivity's MediaPlayerService rather than an
     * ExoSoundPlayer, so the activity must be a MainActivity or the casts throw
     * ClassCastException. The item's playing flag picks the branch, and both play buttons get the
     * inverse of that flag as their selected state before it changes.
     */
    private void togglePlayback(View view, int position, OnlineSoundViewHolder holder, boolean isSound) {
        boolean isSelected = !((SoundsItem) soundItems.get(position)).isPlaying();
        holder.imageView_homeSoundItem_play.setSelected(isSelected);
        holder.imageView_homeSoundItem_playDownloaded.setSelected(isSelected);
        if (!((SoundsItem) soundItems.get(position)).isPlaying()) {
            ((SoundsItem) soundItems.get(position)).setPlaying(true);
            // Starting a sound while a different sound row plays first resets that row: the stored
            // sound is paused, its playing and animated flags are cleared, and its spinner is
            // hidden if it is an OnlineSound with a saved holder. If no streaming sound was
            // stopped and the service reports music playing, the service gets code 200 with 100,
            // the same call the stop branch below uses for sounds. The old row is then redrawn.
            if (isSound) {
                if (lastSoundPosition != -1 && lastSoundPosition != position) {
                    playbackPreferences.pauseCurrentPlayingSound();
                    ((SoundsItem) soundItems.get(lastSoundPosition)).setPlaying(false);
                    ((SoundsItem) soundItems.get(lastSoundPosition)).setAnimated(false);
                    if (lastSoundHolder != null) {
                        if (((SoundsItem) soundItems.get(lastSoundPosition)).getCharacteristics() == SoundsItem.SoundItemCharacteristics.OnlineSound) {
                            ((SoundsItem) soundItems.get(lastSoundPosition)).setBuffering(false);
                            lastSoundHolder.spinKitView_homeSoundItem_buffering.setVisibility(View.GONE);
                        }
                    }
                    if (!stopSoundExoPlayer()) {
                        if (((MainActivity) activity).getMediaPlayerService().isMusicPlayingFromService()) {
                            ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(200, 0, 100, 0, 0, null);
                        }
                    }
                    notifyItemChanged(lastSoundPosition);
                }
                // The new item becomes the stored current sound, its wallpaper URL goes to the
                // service as the melodies image, and the service gets code 400 with the ogg URL,
                // 100, the item's volume and the item. Only lastSoundPosition changes here;
                // lastSoundHolder keeps its earlier value.
                playbackPreferences.saveCurrentPlayingSound(((SoundsItem) soundItems.get(position)).getWallpaperId(), ((SoundsItem) soundItems.get(position)).getCategoryId());
                ((MainActivity) activity).getMediaPlayerService().setMelodiesDrawable(((SoundsItem) soundItems.get(position)).getWallpaperUrl());
                ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(400, ((SoundsItem) soundItems.get(position)).getSoundUrlOgg(), 100, ((SoundsItem) soundItems.get(position)).getSoundVolume(), 0, (SoundsItem) soundItems.get(position));
                lastSoundPosition = position;
            } else {
                // Music repeats the sound steps with the music store methods, an OnlineMusic check
                // for the spinner, setMusicDrawable, and 200 in the third argument wherever sounds
                // pass 100.
                if (lastMusicPosition != -1 && lastMusicPosition != position) {
                    playbackPreferences.pauseCurrentPlayingMusic();
                    ((SoundsItem) soundItems.get(lastMusicPosition)).setPlaying(false);
                    ((SoundsItem) soundItems.get(lastMusicPosition)).setAnimated(false);
                    if (lastMusicHolder != null) {
                        if (((SoundsItem) soundItems.get(lastMusicPosition)).getCharacteristics() == SoundsItem.SoundItemCharacteristics.OnlineMusic) {
                            ((SoundsItem) soundItems.get(lastMusicPosition)).setBuffering(false);
                            lastMusicHolder.spinKitView_homeSoundItem_buffering.setVisibility(View.GONE);
                        }
                    }
                    if (!stopMusicExoPlayer()) {
                        if (((MainActivity) activity).getMediaPlayerService().isMusicPlayingFromService()) {
                            ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(200, 0, 200, 0, 0, null);
                        }
                    }
                    notifyItemChanged(lastMusicPosition);
                }
                playbackPreferences.saveCurrentPlayingMusic(((SoundsItem) soundItems.get(position)).getWallpaperId(), ((SoundsItem) soundItems.get(position)).getCategoryId());
                ((MainActivity) activity).getMediaPlayerService().setMusicDrawable(((SoundsItem) soundItems.get(position)).getWallpaperUrl());
                ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(400, ((SoundsItem) soundItems.get(position)).getSoundUrlOgg(), 200, ((SoundsItem) soundItems.get(position)).getSoundVolume(), 0, (SoundsItem) soundItems.get(position));
                lastMusicPosition = position;
            }
        } else {
            ((SoundsItem) soundItems.get(position)).setPlaying(false);
            holder.imageView_homeSoundItem_play.setSelected(false);
            holder.imageView_homeSoundItem_playDownloaded.setSelected(false);
            // Stopping sends code 200 to the service, with 100 for sounds or 200 for music. It
            // then pauses the stored item of that kind and clears the remembered position, leaving
            // the holder reference as it was.
            if (isSound) {
                ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(200, 0, 100, 0, 0, null);

                playbackPreferences.pauseCurrentPlayingSound();
                lastSoundPosition = -1;
            } else {
                ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(200, 0, 200, 0, 0, null);

                playbackPreferences.pauseCurrentPlayingMusic();
                lastMusicPosition = -1;
            }

            // Only the stop branch notifies these two observers, passing the item's category id
            // and wallpaper id.
            CategoryObservable.getInstance().musicStateChanged(((SoundsItem) soundItems.get(position)).getCategoryId());
            PlayingIdNotifier.getInstance().playingIdStateChanged(((SoundsItem) soundItems.get(position)).getWallpaperId());
        }
    }

    private void onSoundItemPlayed(SoundsItem item, View view) {
    }

    /**
     * For SoundAd rows, tapping the image opens a Play Store details page through an ACTION_VIEW
     * intent. The app id in that page address is the value returned by the item's getSoundUrlOgg.
     */
    private void bindStoreLinkClick(OnlineSoundViewHolder holder, int position) {
        holder.imageView_homeSoundItem_roundedImageView.setOnClickListener(v -> {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + ((SoundsItem) soundItems.get(position)).getSoundUrlOgg());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        });
    }

    /**
     * Binds one playable row. A database row with the same wallpaper id means the item is
     * downloaded: a SoundsItem built from the cursor replaces the list entry, becomes OfflineMusic
     * or OfflineSound by category name, and sets the favourite button. Otherwise the list entry
     * stays and becomes OnlineMusic in the Music category, SoundAd for type "PROMOTION", or
     * OnlineSound.
     */
    private void bindSoundItem(final OnlineSoundViewHolder holder, final int position, SoundsItem soundItem) {
        final SoundsItem item;
        DatabaseProvider databaseProvider = new DatabaseProvider();
        Cursor cursor = databaseProvider.query(DatabaseUris.wallpaperUri,
                ContentValuesHelper.wallpapersSelectionArray,
                String.format("%s=?", WallpaperColumns.wallpaperIdColumn),
                new String[]{((SoundsItem) soundItems.get(position)).getWallpaperId()},
                WallpaperColumns.positionColumn);

        // Both branches close the cursor once they have read it; a null cursor is treated like an
        // empty result.
        if (cursor != null && cursor.getCount() > 0) {
            item = new SoundsItem(cursor);
            soundItems.set(position, item);
            if (category.getName().equals("Music")) {
                item.setCharacteristics(SoundsItem.SoundItemCharacteristics.OfflineMusic);
            } else {
                item.setCharacteristics(SoundsItem.SoundItemCharacteristics.OfflineSound);
            }
            holder.img_item_fav.setSelected(((SoundsItem) soundItems.get(position)).getFav());
            cursor.close();
        } else {
            if (cursor != null) cursor.close();
            item = (SoundsItem) soundItems.get(position);
            if (category.getName().equals("Music")) {
                item.setCharacteristics(SoundsItem.SoundItemCharacteristics.OnlineMusic);
            } else if ("PROMOTION".equals(((SoundsItem) soundItems.get(position)).getType())) {
                item.setCharacteristics(SoundsItem.SoundItemCharacteristics.SoundAd);
            } else {
                item.setCharacteristics(SoundsItem.SoundItemCharacteristics.OnlineSound);
            }
            // An item with no database row that DownloadPathStore still reports as downloaded
            // keeps its online characteristic, but its image and sound URLs are replaced by the
            // stored paths for its wallpaper id.
            if (pathStore.isDownloaded(activity, ((SoundsItem) soundItems.get(position)).getWallpaperId())) {
                String filePath = pathStore.getWallpaperPath(activity, item.getWallpaperId());
                item.setWallpaperUrl(filePath);
                filePath = pathStore.getSoundPath(activity, item.getWallpaperId());
                item.setSoundUrlOgg(filePath);
            }
        }

        // A row whose volume bar was open stays open across rebinds; otherwise the play button is
        // shown and the bar hidden, and the layout step at the end may change either again.
        if (((SoundsItem) soundItems.get(position)).isAnimated()) {
            startVolumeAnimation(holder, position);
        } else {
            resetAnimatedItem(holder, position);
        }

        holder.textView_homeSoundItem_soundName.setText(((SoundsItem) soundItems.get(position)).getName());

        // Volume comes from VolumeStore, keyed by wallpaper id and category id. The item counts as
        // playing only when both ids match the stored current item of its kind, and such a row
        // also becomes lastMusicPosition or lastSoundPosition. That way playing state survives the
        // list being rebuilt. Music rows also mirror the selection on the playDownloaded button.
        if (category.getName().equals("Music")) {
            ((SoundsItem) soundItems.get(position)).setSoundVolume(volumePreferences.getMusicVolume(((SoundsItem) soundItems.get(position)).getWallpaperId(), ((SoundsItem) soundItems.get(position)).getCategoryId()));
            MinimalSoundObject object = playbackPreferences.getCurrentPlayingMusic();
            if (object.getWallpaperId().equals(((SoundsItem) soundItems.get(position)).getWallpaperId())
                    && object.getCategoryId().equals(((SoundsItem) soundItems.get(position)).getCategoryId())) {
                ((SoundsItem) soundItems.get(position)).setPlaying(true);
                holder.imageView_homeSoundItem_play.setSelected(true);
                holder.imageView_homeSoundItem_playDownloaded.setSelected(true);
                lastMusicPosition = position;
            } else {
                ((SoundsItem) soundItems.get(position)).setPlaying(false);
                holder.imageView_homeSoundItem_play.setSelected(false);
                holder.imageView_homeSoundItem_playDownloaded.setSelected(false);
            }
        } else {
            ((SoundsItem) soundItems.get(position)).setSoundVolume(volumePreferences.getSoundVolume(((SoundsItem) soundItems.get(position)).getWallpaperId(), ((SoundsItem) soundItems.get(position)).getCategoryId()));
            MinimalSoundObject object = playbackPreferences.getCurrentPlayingSound();
            if (object.getWallpaperId().equals(((SoundsItem) soundItems.get(position)).getWallpaperId())
                    && object.getCategoryId().equals(((SoundsItem) soundItems.get(position)).getCategoryId())) {
                ((SoundsItem) soundItems.get(position)).setPlaying(true);
                holder.imageView_homeSoundItem_play.setSelected(true);
                lastSoundPosition = position;
            } else {
                ((SoundsItem) soundItems.get(position)).setPlaying(false);
                holder.imageView_homeSoundItem_play.setSelected(false);
            }
        }
        // The two-argument, animated setProgress overload exists only from API 24 (N); older
        // devices set the value without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.seekBar_homeSoundItem_volume.setProgress(((SoundsItem) soundItems.get(position)).getSoundVolume(), true);
        } else {
            holder.seekBar_homeSoundItem_volume.setProgress(((SoundsItem) soundItems.get(position)).getSoundVolume());
        }
        // isOnline is always true here, so every row bound by this method shows its download
        // count. applySoundAdLayout, which runs later in this method, hides the container again
        // for SoundAd rows.
        bindDownloadCount(true, ((SoundsItem) soundItems.get(position)).getNumberOfDownloads(), holder);

        // Both frames carry the row position as their tag.
        holder.frame_item_fav.setTag(position);
        holder.frame_item_del.setTag(position);
        loadWallpaperImage(holder, position);
        // Layout and click binding run last because they read the characteristic chosen above and
        // override visibilities set earlier in this method.
        bindCharacteristicLayout(holder, position);
    }

    /**
     * Switches a row between its play button (state false) and its volume seek bar (state true).
     * The item's animated flag changes at once, so the next bindSoundItem sees it, while the view
     * changes are posted to the seek bar and run later on the UI thread.
     */
    private void setAnimatedState(final OnlineSoundViewHolder holder, final int position, boolean state) {
        if (state) {
            holder.seekBar_homeSoundItem_volume.post(new Runnable() {
                @Override
                public void run() {
                    holder.imageView_homeSoundItem_play.setVisibility(View.GONE);
                    holder.seekBar_homeSoundItem_volume.setVisibility(View.VISIBLE);
                }
            });
            ((SoundsItem) soundItems.get(position)).setAnimated(true);
        } else {
            holder.seekBar_homeSoundItem_volume.post(new Runnable() {
                @Override
                public void run() {
                    holder.seekBar_homeSoundItem_volume.setVisibility(View.GONE);
                    holder.imageView_homeSoundItem_play.setVisibility(View.VISIBLE);
                }
            });
            ((SoundsItem) soundItems.get(position)).setAnimated(false);
        }
    }

    /**
     * Ad rows only hand the item to their holder; the ad load itself starts in onCreateViewHolder.
     */
    private void bindMusicAdItem(final MusicAdViewHolder holder, final int position, SoundsItem soundItem) {
        holder.setItem(soundItem);
    }

    private void bindSoundAdItem(final SoundAdViewHolder holder, final int position, SoundsItem soundItem) {
        holder.setItem(soundItem);
    }

    /**
     * A count of 0 or less shows "0", and larger counts go through formatDownloadCount. The mixed
     * String/int ternary is turned into text by String.valueOf. With isOnline false the whole
     * container is hidden instead.
     */
    private void bindDownloadCount(boolean isOnline, int numberOfDownloads, final OnlineSoundViewHolder holder) {

        if (isOnline) {
            holder.textView_home_downloadCount.setText(String.valueOf(numberOfDownloads > 0 ? formatDownloadCount(numberOfDownloads) : 0));
            holder.constraintLayout_home_downloadContainer.setVisibility(View.VISIBLE);
        } else {
            holder.constraintLayout_home_downloadContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Records a music download once per device. The wallpaper id is set to true in the
     * SharedPreferences named after the app package, the item's local count goes up by one, and a
     * POST with musicId and the device's ANDROID_ID is sent with a null callback.
     * DownloadSuccessListener calls this only while that preference is still false.
     */
    final void registerMusicDownload(final int position) {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putBoolean(((SoundsItem) soundItems.get(position)).getWallpaperId(), true).apply();

        ((SoundsItem) soundItems.get(position)).incrementDownload();

        Map<String, String> map = new HashMap<>();
        map.put("musicId", ((SoundsItem) soundItems.get(position)).getWallpaperId());
        map.put("deviceId", Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        ApiRequest poster = new ApiRequest(activity);
        poster.sendPostRequestWithParam("https://api.example/admin/music/incrementMusicDownloads",
                map, null);
    }

    /**
     * Starts or stops a streamed item in the static ExoSoundPlayer of its kind. The category
     * observer is told first, whichever branch follows.
     */
    private void handlePlayClick(final View view, final int position, final OnlineSoundViewHolder holder, boolean isSound) {

        CategoryObservable.getInstance().musicStateChanged(((SoundsItem) soundItems.get(position)).getCategoryId());
        if (!((SoundsItem) soundItems.get(position)).isPlaying()) {
            ((SoundsItem) soundItems.get(position)).setPlaying(true);
            if (isSound) {
                // A different row of the same kind that was playing is reset first. Its spinner is
                // hidden whenever its holder is known, whatever its characteristic. When no
                // streaming player of that kind was running, the service's player of that kind is
                // checked and, if it is playing, sent code 200.
                if (lastSoundPosition != -1 && lastSoundPosition != position) {
                    playbackPreferences.pauseCurrentPlayingSound();
                    ((SoundsItem) soundItems.get(lastSoundPosition)).setPlaying(false);
                    ((SoundsItem) soundItems.get(lastSoundPosition)).setAnimated(false);
                    if (lastSoundHolder != null) {
                        ((SoundsItem) soundItems.get(lastSoundPosition)).setBuffering(false);
                        lastSoundHolder.spinKitView_homeSoundItem_buffering.setVisibility(View.GONE);
                    }
                    if (!stopSoundExoPlayer()) {
                        if (MediaPlayerService.melodiesPlayer.isPlaying()) {
                            ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(200, 0, 100, 0, 0, null);
                        }
                    }
                    notifyItemChanged(lastSoundPosition);
                }

                // Whenever the service's melodies player is playing, it gets code 300 with 100
                // before the stream starts. startPlayer then sets up the player with this row's
                // listener before play is called, and holder and position are saved so the next
                // start can reset this row.
                if (MediaPlayerService.melodiesPlayer.isPlaying()) {
                    ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(300, 0, 100, 0, 0, null);

                }
                startPlayer(view, holder, position, true);
                soundPlayer.play();
                saveLastPlayingSound(position, holder);
            } else {
                // The music branch repeats these steps with MediaPlayerService.musicPlayer, the
                // static musicPlayer, the music store methods and 200 in the third argument.
                if (lastMusicPosition != -1 && lastMusicPosition != position) {
                    playbackPreferences.pauseCurrentPlayingMusic();
                    ((SoundsItem) soundItems.get(lastMusicPosition)).setPlaying(false);
                    ((SoundsItem) soundItems.get(lastMusicPosition)).setAnimated(false);
                    if (lastMusicHolder != null) {
                        ((SoundsItem) soundItems.get(lastMusicPosition)).setBuffering(false);
                        lastMusicHolder.spinKitView_homeSoundItem_buffering.setVisibility(View.GONE);
                    }
                    if (!stopMusicExoPlayer()) {
                        if (MediaPlayerService.musicPlayer.isPlaying()) {
                            ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(200, 0, 200, 0, 0, null);
                        }
                    }
                    notifyItemChanged(lastMusicPosition);
                }

                if (MediaPlayerService.musicPlayer.isPlaying()) {
                    ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(300, 0, 200, 0, 0, null);

                }
                startPlayer(view, holder, position, false);
                musicPlayer.play();
                saveLastPlayingMusic(position, holder);
            }
        } else {
            ((SoundsItem) soundItems.get(position)).setPlaying(false);
            // The "pause" analytics event is sent before the player stops.
            sendPlaybackAnalytics(position, "pause", holder.itemView.getContext());
            holder.imageView_homeSoundItem_play.setSelected(false);
            // Only the player of this row's kind stops, so a sound streaming beside paused music
            // keeps playing.
            if (isSound) {
                stopSoundExoPlayer();
                playbackPreferences.pauseCurrentPlayingSound();
                clearLastPlayingSound();
            } else {
                stopMusicExoPlayer();
                playbackPreferences.pauseCurrentPlayingMusic();
                clearLastPlayingMusic();
            }
        }
    }

    /**
     * Wraps the item's category id, wallpaper id, ogg URL and the sound flag in a
     * MinimalSoundObject. That object goes to the static player of that kind together with a new
     * listener bound to this row, so each start carries its own row's callbacks.
     */
    private void startPlayer(final View view, final OnlineSoundViewHolder holder, final int position, boolean isSound) {
        MinimalSoundObject object = new MinimalSoundObject(((SoundsItem) soundItems.get(position)).getCategoryId(),
                ((SoundsItem) soundItems.get(position)).getWallpaperId(),
                ((SoundsItem) soundItems.get(position)).getSoundUrlOgg(),
                isSound);
        if (isSound) {
            soundPlayer.initMediaPlayer(activity, object,
                    createPlayerListener(view, holder, position, true));
        } else {
            musicPlayer.initMediaPlayer(activity, object,
                    createPlayerListener(view, holder, position, false));
        }
    }

    /**
     * Sets the favourite, delete and download handlers that all four playable characteristics
     * share.
     */
    private void bindDownloadClicks(final OnlineSoundViewHolder holder, final int position) {
        holder.frame_item_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast text is chosen from the state before the toggle, so a selected heart
                // means removal. The new state is written to the item and then passed to
                // DatabaseProvider.update for the row with this wallpaper id.
                String msg = holder.img_item_fav.isSelected() ? activity.getResources().getString(R.string.removed_from_favorites) : activity.getResources().getString(R.string.added_to_favorites);
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                holder.img_item_fav.setSelected(!holder.img_item_fav.isSelected());
                ((SoundsItem) soundItems.get(position)).setFav(holder.img_item_fav.isSelected());

                DatabaseProvider databaseProvider = new DatabaseProvider();
                databaseProvider.update(DatabaseUris.wallpaperUri,
                        ContentValuesHelper.getValuesFromSoundItem(activity, (SoundsItem) soundItems.get(position)),
                        String.format("%s=?", WallpaperColumns.wallpaperIdColumn),
                        new String[]{((SoundsItem) soundItems.get(position)).getWallpaperId()});
            }
        });

        holder.frame_item_del.setOnClickListener(new DeleteClickListener(this, position, holder));

        holder.imageView_homeSoundItem_download.setOnClickListener(new DownloadClickListener(this, position, holder));
    }

    /**
     * Shows the seek bar at the item's volume in place of the play button and moves the volume
     * icon 30 pixels left at once. The translation has zero duration, and fillAfter keeps its end
     * offset, so the icon stays shifted after the animation finishes.
     */
    private void startVolumeAnimation(final OnlineSoundViewHolder holder, int position) {
        holder.imageView_homeSoundItem_play.setVisibility(View.GONE);
        holder.seekBar_homeSoundItem_volume.setVisibility(View.VISIBLE);
        holder.seekBar_homeSoundItem_volume.setProgress(((SoundsItem) soundItems.get(position)).getSoundVolume());
        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new TranslateAnimation(0f, -30f, 0f, 0f);
        animation.setDuration(0);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        animationSet.addAnimation(animation);
        holder.imageView_homeSoundItem_volume.startAnimation(animationSet);
    }

    /**
     * The same once-per-device record as registerMusicDownload, used for sound rows and posting
     * wallpaperId instead of musicId. Both write the same preference key, the wallpaper id, so an
     * item reported through one is not reported through the other.
     */
    final void registerWallpaperDownload(final int position) {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putBoolean(((SoundsItem) soundItems.get(position)).getWallpaperId(), true).apply();
        ((SoundsItem) soundItems.get(position)).incrementDownload();
        Map<String, String> map = new HashMap<>();
        map.put("wallpaperId", ((SoundsItem) soundItems.get(position)).getWallpaperId());
        map.put("deviceId", Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        ApiRequest poster = new ApiRequest(activity);
        poster.sendPostRequestWithParam("https://api.example/admin/wallpaper/incrementWallpapersDownloads",
                map, null);
    }

    /**
     * Music rows: playDownloaded toggles a downloaded item through the service, image and
     * volume-icon taps do nothing, and the play button goes to PlayClickListener.
     */
    private void bindMusicClicks(final OnlineSoundViewHolder holder, final int position) {
        holder.imageView_homeSoundItem_playDownloaded.setOnClickListener(new PlayDownloadedClickListener(this, position, holder));

        holder.imageView_homeSoundItem_roundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.imageView_homeSoundItem_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((SoundsItem) soundItems.get(position)).characteristics == SoundsItem.SoundItemCharacteristics.OfflineMusic) {

                }
            }
        });

        holder.seekBar_homeSoundItem_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only a user drag on an OfflineMusic row that is the current music row has an
                // effect: the volume is stored for its ids and sent to the service with code 600
                // and 200. Drags on other music rows move the bar but store nothing, so the next
                // bind puts the saved volume back.
                if (((SoundsItem) soundItems.get(position)).characteristics == SoundsItem.SoundItemCharacteristics.OfflineMusic) {
                    if (b) {
                        if (position == lastMusicPosition) {
                            ((SoundsItem) soundItems.get(position)).setSoundVolume(i);
                            volumePreferences.saveMusicVolume(((SoundsItem) soundItems.get(position)).getWallpaperId(),
                                    ((SoundsItem) soundItems.get(position)).getCategoryId(), i);
                            ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(600, "", 200, ((SoundsItem) soundItems.get(position)).getSoundVolume(), 0, (SoundsItem) soundItems.get(position));
                        }
                    }
                }
            }

            // The start and end of a drag are broadcast as "touchUpdate", with type false at the
            // start and true at the end; the sound bar below does the same.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Intent intent = new Intent();
                intent.setAction("touchUpdate");
                intent.putExtra("type", false);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intent intent = new Intent("touchUpdate");
                intent.putExtra("type", true);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            }
        });
        holder.imageView_homeSoundItem_play.setOnClickListener(new PlayClickListener(this, position, holder));
    }

    /**
     * Sound rows: the volume icon opens and closes the seek bar, the bar sets the volume, the
     * image opens the details screen, and the play button streams or toggles service playback.
     */
    private void bindSoundClicks(final OnlineSoundViewHolder holder, final int position) {

        holder.imageView_homeSoundItem_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only OfflineSound rows react. After this row is toggled, a different row whose
                // bar was opened earlier is closed, so opening a bar closes the one opened before,
                // and this row becomes the one remembered.
                if (((SoundsItem) soundItems.get(position)).characteristics == SoundsItem.SoundItemCharacteristics.OfflineSound) {
                    if (!((SoundsItem) soundItems.get(position)).isAnimated()) {
                        setAnimatedState(holder, position, true);
                    } else {
                        setAnimatedState(holder, position, false);
                    }
                    if (pendingVolumePosition != -1 && pendingVolumePosition != position) {
                        setAnimatedState(pendingVolumeHolder, pendingVolumePosition, false);
                    }
                    pendingVolumeHolder = holder;
                    pendingVolumePosition = position;
                }
            }
        });

        holder.seekBar_homeSoundItem_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // A user drag on an OfflineSound row stores the volume for its ids at once. The
                // service gets the new level, code 600 with 100, only when this row is the current
                // sound.
                if (((SoundsItem) soundItems.get(position)).characteristics == SoundsItem.SoundItemCharacteristics.OfflineSound) {
                    if (b) {
                        ((SoundsItem) soundItems.get(position)).setSoundVolume(i);
                        if (((SoundsItem) soundItems.get(position)).getCharacteristics() == SoundsItem.SoundItemCharacteristics.OfflineMusic) {
                            volumePreferences.saveMusicVolume(((SoundsItem) soundItems.get(position)).getWallpaperId(),
                                    ((SoundsItem) soundItems.get(position)).getCategoryId(), i);
                        } else {
                            volumePreferences.saveSoundVolume(((SoundsItem) soundItems.get(position)).getWallpaperId(),
                                    ((SoundsItem) soundItems.get(position)).getCategoryId(), i);
                        }
                        if (position == lastSoundPosition) {
                            ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(600, "", 100, ((SoundsItem) soundItems.get(position)).getSoundVolume(), 0, (SoundsItem) soundItems.get(position));
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Intent intent = new Intent();
                intent.setAction("touchUpdate");
                intent.putExtra("type", false);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intent intent = new Intent("touchUpdate");
                intent.putExtra("type", true);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            }
        });

        holder.imageView_homeSoundItem_roundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens DetailsMelodiesActivity for a downloaded sound, with the item serialized
                // by Gson under "soundObject". Starting it through the fragment with request code
                // 3 delivers the result to the fragment rather than the activity.
                if (((SoundsItem) soundItems.get(position)).characteristics == SoundsItem.SoundItemCharacteristics.OfflineSound) {

                    Gson gson = new Gson();
                    fragment.startActivityForResult(
                            new Intent(activity, DetailsMelodiesActivity.class)
                                    .putExtra("soundObject", gson.toJson(soundItems.get(position))), 3);
                }
            }
        });

        holder.imageView_homeSoundItem_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a refresh is running, play is refused. An OnlineSound with a URL streams
                // through handlePlayClick once FileDownloader reports a connection, and an
                // OfflineSound with a URL toggles service playback. A null URL shows a toast, and
                // any other characteristic with a URL does nothing.
                if (swipeLocked) {
                    Toast.makeText(activity, "Refreshing, Wait before you play.",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (((SoundsItem) soundItems.get(position)).characteristics == SoundsItem.SoundItemCharacteristics.OnlineSound &&
                        ((SoundsItem) soundItems.get(position)).getSoundUrlOgg() != null) {
                    if (new FileDownloader(activity).isInternetAvailable()) {
                        handlePlayClick(v, position, holder, true);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_connection),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (((SoundsItem) soundItems.get(position)).getSoundUrlOgg() != null) {
                    if (((SoundsItem) soundItems.get(position)).characteristics ==
                            SoundsItem.SoundItemCharacteristics.OfflineSound) {
                        togglePlayback(v, position, holder, true);
                    }
                } else {
                    Toast.makeText(activity, "Unable to play sound, Please try again later...",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each playable characteristic gets its layout, the download handlers and either the sound or
     * the music handlers. SoundAd rows get only the ad layout and the store link, and MusicAd
     * matches no case, so it is left as it is.
     */
    private void bindCharacteristicLayout(OnlineSoundViewHolder holder, int position) {
        switch (((SoundsItem) soundItems.get(position)).characteristics) {
            case OfflineSound:
                applyOfflineSoundLayout(holder, position);
                bindDownloadClicks(holder, position);
                bindSoundClicks(holder, position);
                break;
            case OnlineSound:
                applyOnlineSoundLayout(holder, position);
                bindDownloadClicks(holder, position);
                bindSoundClicks(holder, position);
                break;
            case OfflineMusic:
                applyOfflineMusicLayout(holder, position);
                bindDownloadClicks(holder, position);
                bindMusicClicks(holder, position);
                break;
            case OnlineMusic:
                applyOnlineMusicLayout(holder, position);
                bindDownloadClicks(holder, position);
                bindMusicClicks(holder, position);
                break;
            case SoundAd:
                applySoundAdLayout(holder, position);
                bindStoreLinkClick(holder, position);
                break;
        }
    }

    /**
     * Downloaded music keeps its seek bar visible and takes taps on the playDownloaded button. The
     * play button stays INVISIBLE but clickable, and the download, accent, progress and price
     * views are hidden.
     */
    private void applyOfflineMusicLayout(OnlineSoundViewHolder holder, int position) {
        holder.container_fav_del.setVisibility(View.VISIBLE);
        holder.imageView_homeSoundItem_play.setVisibility(View.INVISIBLE);
        holder.imageView_homeSoundItem_play.setClickable(true);
        holder.imageView_homeSoundItem_playDownloaded.setVisibility(View.VISIBLE);
        holder.imageView_homeSoundItem_playDownloaded.setClickable(true);
        holder.imageView_homeSoundItem_volume.setVisibility(View.GONE);
        holder.seekBar_homeSoundItem_volume.setVisibility(View.VISIBLE);
        holder.imageView_homeSoundItem_download.setVisibility(View.GONE);
        holder.frameLayout_homeSoundItem_accent.setVisibility(View.GONE);
        holder.circularProgressIndicator_homeSoundItem_downloadProgress.setVisibility(View.GONE);
        holder.textView_homeSoundItem_soundPrice.setVisibility(View.GONE);
    }

    /**
     * Only the extra views are set here; the play button and seek bar keep what
     * startVolumeAnimation or resetAnimatedItem chose earlier in bindSoundItem.
     */
    private void applyOfflineSoundLayout(OnlineSoundViewHolder holder, int position) {
        holder.container_fav_del.setVisibility(View.VISIBLE);
        holder.imageView_homeSoundItem_volume.setVisibility(View.VISIBLE);
        holder.imageView_homeSoundItem_download.setVisibility(View.GONE);
        holder.frameLayout_homeSoundItem_accent.setVisibility(View.GONE);
        holder.circularProgressIndicator_homeSoundItem_downloadProgress.setVisibility(View.GONE);
        holder.textView_homeSoundItem_soundPrice.setVisibility(View.GONE);
    }

    /**
     * A downloadingPercentage other than -1 means a download is under way, so the ring is restored
     * on the same 0 to 1000 scale DownloadProgressListener uses; 400 draws 40 percent. While
     * buffering, the play button is INVISIBLE and unclickable, matching what onLoadingChanged does
     * for rows that are not OnlineSound.
     */
    private void applyOnlineMusicLayout(OnlineSoundViewHolder holder, int position) {
        holder.container_fav_del.setVisibility(View.GONE);
        holder.imageView_homeSoundItem_playDownloaded.setVisibility(View.INVISIBLE);
        holder.imageView_homeSoundItem_playDownloaded.setClickable(false);
        holder.imageView_homeSoundItem_volume.setVisibility(View.GONE);
        int downloadProgress = ((SoundsItem) soundItems.get(position)).getDownloadingPercentage();
        if (downloadProgress != -1) {
            holder.circularProgressIndicator_homeSoundItem_downloadProgress.setMaxProgress(1000.0);
            holder.circularProgressIndicator_homeSoundItem_downloadProgress.setCurrentProgress(downloadProgress);
        }

        if (((SoundsItem) soundItems.get(position)).isBuffering()) {
            holder.spinKitView_homeSoundItem_buffering.setVisibility(View.VISIBLE);
            holder.imageView_homeSoundItem_play.setVisibility(View.INVISIBLE);
            holder.imageView_homeSoundItem_play.setClickable(false);
        } else {
            holder.spinKitView_homeSoundItem_buffering.setVisibility(View.GONE);
            holder.imageView_homeSoundItem_play.setVisibility(View.VISIBLE);
            holder.imageView_homeSoundItem_play.setClickable(true);
        }
        holder.seekBar_homeSoundItem_volume.setVisibility(View.GONE);
        holder.frameLayout_homeSoundItem_accent.setVisibility(View.VISIBLE);
        holder.circularProgressIndicator_homeSoundItem_downloadProgress.setVisibility(View.VISIBLE);
        holder.circularProgressIndicator_homeSoundItem_downloadProgress.setDotColor(activity.getResources().getColor(R.color.downloadProgressTransparentColor));
        holder.imageView_homeSoundItem_download.setVisibility(View.VISIBLE);
        // The price label is hidden when AppConfig.hidePrice is set. A price of 0 or less reads
        // "Free"; otherwise the text is "Paid" or "Purchased" depending on
        // AppConstants.SHOW_ADS_NOT_DOWNLOAD.
        holder.textView_homeSoundItem_soundPrice.setVisibility(AppConfig.hidePrice ? View.GONE : View.VISIBLE);
        if (((SoundsItem) soundItems.get(position)).getPrice() <= 0.0F) {
            holder.textView_homeSoundItem_soundPrice.setText("Free");
        } else {
            holder.textView_homeSoundItem_soundPrice.setText(AppConstants.SHOW_ADS_NOT_DOWNLOAD ? "Paid" : "Purchased");
        }
    }

    /**
     * Like the online music layout, except that buffering hides the play button with GONE, as
     * onLoadingChanged does for OnlineSound rows, and the playDownloaded button is left untouched.
     */
    private void applyOnlineSoundLayout(OnlineSoundViewHolder holder, int position) {
        holder.container_fav_del.setVisibility(View.GONE);
        holder.imageView_homeSoundItem_volume.setVisibility(View.GONE);
        int downloadProgress = ((SoundsItem) soundItems.get(position)).getDownloadingPercentage();
        if (downloadProgress != -1) {
            holder.circularProgressIndicator_homeSoundItem_downloadProgress.setMaxProgress(1000.0);
            holder.circularProgressIndicator_homeSoundItem_downloadProgress.setCurrentProgress(downloadProgress);
        }

        if (((SoundsItem) soundItems.get(position)).isBuffering()) {
            holder.spinKitView_homeSoundItem_buffering.setVisibility(View.VISIBLE);
            holder.imageView_homeSoundItem_play.setVisibility(View.GONE);
        } else {
            holder.spinKitView_homeSoundItem_buffering.setVisibility(View.GONE);
            holder.imageView_homeSoundItem_play.setVisibility(View.VISIBLE);
        }

        holder.seekBar_homeSoundItem_volume.setVisibility(View.GONE);
        holder.circularProgressIndicator_homeSoundItem_downloadProgress.setVisibility(View.VISIBLE);
        holder.frameLayout_homeSoundItem_accent.setVisibility(View.VISIBLE);
        holder.circularProgressIndicator_homeSoundItem_downloadProgress.setDotColor(activity.getResources().getColor(R.color.downloadProgressTransparentColor));
        holder.imageView_homeSoundItem_download.setVisibility(View.VISIBLE);
        holder.textView_homeSoundItem_soundPrice.setVisibility(AppConfig.hidePrice ? View.GONE : View.VISIBLE);
        if (((SoundsItem) soundItems.get(position)).getPrice() <= 0.0F) {
            holder.textView_homeSoundItem_soundPrice.setText("Free");
        } else {
            holder.textView_homeSoundItem_soundPrice.setText(AppConstants.SHOW_ADS_NOT_DOWNLOAD ? "Paid" : "Purchased");
        }
    }

    /**
     * Turns the play button into a store icon, whose tap bindStoreLinkClick sets, and hides every
     * download, progress and price element.
     */
    private void applySoundAdLayout(OnlineSoundViewHolder holder, int position) {
        holder.imageView_homeSoundItem_volume.setVisibility(View.GONE);
        holder.container_fav_del.setVisibility(View.GONE);
        holder.imageView_homeSoundItem_play.setVisibility(View.VISIBLE);
        holder.imageView_homeSoundItem_play.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play_store));
        holder.frameLayout_homeSoundItem_accent.setVisibility(View.GONE);
        holder.circularProgressIndicator_homeSoundItem_downloadProgress.setVisibility(View.GONE);
        holder.imageView_homeSoundItem_download.setVisibility(View.GONE);
        holder.constraintLayout_home_downloadContainer.setVisibility(View.GONE);
        holder.textView_homeSoundItem_soundPrice.setVisibility(View.GONE);
    }

    /**
     * Used for rows not marked animated: the play button comes back and the seek bar is hidden.
     */
    private void resetAnimatedItem(OnlineSoundViewHolder holder, int position) {
        holder.imageView_homeSoundItem_volume.invalidate();
        holder.imageView_homeSoundItem_play.setVisibility(View.VISIBLE);
        holder.seekBar_homeSoundItem_volume.setVisibility(View.GONE);
    }

    /**
     * Loads the item's image into the rounded view with Glide; the URL may be remote or a local
     * path. The URL string serves as signature, so the cache key follows the string, and
     * DiskCacheStrategy.DATA keeps the fetched source data on disk. A second request for the same
     * URL acts as thumbnail. waitForLayout makes the target wait for the view's laid-out size.
     * With a null URL no request is made and the overlay colour is not set.
     */
    private void loadWallpaperImage(OnlineSoundViewHolder holder, int position) {
        String image_URL = ((SoundsItem) soundItems.get(position)).getWallpaperUrl();
        if (image_URL != null) {

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.placeholde_black)
                    .signature(new ObjectKey(image_URL));

            RequestBuilder<Drawable> requestBuilder = Glide.with(holder.itemView.getContext())
                    .load(image_URL)
                    .apply(options);

            RequestBuilder<Drawable> thumbnailRequest = Glide
                    .with(holder.itemView.getContext())
                    .load(image_URL)
                    .apply(options);

            thumbnailRequest.thumbnail(0.1f);
            requestBuilder
                    .thumbnail(thumbnailRequest)
                    .into(holder.imageView_homeSoundItem_roundedImageView)
                    .waitForLayout();

            holder.frameLayout_homeSoundItem_accent.setBackgroundColor(ContextCompat.getColor(activity, R.color.overlay_black));
        }
    }

    /**
     * Both clear methods forget the remembered row of their kind; handlePlayClick calls them after
     * stopping a stream.
     */
    public void clearLastPlayingMusic() {
        lastMusicHolder = null;
        lastMusicPosition = -1;
    }

    public void clearLastPlayingSound() {
        lastSoundHolder = null;
        lastSoundPosition = -1;
    }

    /**
     * True while either kind has a remembered row, whether it is streaming or played by the
     * service.
     */
    public boolean getAnySoundPlayed() {
        if (lastMusicPosition != -1 || lastSoundPosition != -1) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return soundItems == null ? 0 : soundItems.size();
    }

    /**
     * Maps the characteristic to a view type, and entries that are not SoundsItem keep
     * AppConstants.AD. The type is read before bindSoundItem can change the characteristic, so a
     * row whose characteristic changes while it is bound keeps its holder until a later notify
     * asks for the type again.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = AppConstants.AD;
        if (soundItems.get(position) instanceof SoundsItem) {
            switch (((SoundsItem) soundItems.get(position)).getCharacteristics()) {
                case OfflineSound:
                    viewType = AppConstants.OFFLINE_SOUND;
                    break;
                case OnlineSound:
                    viewType = AppConstants.ONLINE_SOUND;
                    break;
                case OfflineMusic:
                    viewType = AppConstants.OFFLINE_MUSIC;
                    break;
                case OnlineMusic:
                    viewType = AppConstants.ONLINE_MUSIC;
                    break;
                case MusicAd:
                    viewType = AppConstants.MUSIC_AD;
                    break;
                case SoundAd:
                    viewType = AppConstants.SOUND_AD;
                    break;
            }
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Positions past the end are skipped, and entries that are not SoundsItem are not bound.
        // Ad characteristics cast the holder to the ad holder types, which onCreateViewHolder
        // creates for MUSIC_AD and SOUND_AD.
        if (soundItems.size() <= position) {
            return;
        }
        if (soundItems.get(position) instanceof SoundsItem) {
            SoundsItem item = (SoundsItem) soundItems.get(position);
            if (item.getCharacteristics() == SoundsItem.SoundItemCharacteristics.MusicAd) {
                bindMusicAdItem(((MusicAdViewHolder) holder), position, item);
            } else if (item.getCharacteristics() == SoundsItem.SoundItemCharacteristics.SoundAd) {
                bindSoundAdItem(((SoundAdViewHolder) holder), position, item);
            } else {
                bindSoundItem(((OnlineSoundViewHolder) holder), position, item);
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both music types share the music row layout and OnlineSoundViewHolder. MUSIC_AD and
        // SOUND_AD holders call loadAdmobAd as soon as they are created, while FACEBOOK_NATIVE
        // reuses the native ad layout without that call. Every other type, the sound rows
        // included, gets the sound row layout.
        if (viewType == AppConstants.ONLINE_MUSIC || viewType == AppConstants.OFFLINE_MUSIC) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_home_music, parent, false);
            return new OnlineSoundViewHolder(itemView);
        } else if (viewType == AppConstants.MUSIC_AD) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_home_music_ad, parent, false);
            MusicAdViewHolder musicAdViewHolder = new MusicAdViewHolder(itemView);
            musicAdViewHolder.loadAdmobAd();
            return musicAdViewHolder;
        } else if (viewType == AppConstants.SOUND_AD) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_home_sound_item_native_ad_view, parent, false);
            SoundAdViewHolder soundAdViewHolder = new SoundAdViewHolder(itemView);
            soundAdViewHolder.loadAdmobAd();
            return soundAdViewHolder;
        } else if (viewType == AppConstants.FACEBOOK_NATIVE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_home_sound_item_native_ad_view, parent, false);
            return new SoundAdViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_home_sound_item, parent, false);
            return new OnlineSoundViewHolder(itemView);
        }
    }

    /**
     * handlePlayClick records the streaming row through these two methods, so a later start of the
     * same kind can reset that row's spinner through the saved holder.
     */
    public void saveLastPlayingMusic(int playingPosition, OnlineSoundViewHolder musicViewHolder) {
        lastMusicHolder = musicViewHolder;
        lastMusicPosition = playingPosition;
    }

    public void saveLastPlayingSound(int playingPosition, OnlineSoundViewHolder soundViewHolder) {
        lastSoundHolder = soundViewHolder;
        lastSoundPosition = playingPosition;
    }

    /**
     * Sets swipeLocked to true, which blocks both play handlers until swipeEnd clears it.
     */
    public void setSwipeEnabled() {
        swipeLocked = true;
    }

    /**
     * Stops at most one player. If the sound player is playing, it is stopped and true is returned
     * before music is checked, so music keeps playing in that case. false means neither was
     * playing.
     */
    public boolean stopAllExoPlayer(){
        if(soundPlayer != null && soundPlayer.playing){
            soundPlayer.stop();
            return  true;
        }
        if(musicPlayer != null && musicPlayer.playing){
            musicPlayer.stop();
            return  true;
        }
        return false;
    }

    /**
     * Returns true only when the player was playing and has been stopped; togglePlayback and
     * handlePlayClick treat false as the cue to check the service's player instead.
     * stopSoundExoPlayer below follows the same rule.
     */
    public boolean stopMusicExoPlayer(){
        if(musicPlayer != null && musicPlayer.playing){
            musicPlayer.stop();
            return  true;
        }
        return false;
    }

    public boolean stopSoundExoPlayer(){
        if(soundPlayer != null && soundPlayer.playing){
            soundPlayer.stop();
            return  true;
        }
        return false;
    }

    public void swipeEnd() {
        swipeLocked = false;
    }

    /**
     * The list is replaced and every row is redrawn, so a list of another length is shown whole.
     */
    public void updateExistingAdapter(ArrayList<SoundsItem> items) {
        // lastSoundPosition, lastMusicPosition and the saved holders are kept, so until the next
        // bind resets them they index into the new list.
        soundItems = new ArrayList<>();
        soundItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces the entry and redraws only that row; the position must lie within the list, or
     * ArrayList.set throws IndexOutOfBoundsException.
     */
    public void updateSoundItem(SoundsItem item, int position) {
        soundItems.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Null or empty ids are ignored. Only the first row with a matching wallpaper id is redrawn;
     * entries that are not SoundsItem are skipped, and an unknown id changes nothing.
     */
    public void updateSoundItem(String wallpaperId) {
        if (wallpaperId == null || wallpaperId.isEmpty()) {
            return;
        }
        for (int i = 0; i < soundItems.size(); i++) {
            Object currentItem = soundItems.get(i);
            if (currentItem instanceof SoundsItem) {
                if (((SoundsItem) currentItem).getWallpaperId().equals(wallpaperId)) {
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Holds the adapter, position and holder explicitly. A click is posted to a Handler with zero
     * delay, so togglePlayback for music runs after the current click has been dispatched; new
     * Handler() uses the looper of the thread handling the click.
     */
    private static class PlayDownloadedClickListener implements View.OnClickListener {
        final MarketplaceSoundAdapter adapter;
        final int position;
        final OnlineSoundViewHolder holder;

        PlayDownloadedClickListener(MarketplaceSoundAdapter adapter, int position, OnlineSoundViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            new Handler().postDelayed(new DelayedPlayDownloadedRunnable(this, view), 0);
        }

        private static class DelayedPlayDownloadedRunnable implements Runnable {

            final PlayDownloadedClickListener click;
            final View view;

            DelayedPlayDownloadedRunnable(PlayDownloadedClickListener click, View view) {
                this.click = click;
                this.view = view;
            }

            @Override
            public void run() {
                click.adapter.togglePlayback(view, click.position, click.holder, false);
            }
        }
    }

    /**
     * Downloads an item's image and ogg file. The row turns offline only when the ogg file has
     * arrived.
     */
    private static class DownloadClickListener implements View.OnClickListener {
        final MarketplaceSoundAdapter adapter;
        final int position;
        final OnlineSoundViewHolder holder;

        DownloadClickListener(MarketplaceSoundAdapter adapter, int position, OnlineSoundViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        /**
         * Setting downloadingPercentage to 1 rather than -1 makes the online layouts restore the
         * progress ring if the row is rebound before the first progress report. The download
         * button becomes unclickable, and the delete frame and image become clickable again after
         * a previous delete blocked them.
         */
        private void startDownload(){
            ((SoundsItem) adapter.soundItems.get(position)).setDownloadingPercentage(1);
            holder.imageView_homeSoundItem_download.setClickable(false);
            holder.frame_item_del.setClickable(true);
            holder.imageView_homeSoundItem_roundedImageView.setClickable(true);
            // The success and failure listeners decrement this counter.
            Intent intent = new Intent(adapter.category.getName());
            adapter.downloadingItemCount+=1;
            intent.putExtra("downloadingItemCount",adapter.downloadingItemCount);
            LocalBroadcastManager.getInstance(adapter.activity).sendBroadcast(intent);
            holder.circularProgressIndicator_homeSoundItem_downloadProgress.setDotColor(adapter.activity.getResources().getColor(R.color.downloadProgressColor));
            // Both downloads are stored under the wallpaper id, with "jpg" and "ogg" extensions.
            // The image download's listeners are empty, so only the ogg download reports success,
            // failure and progress for the row.
            adapter.soundFileStore.downloadFile(((SoundsItem) adapter.soundItems.get(position)).getWallpaperUrl(), "wallpaper",
                    ((SoundsItem) adapter.soundItems.get(position)).getWallpaperId(), "jpg",
                    new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        }
                    },
                    new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    },
                    new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        }
                    });
            adapter.soundFileStore.downloadFile(((SoundsItem) adapter.soundItems.get(position)).getSoundUrlOgg(), "audio",
                    ((SoundsItem) adapter.soundItems.get(position)).getWallpaperId(), "ogg",
                    new DownloadSuccessListener(this),
                    new DownloadFailureListener(this),
                    new DownloadProgressListener(this));
        }

        /**
         * With a connection, an item whose price is not 0 needs the in-app status from AppPrefs,
         * or InAppActivity opens instead. A free or unlocked item downloads if it has an ogg URL
         * and otherwise shows a toast. With no connection only a toast is shown.
         */
        @Override
        public void onClick(View view) {
            if (new FileDownloader(adapter.activity).isInternetAvailable()) {
                if (((SoundsItem) adapter.soundItems.get(position)).getPrice() != 0 && !AppPrefs.getInstance(adapter.activity).checkInappStatus()) {
                    adapter.activity.startActivity(new Intent(adapter.activity, InAppActivity.class));
                } else {
                    if (((SoundsItem) adapter.soundItems.get(position)).getSoundUrlOgg() != null) {
                        startDownload();
                    } else {
                        Toast.makeText(adapter.activity, "Unable to download, Please check back later...", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                Toast.makeText(adapter.activity, adapter.activity.getResources().getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs when the ogg file has arrived and moves the row from online to offline, handing any
         * stream of it over to the service.
         */
        private static class DownloadSuccessListener implements OnSuccessListener<FileDownloadTask.TaskSnapshot> {
            final DownloadClickListener click;

            DownloadSuccessListener(DownloadClickListener click) {
                this.click = click;
            }

            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                Toast.makeText(click.adapter.activity, click.adapter.activity.getResources().getString(R.string.added_to_downloads), Toast.LENGTH_SHORT).show();
                click.adapter.sendPlaybackAnalytics(click.position, "download", click.holder.itemView.getContext());
                SoundsItem item = (SoundsItem) click.adapter.soundItems.get(click.position);
                // An online item flips to its offline counterpart here, and the report checks
                // further down rely on the new value.
                if (item.getCharacteristics() == SoundsItem.SoundItemCharacteristics.OnlineMusic) {
                    item.setCharacteristics(SoundsItem.SoundItemCharacteristics.OfflineMusic);
                }
                if (item.getCharacteristics() == SoundsItem.SoundItemCharacteristics.OnlineSound) {
                    item.setCharacteristics(SoundsItem.SoundItemCharacteristics.OfflineSound);
                }
                // The file locations are rebuilt from the same folder names, wallpaper id and
                // extensions the two downloads used.
                File soundFile = click.adapter.soundFileStore.getFile(click.adapter.activity,
                        "audio", item.getWallpaperId(), "ogg");
                File wallpaperFile = click.adapter.soundFileStore.getFile(click.adapter.activity,
                        "wallpaper", item.getWallpaperId(), "jpg");
                MinimalSoundObject sound = new MinimalSoundObject(item.getCategoryId(),
                        item.getWallpaperId(),
                        item.getSoundUrlOgg(),
                        item.getWallpaperUrl());
                // savePath receives the item's URLs as they were before the swap to the local file
                // paths just below.
                click.adapter.pathStore.savePath(click.adapter.activity, sound);
                item.setWallpaperUrl(wallpaperFile.toString());
                item.setSoundUrlOgg(soundFile.toString());

                // The preference keyed by the wallpaper id tells whether this device already
                // reported the item. Only a first download posts, through the wallpaper call for
                // sounds or the music call for music.
                SharedPreferences prefs = click.adapter.activity.getSharedPreferences(click.adapter.activity.getPackageName(), Context.MODE_PRIVATE);
                boolean downloaded = prefs.getBoolean(item.getWallpaperId(), false);
                if (!downloaded) {
                    if (item.getCharacteristics() == SoundsItem.SoundItemCharacteristics.OfflineSound) {
                        click.adapter.registerWallpaperDownload(click.position);
                    }
                }
                if (!downloaded) {
                    if (item.getCharacteristics() == SoundsItem.SoundItemCharacteristics.OfflineMusic) {
                        click.adapter.registerMusicDownload(click.position);
                    }
                }

                // The item is inserted with its local paths and the category, and that database
                // row is what later binds find to treat the item as downloaded.
                DatabaseProvider provider = new DatabaseProvider();
                provider.insert(DatabaseUris.wallpaperUri, ContentValuesHelper.getValuesFromSoundItemAndCategory(click.adapter.activity, item, click.adapter.category));

                // The ring is reset, and a percentage of -1 marks the row as no longer
                // downloading.
                click.holder.frameLayout_homeSoundItem_accent.setVisibility(View.GONE);
                click.holder.circularProgressIndicator_homeSoundItem_downloadProgress.setMaxProgress(1000.0);
                click.holder.circularProgressIndicator_homeSoundItem_downloadProgress.setCurrentProgress(0.0);
                ((SoundsItem) click.adapter.soundItems.get(click.position)).setDownloadingPercentage(-1);
                // If this row is the one being streamed, the stream stops and the service takes
                // over with the local file: code 400 with the local path, 200 for music or 100 for
                // sound, the item's volume and its image.
                if (MarketplaceSoundAdapter.musicPlayer.playing
                        && click.adapter.lastMusicPosition == click.position) {
                    click.adapter.stopMusicExoPlayer();
                    ((MainActivity) click.adapter.activity).getMediaPlayerService().setMusicDrawable(item.getWallpaperUrl());
                    ((MainActivity) click.adapter.activity).getMediaPlayerService().performMediaFunctions(400, item.getSoundUrlOgg(), 200, item.getSoundVolume(), 0, item);
                } else if (MarketplaceSoundAdapter.soundPlayer.playing
                        && click.adapter.lastSoundPosition == click.position) {
                    click.adapter.stopSoundExoPlayer();
                    ((MainActivity) click.adapter.activity).getMediaPlayerService().setMelodiesDrawable(item.getWallpaperUrl());
                    ((MainActivity) click.adapter.activity).getMediaPlayerService().performMediaFunctions(400, item.getSoundUrlOgg(), 100, item.getSoundVolume(), 0, (SoundsItem) click.adapter.soundItems.get(click.position));
                }
                // The counter falls by one for the download counted in startDownload, and the row
                // is rebound so that it takes its offline view type and layout.
                Intent intent = new Intent(click.adapter.category.getName());
                click.adapter.downloadingItemCount-=1;
                intent.putExtra("downloadingItemCount",click.adapter.downloadingItemCount);
                LocalBroadcastManager.getInstance(click.adapter.activity).sendBroadcast(intent);
                click.adapter.notifyItemChanged(click.position);

            }
        }

        private static class DownloadFailureListener implements OnFailureListener {
            final DownloadClickListener click;

            DownloadFailureListener(DownloadClickListener click) {
                this.click = click;
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(click.adapter.activity, "Unable to download, Please check internet connection...", Toast.LENGTH_SHORT).show();
                // Failure undoes what startDownload set, so the row can be downloaded again.
                click.holder.circularProgressIndicator_homeSoundItem_downloadProgress.setCurrentProgress(0.0);
                ((SoundsItem) click.adapter.soundItems.get(click.position)).setDownloadingPercentage(-1);
                // The counter is given back as on success, and the row is redrawn with the online
                // layout.
                Intent intent = new Intent(click.adapter.category.getName());
                click.adapter.downloadingItemCount-=1;
                intent.putExtra("downloadingItemCount",click.adapter.downloadingItemCount);
                LocalBroadcastManager.getInstance(click.adapter.activity).sendBroadcast(intent);
                click.adapter.notifyItemChanged(click.position);
            }

        }

        private static class DownloadProgressListener implements OnProgressListener<FileDownloadTask.TaskSnapshot> {
            final DownloadClickListener click;

            DownloadProgressListener(DownloadClickListener click) {
                this.click = click;
            }

            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot task) {
                // Bytes are scaled to the ring's range of 0 to 1000; 300 of 1200 bytes gives 250,
                // a quarter of the ring. The value is also stored on the item so a rebind restores
                // it. A total of 0 makes the float division give NaN or infinity, which the int
                // cast turns into 0 or Integer.MAX_VALUE.
                float progress = task.getBytesTransferred();
                float fileSize = task.getTotalByteCount();
                float percentage = progress * 1.00f / fileSize * 1000;
                ((SoundsItem) click.adapter.soundItems.get(click.position)).setDownloadingPercentage((int) percentage);
                click.holder.circularProgressIndicator_homeSoundItem_downloadProgress.setStartAngle(270);
                click.holder.circularProgressIndicator_homeSoundItem_downloadProgress.setMaxProgress(1000.0);
                click.holder.circularProgressIndicator_homeSoundItem_downloadProgress.setCurrentProgress((int) percentage);
            }

        }
    }

    /**
     * Removes a downloaded item: stops it if it is playing, closes its volume bar, deletes its
     * database row and files on a background thread, and turns the row back to online.
     */
    private static class DeleteClickListener implements View.OnClickListener {
        final MarketplaceSoundAdapter adapter;
        final int position;
        final OnlineSoundViewHolder holder;

        DeleteClickListener(MarketplaceSoundAdapter adapter, int position, OnlineSoundViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // performClick runs this row's own play handler, which takes its stop branch for a
            // playing item; the service is also told to stop its foreground player.
            if (((SoundsItem) adapter.soundItems.get(position)).isPlaying()) {
                holder.imageView_homeSoundItem_play.performClick();
                ((MainActivity) adapter.activity).getMediaPlayerService().stopMediaPlayerInForeground();
            }
            if (((SoundsItem) adapter.soundItems.get(position)).isAnimated()) {
                adapter.setAnimatedState(holder, position, false);
            }
            // The thread runs at the same time as the UI updates below and binds the row again
            // when it is done. The type flips back to online here, not after the files are removed.
            new DeleteSoundThread(this).start();
            // Re-enables the download button that startDownload disabled, so the online layout's
            // button works again.
            holder.imageView_homeSoundItem_download.setClickable(true);
            if (((SoundsItem) adapter.soundItems.get(position)).getCharacteristics() == SoundsItem.SoundItemCharacteristics.OfflineMusic) {
                ((SoundsItem) adapter.soundItems.get(position)).setCharacteristics(SoundsItem.SoundItemCharacteristics.OnlineMusic);
            }
            if (((SoundsItem) adapter.soundItems.get(position)).getCharacteristics() == SoundsItem.SoundItemCharacteristics.OfflineSound) {
                ((SoundsItem) adapter.soundItems.get(position)).setCharacteristics(SoundsItem.SoundItemCharacteristics.OnlineSound);
            }
            // The analytics event and toast fire without waiting for the thread to finish
            // deleting.
            adapter.sendPlaybackAnalytics(position, "delete", holder.itemView.getContext());
            Toast.makeText(adapter.activity, adapter.activity.getResources().getString(R.string.removed_from_downloads), Toast.LENGTH_SHORT).show();
            adapter.notifyItemChanged(position);
        }

        /**
         * Removes the database row and the files off the UI thread, and hands view and item
         * updates back through runOnUiThread.
         */
        private static class DeleteSoundThread extends Thread {
            final DeleteClickListener listener;

            DeleteSoundThread(DeleteClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // Thread.run only calls a Runnable passed to the constructor, and none is passed
                // here, so this call does nothing.
                super.run();
                listener.adapter.activity.runOnUiThread(() -> {
                    // Delete and image taps are blocked while removal runs; in this class only
                    // startDownload makes them clickable again.
                    listener.holder.frame_item_del.setClickable(false);
                    listener.holder.imageView_homeSoundItem_roundedImageView.setClickable(false);
                });
                DatabaseProvider provider = new DatabaseProvider();
                // The row is deleted by wallpaper id, and both files are deleted at whatever paths
                // the item's URL fields hold at that moment.
                provider.delete(DatabaseUris.wallpaperUri,
                        String.format("%s=?", WallpaperColumns.wallpaperIdColumn),
                        new String[]{((SoundsItem) listener.adapter.soundItems.get(listener.position)).getWallpaperId()});
                listener.adapter.soundFileStore.deleteFile(((SoundsItem) listener.adapter.soundItems.get(listener.position)).getWallpaperUrl());
                listener.adapter.soundFileStore.deleteFile(((SoundsItem) listener.adapter.soundItems.get(listener.position)).getSoundUrlOgg());
                // After deletion, the item's URLs are reloaded from pathStore for this
                // wallpaperId, and the row is bound again now that its database row is gone. Both
                // happen on the main thread, which also binds the items and views.
                listener.adapter.activity.runOnUiThread(() -> {
                    String path = listener.adapter.pathStore.getSoundPath(listener.adapter.activity, ((SoundsItem) listener.adapter.soundItems.get(listener.position)).getWallpaperId());
                    ((SoundsItem) listener.adapter.soundItems.get(listener.position)).setSoundUrlOgg(path);
                    path = listener.adapter.pathStore.getWallpaperPath(listener.adapter.activity, ((SoundsItem) listener.adapter.soundItems.get(listener.position)).getWallpaperId());
                    ((SoundsItem) listener.adapter.soundItems.get(listener.position)).setWallpaperUrl(path);
                    listener.adapter.notifyItemChanged(listener.position);
                });
            }
        }
    }

    /**
     * Play handler for music rows and the counterpart of the sound play handler in
     * bindSoundClicks. Both real actions are posted to a Handler with zero delay.
     */
    private static class PlayClickListener implements View.OnClickListener {
        final MarketplaceSoundAdapter adapter;
        final int position;
        final OnlineSoundViewHolder holder;

        PlayClickListener(MarketplaceSoundAdapter adapter, int position, OnlineSoundViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // While a refresh is running, play is refused. OnlineMusic with a URL needs a
            // connection and streams through handlePlayClick, and OfflineMusic with a URL toggles
            // service playback. A null URL gives a toast, and any other characteristic with a URL
            // does nothing.
            if (adapter.swipeLocked) {
                Toast.makeText(adapter.activity, "Refreshing, Wait before you play.",
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (((SoundsItem) adapter.soundItems.get(position)).characteristics == SoundsItem.SoundItemCharacteristics.OnlineMusic &&
                    ((SoundsItem) adapter.soundItems.get(position)).getSoundUrlOgg() != null) {
                if (new FileDownloader(adapter.activity).isInternetAvailable()) {
                    new Handler().postDelayed(new DelayedOnlinePlayRunnable(this, view), 0);
                } else {
                    Toast.makeText(adapter.activity, adapter.activity.getResources().getString(R.string.no_internet_connection),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (((SoundsItem) adapter.soundItems.get(position)).getSoundUrlOgg() != null) {
                if (((SoundsItem) adapter.soundItems.get(position)).characteristics ==
                        SoundsItem.SoundItemCharacteristics.OfflineMusic) {
                    new Handler().postDelayed(new DelayedOfflinePlayRunnable(this, view), 0);
                }
            } else {
                Toast.makeText(adapter.activity, "Unable to play music, Please try again later...",
                        Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs the posted streaming toggle for music, on the row captured by the click listener.
         */
        private static class DelayedOnlinePlayRunnable implements Runnable {
            final PlayClickListener click;
            final View view;

            DelayedOnlinePlayRunnable(PlayClickListener click, View view) {
                this.click = click;
                this.view = view;
            }

            @Override
            public void run() {
                click.adapter.handlePlayClick(view, click.position, click.holder, false);
            }
        }

        /**
         * Runs the posted service playback toggle for music, on the row captured by the click
         * listener.
         */
        private static class DelayedOfflinePlayRunnable implements Runnable {
            final PlayClickListener click;
            final View view;

            DelayedOfflinePlayRunnable(PlayClickListener click, View view) {
                this.click = click;
                this.view = view;
            }

            @Override
            public void run() {
                click.adapter.togglePlayback(view, click.position, click.holder, false);
            }
        }
    }
}
