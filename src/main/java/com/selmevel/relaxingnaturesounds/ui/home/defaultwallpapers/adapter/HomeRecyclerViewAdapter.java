/*
 * Drives the home screen's list, in which each row is either a native ad or a sound tile showing a
 * wallpaper, a name, a favourite toggle, a play button and a volume slider. Binding a sound row
 * reads its favourite state from the wallpaper table, restores slider or play mode from the item's
 * animated flag, reloads its saved volume, and marks it playing when it matches the stored current
 * sound. Glide then loads the wallpaper, and fresh listeners are attached. The fields
 * playingPosition, volumePosition and volumeHolder track which row plays and which shows its
 * slider. PlayRunnable reads and writes these fields and soundItems directly, so the adapter and
 * the play listener share one view of that state.
 */
package com.selmevel.relaxingnaturesounds.ui.home.defaultwallpapers.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import app.util.ContentValuesHelper;
import app.util.PlaybackStateStore;
import lib.sound.core.utils.VolumeStore;

import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.database.DatabaseProvider;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.models.Category;
import com.selmevel.relaxingnaturesounds.models.MinimalSoundObject;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.models.enums.ListItemType;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.DetailsMelodiesActivity;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;
import com.selmevel.relaxingnaturesounds.ui.marketplace.adapter.SoundAdViewHolder;

