/*
 * Lists downloaded sounds or music from a cursor, building a fresh SoundsItem from the row on each
 * bind and wiring play, volume, favourite and delete controls to it. onBindViewHolder sets the
 * item's kind from the category name ("Music" or other), restores its stored volume, marks it
 * playing when PlaybackStateStore's current entry matches its wallpaper and category ids, then
 * attaches listeners holding that item and position. Playback runs through playItem to the
 * MainActivity media service, passing 100 for sounds and 200 for music. The adapter keeps one
 * last-playing sound, one last-playing music item and the row whose slider was last toggled.
 */
package com.selmevel.relaxingnaturesounds.ui.downloads.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.sound.core.analytics.AnalyticsTracker;
import app.observer.CategoryObservable;
import app.observer.PlayingIdNotifier;
import app.util.AppConstants;
import app.util.ContentValuesHelper;
import app.util.FileDownloader;
import app.util.PlaybackStateStore;
import lib.sound.core.utils.VolumeStore;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseRecyclerAdapter;
import com.selmevel.relaxingnaturesounds.database.DatabaseProvider;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.MinimalSoundObject;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.DetailsMelodiesActivity;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

public class OfflineRecyclerViewAdapter extends BaseRecyclerAdapter {

    /**
     * Cast to MainActivity wherever the media service is needed here and in DeleteThread, so the
     * adapter must be given a MainActivity as its context.
     */
    Context context;
    /**
     * Used only to start DetailsMelodiesActivity for a result.
     */
    FragmentActivity activity;

    /**
     * Source of every row; getItemCount treats null as an empty list, and getSoundItem and
     * updateSoundItem move its position.
     */
    Cursor cursor;

    /**
     * The sound item last started or found playing, and its row position; -1 means none is held.
     */
    SoundsItem lastPlayingSound;
    int lastPlayingSoundPosition = -1;

    /**
     * Same pair for music, kept apart so a sound and a music item can be tracked at once.
     */
    SoundsItem lastPlayingMusic;
    int lastPlayingMusicPosition = -1;

    /**
     * The row whose volume slider was last toggled, so a tap on another row's volume icon can
     * close it.
     */
    SoundsItem clickedItem;
    int clickedPosition = -1;
    MyViewHolder clickedHolder = null;

    /**
     * Its name picks the layout, the item kind, the stop channel, whether the details screen opens
     * and whether the accent overlay is drawn.
     */
    Category category;

    PlaybackStateStore playbackState;
    VolumeStore volumeStore;
    /**
     * Also used by DeleteThread to remove a deleted item's wallpaper and ogg files.
     */
    FileDownloader fileHelper;

    public OfflineRecyclerViewAdapter(Context context, Cursor cursor, FragmentActivity activity, Category category) {
        this.context = context;
        this.cursor = cursor;
        this.activity = activity;
        this.category = category;
        playbackState = PlaybackStateStore.getInstance(context);
        volumeStore = VolumeStore.getInstance(context);
        fileHelper = new FileDownloader(context);
    }

