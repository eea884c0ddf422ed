package com.selmevel.relaxingnaturesounds.ui.marketplace.adapter;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;

/**
 * Ad row of the sound lists (template_home_sound_item_native_ad_view): a banner ad.
 */
public class SoundAdViewHolder extends BaseViewHolder {

    AdView adView;
    SoundsItem item;

    public SoundAdViewHolder(View itemView) {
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
