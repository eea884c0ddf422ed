package com.selmevel.relaxingnaturesounds.ui.downloads.adapter;

import android.content.Context;

import com.selmevel.relaxingnaturesounds.database.DatabaseProvider;
import com.selmevel.relaxingnaturesounds.database.DatabaseUris;
import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;
import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

import lib.sound.core.MusicStore;

/**
 * Deletes the database row by wallpaper id and removes the wallpaper and ogg files. It then points
 * the item back at the paths stored in shared preferences named after the wallpaper id, using ""
 * when a path is absent, and redraws its row.
 */
class DeleteThread extends Thread {

    final DeleteClickListener clickListener;

    DeleteThread(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        super.run();

        DatabaseProvider databaseProvider = new DatabaseProvider();
        databaseProvider.delete(DatabaseUris.wallpaperUri,
                String.format("%s=?", WallpaperColumns.wallpaperIdColumn),
                new String[]{clickListener.item.getWallpaperId()});

        ((MainActivity) clickListener.adapter.context).runOnUiThread(() ->
                ((OfflineRecyclerViewAdapter.MyViewHolder) clickListener.viewHolder).imageView_homeSoundItem_download.setClickable(true));

        clickListener.adapter.fileHelper.deleteFile(clickListener.item.getWallpaperUrl());
        clickListener.adapter.fileHelper.deleteFile(clickListener.item.getSoundUrlOgg());
        // The item and its row are changed on the main thread, which also reads and draws them.
        ((MainActivity) clickListener.adapter.context).runOnUiThread(() -> {
            clickListener.item.setSoundUrlOgg(clickListener.adapter.context.getSharedPreferences(
                    clickListener.item.getWallpaperId(), Context.MODE_PRIVATE).getString("soundPath", "")
            );
            clickListener.item.setWallpaperUrl(clickListener.adapter.context.getSharedPreferences(
                    clickListener.item.getWallpaperId(), Context.MODE_PRIVATE).getString("wallpaperPath", "")
            );
            // Offline items become their online kind. Only music is also removed from MusicStore.
            if (clickListener.item.getCharacteristics() == SoundsItem.SoundItemCharacteristics.OfflineMusic) {
                clickListener.item.setCharacteristics(SoundsItem.SoundItemCharacteristics.OnlineMusic);
                MusicStore.getInstance(clickListener.adapter.context).removeMusic(clickListener.item);
            }

            if (clickListener.item.getCharacteristics() == SoundsItem.SoundItemCharacteristics.OfflineSound)
                clickListener.item.setCharacteristics(SoundsItem.SoundItemCharacteristics.OnlineSound);
            clickListener.adapter.notifyItemChanged(clickListener.position);
        });
    }
}