    /**
     * For a sound, a different previous sound is paused, unmarked and redrawn, the item becomes
     * the stored current sound, its wallpaper is sent to the service and performMediaFunctions is
     * called with 400 and channel 100; music takes the same steps with channel 200.
     */
    private void playItem(int position, SoundsItem item, MyViewHolder holder, boolean isSound) {
        if (isSound) {
            // Ids are compared instead of references because each bind builds a new SoundsItem for
            // the same row; a second start of the current item skips the pause.
            if (lastPlayingSound != null && !lastPlayingSound.getWallpaperId().equals(item.getWallpaperId())) {
                playbackState.pauseCurrentPlayingSound();
                lastPlayingSound.setPlaying(false);
                lastPlayingSound.setAnimated(false);
                // The rebind runs in a later layout pass, after saveCurrentPlayingSound below has
                // stored the new id, so the old row binds as not playing.
                notifyItemChanged(lastPlayingSoundPosition);
            }
            // This stored pair is what onBindViewHolder compares against to restore the playing
            // state after a rebind.
            playbackState.saveCurrentPlayingSound(item.getWallpaperId(), item.getCategoryId());
            ((MainActivity) context).getMediaPlayerService().setMelodiesDrawable(item.getWallpaperUrl());
            // Downloaded items play from their ogg path; others play from getSoundRaw.
            if (item.isDownloadedContent())
                ((MainActivity) context).getMediaPlayerService().performMediaFunctions(400, item.getSoundUrlOgg(), 100,
                        item.getSoundVolume(), 0, item);
            else
                ((MainActivity) context).getMediaPlayerService().performMediaFunctions(400, item.getSoundRaw(), 100,
                        item.getSoundVolume(), 0, item);
            // Besides the item and position, this also points clickedHolder at this row's holder.
            saveLastPlayingSound(position, item, holder);
        } else {

            // Same steps as the sound branch, but against the music slot of PlaybackStateStore.
            if (lastPlayingMusic != null && !lastPlayingMusic.getWallpaperId().equals(item.getWallpaperId())) {
                playbackState.pauseCurrentPlayingMusic();
                lastPlayingMusic.setPlaying(false);
                lastPlayingMusic.setAnimated(false);
                notifyItemChanged(lastPlayingMusicPosition);
            }
            playbackState.saveCurrentPlayingMusic(item.getWallpaperId(), item.getCategoryId());
            ((MainActivity) context).getMediaPlayerService().setMusicDrawable(item.getWallpaperUrl());
            if (item.isDownloadedContent())
                ((MainActivity) context).getMediaPlayerService().performMediaFunctions(400, item.getSoundUrlOgg(), 200,
                        item.getSoundVolume(), 0, item);
            else
                ((MainActivity) context).getMediaPlayerService().performMediaFunctions(400, item.getSoundRaw(), 200,
                        item.getSoundVolume(), 0, item);
            // Unlike the sound branch, this leaves clickedHolder unchanged.
            saveLastPlayingMusic(position, item, holder);
        }
    }

    /**
     * Reads the row twice through getSoundItem, each time moving the cursor and building a new
     * SoundsItem, and sends its wallpaper id and name with the button name.
     */
    void sendItemAnalysis(int position, String buttonName, Context context) {
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(context);
        analyticsTracker.sendAnalysis(getSoundItem(position).getWallpaperId(), getSoundItem(position).getName(), buttonName);
    }

