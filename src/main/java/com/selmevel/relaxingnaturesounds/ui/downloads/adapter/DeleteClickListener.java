package com.selmevel.relaxingnaturesounds.ui.downloads.adapter;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import lib.sound.core.events.MusicDeleteNotifier;

import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.models.MinimalSoundObject;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

/**
 * Handles a row's delete tap. The database and file work runs on a DeleteThread; everything else
 * runs on the main thread.
 */
class DeleteClickListener implements View.OnClickListener {

    final OfflineRecyclerViewAdapter adapter;
    final RecyclerView.ViewHolder viewHolder;
    final SoundsItem item;
    final int position;

    DeleteClickListener(OfflineRecyclerViewAdapter adapter, RecyclerView.ViewHolder viewHolder, SoundsItem item, int position) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((OfflineRecyclerViewAdapter.MyViewHolder) viewHolder).frame_item_del.setClickable(false);
        ((OfflineRecyclerViewAdapter.MyViewHolder) viewHolder).imageView_homeSoundItem_roundedImageView.setClickable(false);

        // A playing item is stopped through its own play button, which pauses it and clears the
        // tracked item. The foreground player is stopped after that.
        if (item.isPlaying()) {
            ((OfflineRecyclerViewAdapter.MyViewHolder) viewHolder).imageView_homeSoundItem_play.performClick();
            ((MainActivity) adapter.context).getMediaPlayerService().stopMediaPlayerInForeground();
        }

        if (item.isAnimated())
            adapter.setItemAnimating((OfflineRecyclerViewAdapter.MyViewHolder) viewHolder, position, false, item);

        // The toast, the delete notification and the row redraw below do not wait for this thread
        // to finish; the thread redraws the row again once the item is back online.
        Thread threadDelete = new DeleteThread(this);
        threadDelete.start();
        adapter.sendItemAnalysis(position, "delete", viewHolder.itemView.getContext());
        Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.removed_from_downloads), Toast.LENGTH_SHORT).show();
        MinimalSoundObject object = new MinimalSoundObject(item.getCategoryId(), item.getWallpaperId());
        MusicDeleteNotifier.getInstance().musicDeleted(object);

        adapter.notifyItemChanged(position);
    }
}
