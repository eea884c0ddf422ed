// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Play billing library, replaced:
// the Play billing service cannot be reached here): gets the answer of acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