    /**
     * Runs on every bind and replaces the row's listeners, so each listener acts on the item and
     * position of the latest bind.
     */
    private void bindItemListeners(final RecyclerView.ViewHolder viewHolder,
                                   final SoundsItem soundItem, final int position) {
        final MyViewHolder holder = (MyViewHolder) viewHolder;
        // Toggles this row's slider, closes the previously toggled row if it shows another
        // wallpaper, then remembers this row; tapping A then B leaves B open and A closed.
        holder.imageView_homeSoundItem_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("OfflineSounds", "onClick: volume");
                if (!soundItem.isAnimated())
                    setItemAnimating((MyViewHolder) viewHolder, position, true, soundItem);
                else
                    setItemAnimating((MyViewHolder) viewHolder, position, false, soundItem);

                Log.d("OfflineSounds", "onClick: soundItem Animated " + soundItem.isAnimated());
                // Matching by wallpaper id keeps a second tap on the same row from closing the
                // slider it just toggled.
                if (clickedItem != null && !clickedItem.getWallpaperId().equals(soundItem.getWallpaperId())) {
                    setItemAnimating(clickedHolder, clickedPosition, false, clickedItem);
                }

                clickedItem = soundItem;
                clickedPosition = position;
                clickedHolder = (MyViewHolder) viewHolder;
            }
        });

        // Only drags by the user change the item and stored volume; setProgress in
        // onBindViewHolder passes fromUser false.
        holder.seekBar_homeSoundItem_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    soundItem.setSoundVolume(progress);
                    // Music rows are marked OfflineMusic in onBindViewHolder, so they save under
                    // the music key and all other rows under the sound key.
                    if (soundItem.getCharacteristics() == SoundsItem.SoundItemCharacteristics.OfflineMusic)
                        volumeStore.saveMusicVolume(soundItem.getWallpaperId(), soundItem.getCategoryId(), progress);
                    else
                        volumeStore.saveSoundVolume(soundItem.getWallpaperId(), soundItem.getCategoryId(), progress);

                    // If this row is the live sound or music item, performMediaFunctions with 600
                    // pushes the new volume to channel 100 or 200.
                    if (lastPlayingSound != null &&
                            lastPlayingSound.getWallpaperId().equals(soundItem.getWallpaperId())) {
                        ((MainActivity) context).getMediaPlayerService().performMediaFunctions(600, "", 100,
                                soundItem.getSoundVolume(), 0, soundItem);
                    }

                    if (lastPlayingMusic != null &&
                            lastPlayingMusic.getWallpaperId().equals(soundItem.getWallpaperId())) {
                        ((MainActivity) context).getMediaPlayerService().performMediaFunctions(600, "", 200,
                                soundItem.getSoundVolume(), 0, soundItem);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Announces the start of a drag as a local "touchUpdate" broadcast with type
                // false; the stop handler sends type true.
                Intent i = new Intent();
                i.setAction("touchUpdate");
                i.putExtra("type", false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intent i = new Intent("touchUpdate");
                i.putExtra("type", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        });

        // Logs the tap as "download" and forwards to the play button, so both buttons share one
        // toggle.
        holder.imageView_homeSoundItem_playDownloaded.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendItemAnalysis(position, "download", viewHolder.itemView.getContext());
                ((MyViewHolder) viewHolder).imageView_homeSoundItem_play.performClick();
            }
        });

        holder.imageView_homeSoundItem_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state is set to the new playing state before the flag
                // flips.
                v.setSelected(!soundItem.isPlaying());
                if (!soundItem.isPlaying()) {
                    soundItem.setPlaying(true);
                    // Only OfflineSound items go to the sound channel; any other kind plays as
                    // music.
                    if (soundItem.getCharacteristics() == SoundsItem.SoundItemCharacteristics.OfflineSound)
                        playItem(position, soundItem, (MyViewHolder) viewHolder, true);
                    else
                        playItem(position, soundItem, (MyViewHolder) viewHolder, false);
                } else {
                    // Stopping picks the channel by category name, not by item kind, then pauses
                    // the stored entry and forgets the last-playing item.
                    soundItem.setPlaying(false);

                    ((MyViewHolder) viewHolder).imageView_homeSoundItem_play.setSelected(false);
                    ((MyViewHolder) viewHolder).imageView_homeSoundItem_playDownloaded.setSelected(false);
                    if(category.getName().equals("Music")){
                        ((MainActivity) context).getMediaPlayerService().performMediaFunctions(200, 0, 200, 0, 0, null);
                        playbackState.pauseCurrentPlayingMusic();
                        clearLastPlayingMusic();
                    }else {
                        ((MainActivity) context).getMediaPlayerService().performMediaFunctions(200, 0, 100, 0, 0, null);
                        playbackState.pauseCurrentPlayingSound();
                        clearLastPlayingSound();
                    }

                    // Only the stop branch notifies these observers, passing the category id and
                    // wallpaper id.
                    CategoryObservable.getInstance().musicStateChanged(soundItem.getCategoryId());
                    PlayingIdNotifier.getInstance().playingIdStateChanged(soundItem.getWallpaperId());
                }
            }
        });

        holder.imageView_homeSoundItem_roundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Music rows do not open the details screen; others pass the item as JSON under
                // "soundObject" with request code 2.
                if (!category.getName().equals("Music")) {
                    Gson gson = new Gson();
                    activity.startActivityForResult(new Intent(context, DetailsMelodiesActivity.class)
                            .putExtra("soundObject", gson.toJson(soundItem)), 2);
                }
            }
        });

        holder.frame_item_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyViewHolder) viewHolder).frame_item_fav.setClickable(false);
                // The message comes from the state before the flip below: selected means it was a
                // favourite and is now being removed.
                Toast.makeText(context, ((MyViewHolder) viewHolder).img_item_fav.isSelected() ? context.getResources().getString(R.string.removed_from_favorites) : context.getResources().getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                ((MyViewHolder) viewHolder).img_item_fav.setSelected(!((MyViewHolder) viewHolder).img_item_fav.isSelected());
                // The new state is copied into the item so the whole item can be written back
                // below.
                soundItem.setFav(((MyViewHolder) viewHolder).img_item_fav.isSelected());

                // The row is matched by wallpaper id, the same selection DeleteThread uses to
                // delete it.
                DatabaseProvider databaseProvider = new DatabaseProvider();
                databaseProvider.update(DatabaseUris.wallpaperUri, ContentValuesHelper.getValuesFromSoundItem(context, soundItem),
                        String.format("%s=?", WallpaperColumns.wallpaperIdColumn), new String[]{soundItem.getWallpaperId()});


            }
        });

        // The delete listener receives this bind's holder, item and position.
        holder.frame_item_del.setOnClickListener(new DeleteClickListener(this, viewHolder, soundItem, position));
    }

    /**
     * Unlike setItemAnimating, these view changes happen at once rather than on the seek bar's
     * queue.
     */
    private void resetVolumeAnimation(MyViewHolder holder, int position, SoundsItem item) {
        holder.imageView_homeSoundItem_volume.invalidate();
        holder.imageView_homeSoundItem_play.setVisibility(View.VISIBLE);
        holder.seekBar_homeSoundItem_volume.setVisibility(View.GONE);
        item.setAnimated(false);
    }

    /**
     * The item's flag changes at once, while the visibility swap is posted to the seek bar and
     * runs later on the main thread; true shows the slider and hides play.
     */
    void setItemAnimating(MyViewHolder holder, int position, boolean doAnimate, SoundsItem item) {
        if (doAnimate) {
            holder.seekBar_homeSoundItem_volume.post(new Runnable() {
                @Override
                public void run() {
                    holder.imageView_homeSoundItem_play.setVisibility(View.GONE);
                    holder.seekBar_homeSoundItem_volume.setVisibility(View.VISIBLE);
                }
            });

            item.setAnimated(true);
            Log.d("OfflineSounds", "doAnimate set: true");
        } else {
            holder.seekBar_homeSoundItem_volume.post(new Runnable() {
                @Override
                public void run() {
                    holder.seekBar_homeSoundItem_volume.setVisibility(View.GONE);
                    holder.imageView_homeSoundItem_play.setVisibility(View.VISIBLE);
                }
            });

            item.setAnimated(false);
            Log.d("OfflineSounds", "doAnimate set: false");
        }
    }

    /**
     * The URL doubles as the cache signature, so when DeleteThread swaps the item's path the image
     * is fetched under a new key.
     */
    private void loadWallpaper(RecyclerView.ViewHolder viewHolder, SoundsItem soundItem, int position) {
        String wallpaperUrl = soundItem.getWallpaperUrl();
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.placeholde_black)
                .signature(new ObjectKey(wallpaperUrl));

        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(wallpaperUrl)
                .apply(requestOptions);

        // waitForLayout makes Glide wait for the image view to be laid out before sizing the
        // request.
        requestBuilder.into(((MyViewHolder) viewHolder).imageView_homeSoundItem_roundedImageView).waitForLayout();

        // Every category other than "Home" gets the black overlay on the accent frame.
        if (!category.getName().equals("Home"))
            ((MyViewHolder) viewHolder).frameLayout_homeSoundItem_accent.setBackgroundColor
                    (ContextCompat.getColor(context, R.color.overlay_black));
    }

    /**
     * Opens the slider at once and shifts the volume icon 30 pixels left with a zero-length
     * translate that fill-after keeps in place.
     */
    private void showVolumeAnimation(MyViewHolder holder, int position, SoundsItem item) {
        holder.imageView_homeSoundItem_play.setVisibility(View.GONE);
        holder.seekBar_homeSoundItem_volume.setVisibility(View.VISIBLE);
        item.setAnimated(true);

        AnimationSet set = new AnimationSet(true);
        Animation animation = new TranslateAnimation(0f, -30f, 0f, 0f);
        animation.setDuration(0);
        set.setFillAfter(true);
        set.setFillEnabled(true);
        set.addAnimation(animation);

        holder.imageView_homeSoundItem_volume.startAnimation(set);
    }

    /**
     * Called when music is stopped from the play button; unlike clearLastPlayingSound it leaves
     * the clicked-row fields alone.
     */
    public void clearLastPlayingMusic() {
        lastPlayingMusic = null;
        lastPlayingMusicPosition = -1;
    }

    /**
     * Also drops clickedHolder, because saveLastPlayingSound sets it, and with it clickedItem, so
     * the next volume tap does not try to close a row it no longer holds.
     */
    public void clearLastPlayingSound() {
        lastPlayingSound = null;
        lastPlayingSoundPosition = -1;
        clickedHolder = null;
        clickedItem = null;
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // OFFLINE_MUSIC is used for "Music" and OFFLINE_SOUND for everything else.
        // onCreateViewHolder inflates the music layout only for OFFLINE_MUSIC.
        return category.getName().equals("Music") ? AppConstants.OFFLINE_MUSIC : AppConstants.OFFLINE_SOUND;
    }

    /**
     * Each call moves the shared cursor and returns a new SoundsItem; a position outside 0 to
     * count-1 makes moveToPosition fail and yields null.
     */
    public SoundsItem getSoundItem(int position) {
        if (cursor.moveToPosition(position)) {
            return new SoundsItem(cursor);
        } else
            return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SoundsItem soundItem = getSoundItem(position);

        // Rows without an item or with another holder type are left as they are.
        if (soundItem == null || !(holder instanceof MyViewHolder)) return;
        ((MyViewHolder) holder).textView_homeSoundItem_soundName.setText(soundItem.getName());

        ((MyViewHolder) holder).imageView_homeSoundItem_play.setSelected(soundItem.isPlaying());
        ((MyViewHolder) holder).imageView_homeSoundItem_playDownloaded.setSelected(soundItem.isPlaying());
        ((MyViewHolder) holder).frame_item_fav.setSelected(soundItem.getFav());

        // Delete is hidden by the item's own category id, while the checks below use the adapter's
        // category name.
        if (soundItem.getCategoryId().equals("Home")) {
            ((MyViewHolder) holder).frame_item_del.setVisibility(View.GONE);
        } else {
            ((MyViewHolder) holder).frame_item_del.setVisibility(View.VISIBLE);
        }
        ((MyViewHolder) holder).imageView_homeSoundItem_roundedImageView.setClickable(true);
        ((MyViewHolder) holder).frame_item_del.setClickable(true);

        // Home items are treated as not downloaded, so playItem plays them from getSoundRaw.
        if (category.getName().equals("Home"))
            soundItem.setDownloadedContent(false);

        // Music rows always show the slider and the downloaded-play button instead of the volume
        // icon and plain play button.
        if (category.getName().equals("Music")) {
            soundItem.setCharacteristics(SoundsItem.SoundItemCharacteristics.OfflineMusic);
            soundItem.setSoundVolume(volumeStore.getMusicVolume(soundItem.getWallpaperId(), soundItem.getCategoryId()));

            ((MyViewHolder) holder).imageView_homeSoundItem_play.setVisibility(View.GONE);
            ((MyViewHolder) holder).imageView_homeSoundItem_playDownloaded.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).imageView_homeSoundItem_volume.setVisibility(View.GONE);
            ((MyViewHolder) holder).seekBar_homeSoundItem_volume.setVisibility(View.VISIBLE);
            // If this is the stored current music, the new item takes over the last-playing slot
            // so later volume and stop actions reach it.
            MinimalSoundObject currentlyPlayingItem = playbackState.getCurrentPlayingMusic();
            // Both ids must match; the same wallpaper id under another category is not treated as
            // playing.
            if (currentlyPlayingItem.getWallpaperId().equals(soundItem.getWallpaperId()) &&
                    currentlyPlayingItem.getCategoryId().equals(soundItem.getCategoryId())) {
                saveLastPlayingMusic(position, soundItem, (MyViewHolder) holder);

                soundItem.setPlaying(true);
                ((MyViewHolder) holder).imageView_homeSoundItem_play.setSelected(true);
                ((MyViewHolder) holder).imageView_homeSoundItem_playDownloaded.setSelected(true);
            }
        } else {
            // Every non-Music row is a sound and restores its volume from the sound key.
            soundItem.setCharacteristics(SoundsItem.SoundItemCharacteristics.OfflineSound);
            soundItem.setSoundVolume(volumeStore.getSoundVolume(soundItem.getWallpaperId(), soundItem.getCategoryId()));
            MinimalSoundObject currentlyPlayingItem = playbackState.getCurrentPlayingSound();
            if (currentlyPlayingItem.getWallpaperId().equals(soundItem.getWallpaperId()) &&
                    currentlyPlayingItem.getCategoryId().equals(soundItem.getCategoryId())) {
                // This also points clickedHolder at this row's holder, while clickedItem keeps
                // whatever it held.
                saveLastPlayingSound(position, soundItem, (MyViewHolder) holder);

                soundItem.setPlaying(true);
                ((MyViewHolder) holder).imageView_homeSoundItem_play.setSelected(true);
                ((MyViewHolder) holder).imageView_homeSoundItem_playDownloaded.setSelected(true);
                // The playing sound's slider follows its item's animated flag.
                if (soundItem.isAnimated())
                    showVolumeAnimation((MyViewHolder) holder, position, soundItem);
                else
                    resetVolumeAnimation((MyViewHolder) holder, position, soundItem);
            } else {
                // Every other sound row starts with its slider closed, as its new item does.
                resetVolumeAnimation((MyViewHolder) holder, position, soundItem);
            }
        }
        ((MyViewHolder) holder).seekBar_homeSoundItem_volume.setProgress(soundItem.getSoundVolume());

        // Listeners are attached last so they capture the item after its kind, volume and playing
        // state are set here.
        loadWallpaper(holder, soundItem, position);
        bindItemListeners(holder, soundItem, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            // Covers OFFLINE_SOUND and any other value, giving them the sound layout.
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.template_home_sound_item, parent, false);
                break;

            // Only OFFLINE_MUSIC gets the music layout.
            case AppConstants.OFFLINE_MUSIC:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.template_home_music, parent, false);
                break;
        }

        // One holder type serves both layouts.
        return new MyViewHolder(view);
    }

    /**
     * Stores only the item and position; clickedHolder is not changed here.
     */
    public void saveLastPlayingMusic(int position, SoundsItem item, MyViewHolder holder) {
        lastPlayingMusic = item;
        lastPlayingMusicPosition = position;
    }

    /**
     * Sets clickedHolder but not clickedItem or clickedPosition.
     */
    public void saveLastPlayingSound(int position, SoundsItem item, MyViewHolder holder) {
        lastPlayingSound = item;
        lastPlayingSoundPosition = position;

        clickedHolder = holder;
    }

    /**
     * Every row rebinds from the new cursor, so each gets a fresh SoundsItem and recomputes its
     * playing state from PlaybackStateStore.
     */
    public void swapSoundItemCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }


    public void updateSoundItem(String id) {
        // A null or empty id redraws nothing.
        if (id == null || id.isEmpty())
            return;

        // Walks the cursor until the matching wallpaper id; ends on the last row if none matches
        int position = -1;
        if (cursor != null && cursor.moveToFirst())
            do {
                position++;
                // With rows of ids a, b, c, id "b" stops at position 1; id "z" runs through and
                // leaves position 2.
                if (new SoundsItem(cursor).getWallpaperId().equals(id))
                    break;
            } while (cursor.moveToNext());

        // Position stays -1 only when the cursor is null or empty.
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView_homeSoundItem_roundedImageView;
        TextView textView_homeSoundItem_soundName;

        FrameLayout frame_item_fav,frame_item_del;

        ImageView img_item_fav;
        ImageView imageView_homeSoundItem_play;
        ImageView imageView_homeSoundItem_playDownloaded;
        ImageView imageView_homeSoundItem_download;
        ImageView imageView_homeSoundItem_volume;

        FrameLayout frameLayout_homeSoundItem_accent;
        SeekBar seekBar_homeSoundItem_volume;

        public MyViewHolder(View itemView) {
            super(itemView);
            // bindViews then assigns each field with findViewById; a view absent from the inflated
            // layout leaves its field null.
            ButterKnife.bind(this, itemView);
            bindViews();
        }

        private void bindViews() {
            imageView_homeSoundItem_roundedImageView =
                    itemView.findViewById(R.id.imageView_homeSoundItem_roundedImageView);

            textView_homeSoundItem_soundName =
                    itemView.findViewById(R.id.textView_homeSoundItem_soundName);

            imageView_homeSoundItem_volume = itemView.findViewById(R.id.imageView_homeSoundItem_volume);
            imageView_homeSoundItem_play = itemView.findViewById(R.id.imageView_homeSoundItem_play);
            seekBar_homeSoundItem_volume = itemView.findViewById(R.id.seekBar_homeSoundItem_volume);

            frame_item_fav = itemView.findViewById(R.id.frame_item_fav);
            img_item_fav = itemView.findViewById(R.id.img_item_fav);

            frame_item_del = itemView.findViewById(R.id.frame_item_del);

            frameLayout_homeSoundItem_accent =
                    itemView.findViewById(R.id.frameLayout_homeSoundItem_accent);
            imageView_homeSoundItem_download = itemView.findViewById(R.id.imageView_homeSoundItem_download);

            imageView_homeSoundItem_playDownloaded = itemView.findViewById(R.id.imageView_homeSoundItem_playDownloaded);
        }
    }
}
