// Stand-in for com.android.billingclient.api.BillingClientStateListener (Play billing library, replaced: the Play
// billing service cannot be reached here): told when BillingClient.startConnection has finished.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
