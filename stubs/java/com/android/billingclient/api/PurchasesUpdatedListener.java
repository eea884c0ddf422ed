// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Play billing library, replaced: the Play
// billing service cannot be reached here): gets the outcome of launchBillingFlow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when nothing was bought. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
