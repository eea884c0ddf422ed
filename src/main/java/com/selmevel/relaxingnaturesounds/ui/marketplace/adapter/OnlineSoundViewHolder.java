/*
 * Holds direct references to the widgets of one sound row in the marketplace list. Each widget is
 * looked up once in the constructor, so binding code can update the row without searching the view
 * tree again. The row has artwork and a name, play and volume controls, a favorite and delete
 * area, and a price label. It also has a download button with a circular progress indicator, a
 * buffering spinner, a play control for downloaded sounds and a download counter. Extending
 * BaseViewHolder lets the row be handled through that common holder type.
 */
package com.selmevel.relaxingnaturesounds.ui.marketplace.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.SpinKitView;
import com.selmevel.beachsounds.R;

public class OnlineSoundViewHolder extends BaseViewHolder {

    /**
     * These fields have no access modifier, so other classes in this adapter package can read them
     * directly but code outside the package cannot.
     */
    ImageView imageView_homeSoundItem_roundedImageView;

    TextView textView_homeSoundItem_soundName;

    ImageView imageView_homeSoundItem_volume;

    ImageView imageView_homeSoundItem_play;

    SeekBar seekBar_homeSoundItem_volume;
    LinearLayout container_fav_del;
    ImageView img_item_fav;
    FrameLayout frame_item_del;

    FrameLayout frameLayout_homeSoundItem_accent;

    TextView textView_homeSoundItem_soundPrice;

    ImageView imageView_homeSoundItem_download;

    CircularProgressIndicator circularProgressIndicator_homeSoundItem_downloadProgress;

    SpinKitView spinKitView_homeSoundItem_buffering;

    ImageView imageView_homeSoundItem_playDownloaded;

    ConstraintLayout constraintLayout_home_downloadContainer;

    TextView textView_home_downloadCount;
    FrameLayout frame_item_fav;

    public OnlineSoundViewHolder(View itemView) {
        super(itemView);
        // ButterKnife binding runs first, and the explicit lookups below then assign every field
        // themselves.
        ButterKnife.bind(this, itemView);

        // Each lookup returns null when the inflated row layout has no view with that id, so a
        // layout that lacks some of these widgets leaves the matching fields null.
        imageView_homeSoundItem_roundedImageView = itemView.findViewById(R.id.imageView_homeSoundItem_roundedImageView);
        textView_homeSoundItem_soundName = itemView.findViewById(R.id.textView_homeSoundItem_soundName);
        imageView_homeSoundItem_volume = itemView.findViewById(R.id.imageView_homeSoundItem_volume);
        imageView_homeSoundItem_play = itemView.findViewById(R.id.imageView_homeSoundItem_play);
        seekBar_homeSoundItem_volume = itemView.findViewById(R.id.seekBar_homeSoundItem_volume);

        //fev/del
        container_fav_del=itemView.findViewById(R.id.container_fav_del);
        img_item_fav=itemView.findViewById(R.id.img_item_fav);
        frame_item_del=itemView.findViewById(R.id.frame_item_del);

        frameLayout_homeSoundItem_accent = itemView.findViewById(R.id.frameLayout_homeSoundItem_accent);
        textView_homeSoundItem_soundPrice = itemView.findViewById(R.id.textView_homeSoundItem_soundPrice);
        imageView_homeSoundItem_download = itemView.findViewById(R.id.imageView_homeSoundItem_download);
        circularProgressIndicator_homeSoundItem_downloadProgress = itemView.findViewById(R.id.circularProgressIndicator_homeSoundItem_downloadProgress);

        spinKitView_homeSoundItem_buffering = itemView.findViewById(R.id.spinKitView_homeSoundItem_buffering);
        imageView_homeSoundItem_playDownloaded = itemView.findViewById(R.id.imageView_homeSoundItem_playDownloaded);

        constraintLayout_home_downloadContainer = itemView.findViewById(R.id.constraintLayout_home_downloadContainer);
        textView_home_downloadCount = itemView.findViewById(R.id.textView_home_downloadCount);

        frame_item_fav = itemView.findViewById(R.id.frame_item_fav);
    }
}
