// Stand-in for com.android.billingclient.api.Purchase (Play billing library, replaced: the Play billing service
// cannot be reached here): one purchase the account holds, as it stood when it was reported.
package com.android.billingclient.api;

import java.util.ArrayList;

public final class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final ArrayList<String> skus = new ArrayList<>();
    private final String purchaseToken;
    private final boolean acknowledged;

    Purchase(String sku, String purchaseToken, boolean acknowledged) {
        skus.add(sku);
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }

    /** Always PURCHASED: the stand-in has no pending purchases. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
