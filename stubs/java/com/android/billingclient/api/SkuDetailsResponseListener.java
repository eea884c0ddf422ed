// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Play billing library, replaced: the Play
// billing service cannot be reached here): gets the answer of querySkuDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    /** skuDetailsList is null when the response code is not OK. */
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
