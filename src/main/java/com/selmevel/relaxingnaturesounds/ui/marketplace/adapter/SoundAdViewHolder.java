/*
 * Finds the banner once in the constructor; loadAdmobAd and setItem work independently, so a row
 * can load an ad without an item or show an item's link without an ad.
 */
package com.selmevel.relaxingnaturesounds.ui.marketplace.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.models.SoundsItem;

/**
 * Ad row of the sound lists (template_home_sound_item_native_ad_view): a banner ad. A promoted
 * ("PROMOTION") item given to it shows its name as a link to its store page, built from the item's
 * sound URL field as the adapter's store links are.
 */
public class SoundAdViewHolder extends BaseViewHolder {

    AdView adView;
    SoundsItem item;

    public SoundAdViewHolder(View itemView) {
        super(itemView);
        adView = itemView.findViewById(R.id.adView_item_ad);
    }

    public void loadAdmobAd() {
        // Each call sends a new request with no targeting options.
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void setItem(SoundsItem item) {
        this.item = item;
        TextView name = itemView.findViewById(R.id.textView_itemAd_name);
        name.setText(item.getName());
        // Forced visible whatever the layout sets, so the label shows once an item is given.
        name.setVisibility(View.VISIBLE);
        // Example: a sound URL field of com.example.app opens the store page with
        // id=com.example.app.
        itemView.setOnClickListener(v -> v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + item.getSoundUrlOgg()))));
    }
}
