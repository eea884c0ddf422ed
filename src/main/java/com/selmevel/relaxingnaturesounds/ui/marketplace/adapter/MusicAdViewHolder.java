package com.selmevel.relaxingnaturesounds.ui.marketplace.adapter;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;

/**
 * Ad row of the music list (template_home_music_ad): a banner ad.
 */
public class MusicAdViewHolder extends BaseViewHolder {

    AdView adView;
    SoundsItem item;

    public MusicAdViewHolder(View itemView) {
        super(itemView);
        adView = itemView.findViewById(R.id.adView_item_ad);
    }

    public void loadAdmobAd() {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void setItem(SoundsItem item) {
        this.item = item;
    }
}
