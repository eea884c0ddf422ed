/*
 * When clicked, disables the marketplace fragment's swipe refresh, hides its no-connection text
 * and opens the system Wi-Fi picker for a result with request code 404.
 */
package com.selmevel.relaxingnaturesounds.ui.marketplace;

import android.content.Intent;
import android.view.View;

class NoInternetClickListener implements View.OnClickListener {
    final MarketplaceRootFragment fragment;

    NoInternetClickListener(MarketplaceRootFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.swipeRefresh_marketPlace_reload.setEnabled(false);
        fragment.textView_marketplace_noInternetConnection.setVisibility(View.GONE);
        fragment.startActivityForResult(new Intent("android.net.wifi.PICK_WIFI_NETWORK"), 404);
    }
}
