/*
 * Adds no behaviour to SoundAdViewHolder; it only gives the music list's ad rows a holder class of
 * their own.
 */
package com.selmevel.relaxingnaturesounds.ui.marketplace.adapter;

import android.view.View;

/**
 * Ad row of the music list (template_home_music_ad): the sound ad row's banner and store link, for
 * promoted items of the music list.
 */
public class MusicAdViewHolder extends SoundAdViewHolder {

    public MusicAdViewHolder(View itemView) {
        super(itemView);
    }
}
