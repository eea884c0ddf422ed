/*
 * Plain RecyclerView holder that only hands the row view to its superclass.
 */
package com.selmevel.relaxingnaturesounds.ui.marketplace.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
