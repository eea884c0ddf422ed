/*
 * Handles a tap on a row's play button by posting a PlayRunnable. The runnable carries the adapter
 * and the position captured when the row was bound.
 */
package com.selmevel.relaxingnaturesounds.ui.home.defaultwallpapers.adapter;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final int position;
    final HomeRecyclerViewAdapter adapter;

    PlayClickListener(HomeRecyclerViewAdapter adapter, int position) {

        this.adapter =  adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {


        view.post(new PlayRunnable(this,view));
    }
}