import java.util.ArrayList;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * playingPosition is the row whose item is playing, or -1 for none; bind and PlayRunnable set
     * it. volumePosition is the row whose slider was last toggled, or -1 before any volume tap.
     */
    int playingPosition = -1, volumePosition = -1;
    /**
     * Indexed by adapter position. Each item's animated flag records whether its row shows the
     * slider, and its playing flag records whether it is the playing sound.
     */
    ArrayList<SoundsItem> soundItems;
    Activity activity;
    Category category;
    Fragment fragment;
    /**
     * Holder of the row behind volumePosition, kept so that row can be closed directly if the
     * holder is still bound to it.
     */
    HomeWallpaperViewHolder volumeHolder = null;

    /**
     * A null list is replaced with an empty one, so getItemCount returns 0 rather than throwing.
     */
    public HomeRecyclerViewAdapter(Fragment fragment, Activity activity, ArrayList<SoundsItem> soundItems, Category category) {

        if (soundItems == null)
            soundItems = new ArrayList<>();
        this.activity = activity;
        this.category = category;
        this.fragment = fragment;
        this.soundItems = soundItems;
    }

    /**
     * Runs on every bind, so a recycled holder's old listeners are replaced. Each listener
     * captures the position the holder had at bind time.
     */
    private void bindClickListeners(HomeWallpaperViewHolder holder, int position) {
        holder.imageView_homeSoundItem_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this row: a closed row (animated false) opens its slider and a row
                // already open closes it.
                if (!soundItems.get(position).isAnimated())
                    setVolumeMode(holder, position, true);
                else
                    setVolumeMode(holder, position, false);
                // Only one item shows its volume slider at a time
                if (volumePosition != -1 && volumePosition != position) {
                    // The other row is closed through the holder saved when it was opened while
                    // that holder still shows it. Otherwise its item is closed and rebound.
                    if (volumeHolder.getAdapterPosition() == volumePosition)
                        setVolumeMode(volumeHolder, volumePosition, false);
                    else {
                        soundItems.get(volumePosition).setAnimated(false);
                        notifyItemChanged(volumePosition);
                    }
                }
                // Recorded even when the tap just closed this row, so a later tap elsewhere runs
                // the close branch above for this row again.
                volumePosition = position;
                volumeHolder = holder;
            }
        });

        holder.seekBar_homeSoundItem_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onBindViewHolder also calls setProgress, which fires this callback with fromUser
                // false; the check keeps those calls from saving or re-applying the volume.
                if (fromUser) {
                    soundItems.get(position).setSoundVolume(progress);
                    // Saved under the item's wallpaper id and category id, the same keys the bind
                    // step reads the volume back with.
                    VolumeStore.getInstance(activity).saveSoundVolume(soundItems.get(position).getWallpaperId(), soundItems.get(position).getCategoryId(), progress);
                    // Apply the new volume right away if this item is the one playing
                    if (position == playingPosition)
                        ((MainActivity) activity).getMediaPlayerService().performMediaFunctions(600, 0, 100, soundItems.get(position).getSoundVolume(), 0, soundItems.get(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Play and stop go through PlayClickListener, which posts a PlayRunnable that also updates
        // playingPosition.
        holder.imageView_homeSoundItem_play.setOnClickListener(new PlayClickListener(this, position));

        holder.imageView_homeSoundItem_roundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                // The item goes out as JSON under "soundObject". Starting through the fragment
                // sends the result to the fragment rather than the activity.
                fragment.startActivityForResult(new Intent(activity, DetailsMelodiesActivity.class)
                        .putExtra("soundObject", gson.toJson(soundItems.get(position))),1);
            }
        });

        holder.frame_item_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The message is chosen before toggling: a selected heart means the sound is
                // currently a favourite, so the "removed" text is shown.
                Toast.makeText(activity, holder.img_item_fav.isSelected() ? activity.getResources().getString(R.string.removed_from_favorites) : activity.getResources().getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
                holder.img_item_fav.setSelected(!holder.img_item_fav.isSelected());

                soundItems.get(position).setFav(holder.img_item_fav.isSelected());
                // The item's fav flag is set before the values are built from it and the adapter's
                // category. The update targets rows whose wallpaper id column matches this item's
                // id.
                new DatabaseProvider().update(DatabaseUris.wallpaperUri, ContentValuesHelper.getValuesFromSoundItemAndCategory(activity, soundItems.get(position), category), String.format("%s=?", WallpaperColumns.wallpaperIdColumn), new String[]{soundItems.get(position).getWallpaperId()});

            }
        });
        holder.frame_item_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Only the visibility swap is posted to the slider's queue, so the animated flag changes at
     * once while the views change on a later frame. Unlike showVolumeSlider, this neither shifts
     * the volume icon nor sets the slider's progress.
     */
    private void setVolumeMode(HomeWallpaperViewHolder holder, int position, boolean animated) {
        if (animated) {
            holder.seekBar_homeSoundItem_volume.post(new Runnable() {
                @Override
                public void run() {
                    holder.imageView_homeSoundItem_play.setVisibility(View.GONE);
                    holder.seekBar_homeSoundItem_volume.setVisibility(View.VISIBLE);
                }
            });
            soundItems.get(position).setAnimated(true);
        } else {
            holder.seekBar_homeSoundItem_volume.post(new Runnable() {
                @Override
                public void run() {
                    holder.seekBar_homeSoundItem_volume.setVisibility(View.GONE);
                    holder.imageView_homeSoundItem_play.setVisibility(View.VISIBLE);
                }
            });
            soundItems.get(position).setAnimated(false);
        }
    }

    /**
     * Puts the row back in play mode. A recycled holder may still have its slider visible and its
     * volume icon shifted.
     */
    private void showPlayButton(HomeWallpaperViewHolder holder, int position) {

        // Removes the fill-after shift that showVolumeSlider leaves on the icon when the holder is
        // reused for a closed row.
        holder.imageView_homeSoundItem_volume.clearAnimation();
        holder.imageView_homeSoundItem_volume.invalidate();
        holder.imageView_homeSoundItem_play.setVisibility(View.VISIBLE);
        holder.seekBar_homeSoundItem_volume.setVisibility(View.GONE);


    }

    private void loadWallpaper(HomeWallpaperViewHolder holder, int position) {
        String wallpaperUrl = soundItems.get(position).getWallpaperUrl();
        // The URL is used as the cache signature and DATA caches the fetched source. The black
        // placeholder shows until the image arrives.
        RequestOptions requestOptions = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.placeholde_black).signature(new ObjectKey(wallpaperUrl));

        RequestBuilder<Drawable> requestBuilder = Glide.with(holder.itemView.getContext())
                .load(wallpaperUrl);
        // Cross-fades into the rounded image view. waitForLayout makes Glide wait for a pending
        // layout pass before taking the view's size.
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(holder.imageView_homeSoundItem_roundedImageView).waitForLayout();
    }

    /**
     * Used during bind for rows whose item is marked animated, to rebuild the open state on
     * whatever holder is given.
     */
    private void showVolumeSlider(HomeWallpaperViewHolder holder, int position) {
        holder.imageView_homeSoundItem_play.setVisibility(View.GONE);
        holder.seekBar_homeSoundItem_volume.setVisibility(View.VISIBLE);
        holder.seekBar_homeSoundItem_volume.setProgress(soundItems.get(position).getSoundVolume());
        AnimationSet currentAnimation = new AnimationSet(true);
        // A zero-duration shift of 30 px to the left with fill-after moves the volume icon at once
        // and keeps it there until clearAnimation.
        Animation translate = new TranslateAnimation(0, -30, 0, 0);
        translate.setDuration(0);
        currentAnimation.setFillAfter(true);
        currentAnimation.setFillEnabled(true);
        currentAnimation.addAnimation(translate);
        holder.imageView_homeSoundItem_volume.startAnimation(currentAnimation);
    }

    @Override
    public int getItemCount() {
        return soundItems.size();
    }

    // 1 = native ad, 2 = sound item
    @Override
    public int getItemViewType(int position) {
        // The type is compared case-insensitively with the AD enum name. Every other type,
        // including unknown ones, becomes a sound row.
        if (soundItems.get(position).getType().equalsIgnoreCase(ListItemType.AD.name()))
            return 1;

        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomeWallpaperViewHolder) {
            HomeWallpaperViewHolder holder1 = (HomeWallpaperViewHolder) holder;

            // Look up whether this sound is stored as a favourite of the home category
            DatabaseProvider databaseProvider = new DatabaseProvider();
            // Matches rows flagged fav = "1" in the "Home" category with this wallpaper id. Any
            // match at all counts as a favourite.
            Cursor cursor = databaseProvider.query(DatabaseUris.wallpaperUri, ContentValuesHelper.wallpapersSelectionArray,
                    String.format("%s=? and %s=? and %s=?", WallpaperColumns.isFavColumn, WallpaperColumns.categoryIdColumn, WallpaperColumns.wallpaperIdColumn),
                    new String[]{"1", "Home", soundItems.get(position).getWallpaperId()}, WallpaperColumns.positionColumn);

            if (cursor != null && cursor.getCount() > 0) {
                soundItems.get(position).setFav(true);
                holder1.img_item_fav.setSelected(true);
                cursor.close();
            } else {
                soundItems.get(position).setFav(false);
                holder1.img_item_fav.setSelected(false);
                if (cursor != null)
                    cursor.close();
            }

            // Recycled holders keep their previous visibility, so open or closed mode is reapplied
            // from the item on every bind.
            if (soundItems.get(position).isAnimated())
                showVolumeSlider(holder1, position);
            else
                showPlayButton(holder1, position);
            // The animated setProgress overload exists only from API 24. Only on those versions is
            // the volume reloaded from VolumeStore; older ones show the item's in-memory value.
            // Either way this overwrites the progress set in showVolumeSlider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                soundItems.get(position).setSoundVolume(VolumeStore.getInstance(activity).getSoundVolume(soundItems.get(position).getWallpaperId(), soundItems.get(position).getCategoryId()));
                holder1.seekBar_homeSoundItem_volume.setProgress(soundItems.get(position).getSoundVolume(), true);
            } else
                holder1.seekBar_homeSoundItem_volume.setProgress(soundItems.get(position).getSoundVolume());

            holder1.textView_homeSoundItem_soundName.setText(soundItems.get(position).getName());
            // A row is playing when both the wallpaper id and the category id equal the stored
            // current sound's. Non-matching binds leave playingPosition as it was.
            MinimalSoundObject minimalSoundObject = PlaybackStateStore.getInstance(activity).getCurrentPlayingSound();
            if (minimalSoundObject.getWallpaperId().equals(soundItems.get(position).getWallpaperId()) && minimalSoundObject.getCategoryId().equals(soundItems.get(position).getCategoryId())) {
                soundItems.get(position).setPlaying(true);
                playingPosition = position;
            } else

                soundItems.get(position).setPlaying(false);
            holder1.imageView_homeSoundItem_play.setSelected(soundItems.get(position).isPlaying());
            // The frames and the play button are tagged with the bound position.
            holder1.frame_item_fav.setTag(position);
            holder1.frame_item_del.setTag(position);
            holder1.imageView_homeSoundItem_play.setTag(position);

            // On this screen the delete control is hidden and the favourite control shown for
            // every sound row.
            holder1.frame_item_del.setVisibility(View.GONE);
            holder1.frame_item_fav.setVisibility(View.VISIBLE);


            loadWallpaper(holder1, position);

            bindClickListeners(holder1, position);
        } else ((SoundAdViewHolder) holder).loadAdmobAd();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the native-ad layout; any other type gets the sound tile.
        if (viewType == 1)
            return new SoundAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_home_sound_item_native_ad_view, parent, false));
        return new HomeWallpaperViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_home_sound_item, parent, false));
    }

    /**
     * Replaces the item and rebinds that row. A position outside the list makes ArrayList.set
     * throw IndexOutOfBoundsException.
     */
    public void updateSoundItem(SoundsItem soundItem, int positionToUpdate) {
        soundItems.set(positionToUpdate, soundItem);
        notifyItemChanged(positionToUpdate);
    }

    /**
     * Rebinds only the first row with this wallpaper id. When no row matches, nothing is
     * refreshed.
     */
    public void updateSoundItem(String wallpaperId) {
        for (int i = 0; i < soundItems.size(); i++) {
            if (soundItems.get(i).getWallpaperId().equals(wallpaperId)) {
                notifyItemChanged(i);
                break;
            }
        }
    }



    /**
     * Views are looked up by id from the inflated sound-tile layout.
     */
    class HomeWallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView img_item_fav;
        FrameLayout frame_item_fav;
        FrameLayout frame_item_del;

        SeekBar seekBar_homeSoundItem_volume;
        ImageView imageView_homeSoundItem_play;
        ImageView imageView_homeSoundItem_roundedImageView;
        ImageView imageView_homeSoundItem_volume;
        TextView textView_homeSoundItem_soundName;

        public HomeWallpaperViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            imageView_homeSoundItem_roundedImageView = (ImageView) itemView.findViewById(R.id.imageView_homeSoundItem_roundedImageView);
            textView_homeSoundItem_soundName = (TextView) itemView.findViewById(R.id.textView_homeSoundItem_soundName);
            imageView_homeSoundItem_volume = (ImageView) itemView.findViewById(R.id.imageView_homeSoundItem_volume);
            imageView_homeSoundItem_play = (ImageView) itemView.findViewById(R.id.imageView_homeSoundItem_play);
            seekBar_homeSoundItem_volume = (SeekBar) itemView.findViewById(R.id.seekBar_homeSoundItem_volume);

            frame_item_fav = (FrameLayout) itemView.findViewById(R.id.frame_item_fav);
            img_item_fav = (ImageView) itemView.findViewById(R.id.img_item_fav);
            frame_item_del = (FrameLayout) itemView.findViewById(R.id.frame_item_del);


        }
    }
}
