// Stand-in for com.android.billingclient.api.BillingResult (Play billing library, replaced: the Play billing
// service cannot be reached here): a response code of BillingClient.BillingResponseCode.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
