/*
 * Binds music items into rows that show a name, a play toggle, a volume seek bar, a download
 * header, and a delete button that appears only for downloaded items. Each bind takes the row's
 * playing flag from PlaybackStateStore's current music, matched on wallpaper id and category id.
 * selectedPosition records the playing row, so that starting another row can clear the old one.
 * Play, stop and volume changes go to the media player service of the context, which is cast to
 * DetailsMelodiesActivity. A delete removes the database row and the files and notifies
 * MusicDeleteNotifier before the item leaves the list.
 */
package com.selmevel.relaxingnaturesounds.ui.detailsmelodies.fragment.addmusic.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.sound.core.events.MusicDeleteNotifier;
import app.util.FileDownloader;
import app.util.PlaybackStateStore;
import lib.sound.core.utils.VolumeStore;

import butterknife.ButterKnife;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.database.DatabaseProvider;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.models.MinimalSoundObject;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.ui.detailsmelodies.DetailsMelodiesActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class AddMusicRecyclerViewAdapter extends RecyclerView.Adapter<AddMusicRecyclerViewAdapter.MyViewHolder> {

    Context context;

    ArrayList<SoundsItem> items;
    FileDownloader fileHelper;
    SoundsItem headerItem;

    /**
     * -1 means no row is selected; otherwise it holds the index of the row last found playing at
     * bind time or started by its play button.
     */
    private int selectedPosition = -1;

    public AddMusicRecyclerViewAdapter(Context context, ArrayList<SoundsItem> musicItems) {

        // after sorting, finding out the item just before the first
        // downloaded one, whose row shows the download title
        if (musicItems == null)
            musicItems = new ArrayList<>();
        // The loop starts at -1 and adds one for each non-downloaded item before the first
        // downloaded one, which gives the index of the last of them. For [A, B, C] with only C
        // downloaded, A and B raise the count to 1 and the loop stops at C, so headerItem is B.
        int headerItemIndex = -1;
        Iterator<SoundsItem> iterator = musicItems.iterator();
        while (iterator.hasNext() && !iterator.next().isDownloadedContent())
            headerItemIndex++;
        // An empty list, or one that starts with a downloaded item, yields null, so no row shows
        // the header.
        headerItem = headerItemIndex >= 0 ? musicItems.get(headerItemIndex) : null;

        VolumeStore.getInstance(context);
        PlaybackStateStore.getInstance(context);

        //initialize data
        items = musicItems;
        fileHelper = new FileDownloader(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.text_addMusicItem_musicName.setText(items.get(position).getName());
        // Holders are recycled, so the delete button is reset to hidden and enabled on every bind
        // before this row's state is applied.
        holder.imageView_addMusic_delete.setVisibility(View.GONE);
        holder.imageView_addMusic_delete.setEnabled(true);

        // The stored current music overrides each item's own playing flag on bind, so a row counts
        // as playing only when both its wallpaper id and its category id match the store.
        MinimalSoundObject currentPlaying = PlaybackStateStore.getInstance(context).getCurrentPlayingMusic();
        if (currentPlaying.getWallpaperId().equals(items.get(position).getWallpaperId()) &&
                currentPlaying.getCategoryId().equals(items.get(position).getCategoryId())) {
            items.get(position).setPlaying(true);
            selectedPosition = position;
        } else
            items.get(position).setPlaying(false);

        // updating icon and visibility of download title for
        // the item before the first downloaded one
        holder.imageView_addMusicItem_play.setSelected(items.get(position).isPlaying());
        holder.seekBar_addMusicItem_volume.setProgress((items.get(position).getSoundVolume()));
        // With no downloaded item, the header candidate is the last row, and the position check
        // keeps the header off it. For [A, B], headerItem is B at position 1, and 1 < 1 fails.
        if (items.get(position).equals(headerItem) && position < items.size() - 1)
            holder.textView_addMusicItem_downloadHeader.setVisibility(View.VISIBLE);
        else
            holder.textView_addMusicItem_downloadHeader.setVisibility(View.GONE);

        //setting buttons visibility
        if (items.get(position).isDownloadedContent())
            holder.imageView_addMusic_delete.setVisibility(View.VISIBLE);

        //item listeners
        bindItemListeners(holder, position);

    }

    /**
     * position is captured when the row is bound, so each handler uses the index as it was at that
     * bind until notifyDataSetChanged rebinds the row.
     */
    private void bindItemListeners(final MyViewHolder holder, final int position) {

        holder.imageView_addMusic_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Log.d("Add Music Adapter", "onClick: delete: " + selectedPosition + ": " + position);
                // When the row being deleted is the selected one, its play button's handler runs
                // first, while the item is still at this position.
                if (selectedPosition ==  position) {
                    holder.imageView_addMusicItem_play.performClick();
                    selectedPosition = -1;
                }

                //delete from table
                new DatabaseProvider().delete(DatabaseUris.wallpaperUri, String.format("%s=?", WallpaperColumns.wallpaperIdColumn),
                        new String[] { items.get(position).getWallpaperId() });

                //delete wallpaper sound files
                fileHelper.deleteFile(items.get(position).getWallpaperUrl());
                fileHelper.deleteFile(items.get(position).getSoundUrlOgg());

                //restoring file paths stored in shared preference
                items.get(position).setSoundUrlOgg(context.getSharedPreferences(items.get(position)
                        .getWallpaperId(), Context.MODE_PRIVATE).getString("soundPath", ""));
                items.get(position).setWallpaperUrl(context.getSharedPreferences(items.get(position)
                        .getWallpaperId(), Context.MODE_PRIVATE).getString("wallpaperPath", ""));

                // Listeners of MusicDeleteNotifier get the category and wallpaper ids before the
                // item is removed.
                MinimalSoundObject obj = new MinimalSoundObject(items.get(position).getCategoryId(),
                        items.get(position).getWallpaperId());
                MusicDeleteNotifier.getInstance().musicDeleted(obj);

                //remove from list and update
                items.remove(position);
                // Removal shifts later items up. Disabling stops a second click from reusing this
                // stale position before the rebind, which enables it again.
                holder.imageView_addMusic_delete.setEnabled(false);
                // items is the same list object the fragment holds, so the removal shows there
                // too; notifyDataSetChanged then rebinds the rows with their new positions.
                notifyDataSetChanged();

            }
        });

        // The handler picks starting or stopping from the item's playing flag, not from the view's
        // selected state.
        holder.imageView_addMusicItem_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // updating play button design
                if (!items.get(position).isPlaying())
                    view.setSelected(true);
                else
                    view.setSelected(false);

                // updating media player elements
                if (!items.get(position).isPlaying()) {

                    // update current sound status
                    items.get(position).setPlaying(true);
                    ((DetailsMelodiesActivity) context).getMediaPlayerService().setMusicDrawable(items.get(position).getWallpaperUrl());

                    //update sound via media player service
                    if (items.get(position).isDownloadedContent())
                        ((DetailsMelodiesActivity) context).getMediaPlayerService()
                                .performMediaFunctions(400, items.get(position).getSoundUrlOgg(),
                                        200,
                                        items.get(position).getSoundVolume(), 0L,
                                        items.get(position));
                    else
                        ((DetailsMelodiesActivity) context).getMediaPlayerService()
                                .performMediaFunctions(400, items.get(position).getSoundRaw(),
                                        200,
                                        items.get(position).getSoundVolume(), 0L,
                                        items.get(position));

                    // if last clicked sound item not same as this one
                    // set its playing status false
                    if (selectedPosition != -1 && selectedPosition != position) {
                        // The store is paused before this item is saved below, so after the click
                        // it holds this item, and the rebind requested here marks only this row as
                        // playing.
                        PlaybackStateStore.getInstance(context).pauseCurrentPlayingMusic();
                        // selectedPosition still points at the previous row here, because it is
                        // reassigned only further down.
                        items.get(selectedPosition).setPlaying(false);
                        items.get(selectedPosition).setAnimated(false);
                        notifyDataSetChanged();
                    }

                    // storing this item position to be used further
                    // to clear playing status if another item is selected
                    selectedPosition = position;

                    // storing current playing music
                    // to be used when next time played
                    PlaybackStateStore.getInstance(context)
                            .saveCurrentPlayingMusic(items.get(position).getWallpaperId(), items.get(position).getCategoryId());

                    //updating seek bar visibility
                    holder.seekBar_addMusicItem_volume.setVisibility(View.VISIBLE);

                } else {

                    // clearing current playing music
                    PlaybackStateStore.getInstance(context).pauseCurrentPlayingMusic();

                    // updating adapter sound item status
                    items.get(position).setPlaying(false);

                    // updating media player state
                    ((DetailsMelodiesActivity) context).getMediaPlayerService().performMediaFunctions(200,
                            0,
                            200, 0, 0L, null);

                    //hiding seek bar
                    holder.seekBar_addMusicItem_volume.setVisibility(View.INVISIBLE);
                }

            }
        });

        // volume bar is shown only for the playing item
        holder.seekBar_addMusicItem_volume.setVisibility(items.get(position).isPlaying() ? View.VISIBLE : View.INVISIBLE);
        holder.seekBar_addMusicItem_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Only user drags are acted on. The setProgress call in onBindViewHolder reports
                // fromUser as false, so a rebind saves nothing, even while an older listener is
                // still attached.
                if (b) {

                    items.get(position).setSoundVolume(i);
                    VolumeStore.getInstance(context).saveMusicVolume(items.get(position).getWallpaperId(),
                            items.get(position).getCategoryId(),
                            i);
                    // The volume is saved for any row but sent to the service only for the
                    // selected row.
                    if (position == selectedPosition)
                        ((DetailsMelodiesActivity) context).getMediaPlayerService()
                                .performMediaFunctions(600,
                                        0, 200,
                                        items.get(position).getSoundVolume(), 0L, items.get(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_add_music_item, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * headerItem is recomputed for the new list, as in the constructor.
     */
    public void updateData(ArrayList<SoundsItem> items) {
        // selectedPosition is not reset here; a later bind updates it only when a row matches the
        // stored current music.
        this.items = items;
        int headerItemIndex = -1;
        // This is the same scan as in the constructor but without its null guard, so items must
        // not be null.
        Iterator<SoundsItem> iterator = items.iterator();
        while (iterator.hasNext() && !iterator.next().isDownloadedContent())
            headerItemIndex++;
        headerItem = headerItemIndex >= 0 ? items.get(headerItemIndex) : null;
        notifyDataSetChanged();
    }

    /**
     * Replaces one entry in place without recomputing headerItem; position must lie inside the
     * list.
     */
    public void updateMusicItem(SoundsItem soundsItem, int position) {
        items.set(position, soundsItem);
        notifyDataSetChanged();
    }

    /**
     * Holds the five views of a row, found by id once per created holder and reused across binds.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView text_addMusicItem_musicName;
        ImageView imageView_addMusicItem_play;
        SeekBar seekBar_addMusicItem_volume;
        TextView textView_addMusicItem_downloadHeader;
        ImageView imageView_addMusic_delete;

        public MyViewHolder(View itemView) {
            super(itemView);

            //bind views
            ButterKnife.bind(this, itemView);
            text_addMusicItem_musicName = itemView.findViewById(R.id.text_addMusicItem_musicName);
            imageView_addMusicItem_play = itemView.findViewById(R.id.imageView_addMusicItem_play);
            seekBar_addMusicItem_volume = itemView.findViewById(R.id.seekBar_addMusicItem_volume);
            textView_addMusicItem_downloadHeader = itemView.findViewById(R.id.textView_addMusicItem_downloadHeader);
            imageView_addMusic_delete = itemView.findViewById(R.id.imageView_addMusic_delete);
        }
    }
}
