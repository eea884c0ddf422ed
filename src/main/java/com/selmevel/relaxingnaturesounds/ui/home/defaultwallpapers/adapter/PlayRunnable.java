/*
 * Runs the play or stop toggle for the listener's row after the tap is posted. Starting sends the
 * item to the media service and clears the previous playing row. Stopping halts the service and
 * rebinds the row. It works directly on the adapter's soundItems, activity and playingPosition.
 */
package com.selmevel.relaxingnaturesounds.ui.home.defaultwallpapers.adapter;

import android.view.View;

import com.selmevel.relaxingnaturesounds.ui.home.MainActivity;

class PlayRunnable implements Runnable {
    final PlayClickListener listener;
    final View view;

    PlayRunnable(PlayClickListener listener, View view) {
        this.listener = listener;

        this.view = view;
    }

    @Override
    public void run() {
        // The item's playing flag picks the direction. Bind sets that flag from the stored current
        // sound.
        if (!listener.adapter.soundItems.get(listener.position).isPlaying()) {
            view.setSelected(true);
            // The wallpaper goes to the service only when the item has a URL.
            if (listener.adapter.soundItems.get(listener.position).getWallpaperUrl() != null) {
                ((MainActivity) listener.adapter.activity).getMediaPlayerService().setMelodiesDrawable(listener.adapter.soundItems.get(listener.position).getWallpaperUrl());
            }
            listener.adapter.soundItems.get(listener.position).setPlaying(true);
            ((MainActivity) listener.adapter.activity).getMediaPlayerService().performMediaFunctions(400, listener.adapter.soundItems.get(listener.position).getSoundRaw(), 100, listener.adapter.soundItems.get(listener.position).getSoundVolume(), 0, listener.adapter.soundItems.get(listener.position));
            // Stop showing the previously playing item as playing
            if (listener.adapter.playingPosition != -1 && listener.adapter.playingPosition != listener.position) {
                // The old row is reset only if its item is still marked playing. Its slider flag
                // is also cleared, so the rebind shows it closed.
                if (listener.adapter.soundItems.get(listener.adapter.playingPosition).isPlaying()) {
                    listener.adapter.soundItems.get(listener.adapter.playingPosition).setPlaying(false);
                    listener.adapter.soundItems.get(listener.adapter.playingPosition).setAnimated(false);
                    listener.adapter.notifyItemChanged(listener.adapter.playingPosition);
                }
            }
            listener.adapter.playingPosition = listener.position;
        } else {
            listener.adapter.soundItems.get(listener.position).setPlaying(false);
            view.setSelected(false);
            // Errors from the stop call or the rebind are printed and swallowed. The item stays
            // not playing and the button stays deselected either way.
            try {
                ((MainActivity) listener.adapter.activity).getMediaPlayerService().performMediaFunctions(200, 0, 100, 0, 0, null);
                listener.adapter.notifyItemChanged(listener.position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
