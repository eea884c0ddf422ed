// Stand-in for com.android.billingclient.api.SkuDetails (Play billing library, replaced: the Play billing service
// cannot be reached here): one product the store lists for the app, with its type and display price.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    /** BillingClient.SkuType.INAPP or SUBS. */
    final String type;
    private final String price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price, with its currency sign. */
    public String getPrice() {
        return price;
    }
}
