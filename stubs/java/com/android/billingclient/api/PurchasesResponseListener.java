// Stand-in for com.android.billingclient.api.PurchasesResponseListener (Play billing library, replaced: the Play
// billing service cannot be reached here): gets the answer of queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
