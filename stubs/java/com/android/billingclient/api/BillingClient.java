// Stand-in for com.android.billingclient.api.BillingClient (Play billing library, replaced: the Play
// billing service cannot be reached here, the real library answers BILLING_UNAVAILABLE at setup).
// It connects, lists the app's four products with their prices, and answers unpaid: launchBillingFlow
// buys nothing (USER_CANCELED, no purchases) and queryPurchasesAsync finds no purchase. Only a test's
// own call to recordPurchaseForTest gives the account a purchase. Every answer is delivered on the
// main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** The products the store lists for this app (the ids of the app's ProductSkus). */
    private static final SkuDetails[] PRODUCTS = {
            new SkuDetails("com.selmevel.beachsounds.monthlysubs", SkuType.SUBS, "$1.99"),
            new SkuDetails("com.selmevel.beachsounds.yearlysubs", SkuType.SUBS, "$9.99"),
            new SkuDetails("com.selmevel.promo", SkuType.INAPP, "$19.99"),
            new SkuDetails("com.selmevel.removeads", SkuType.INAPP, "$2.99"),
    };

    /** A purchase the account holds. */
    private static final class OwnedPurchase {
        final String sku;
        final String type;
        final String token = UUID.randomUUID().toString();
        boolean acknowledged;
        /** Set once launchBillingFlow has reported the purchase; a later buy finds it already owned. */
        boolean bought;

        OwnedPurchase(String sku, String type) {
            this.sku = sku;
            this.type = type;
        }

        Purchase snapshot() {
            return new Purchase(sku, token, acknowledged);
        }
    }

    /** The account's purchases by sku: empty unless a test called recordPurchaseForTest. */
    private static final Map<String, OwnedPurchase> purchases = new LinkedHashMap<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, while the real builder keeps it to bind the Play billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /** Accepted as the real library asks; the stand-in's purchases are never pending. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Any builder is built here, even with no listener or without enablePendingPurchases; the
         * real build() throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * For tests only: no app code calls it. Gives the account a purchase of sku (one of the four
     * products): the next launchBillingFlow for sku reports it as bought (OK; ITEM_ALREADY_OWNED on
     * later ones) and queryPurchasesAsync lists it. null forgets every recorded purchase.
     */
    public static void recordPurchaseForTest(String sku) {
        synchronized (purchases) {
            if (sku == null) {
                purchases.clear();
                return;
            }
            SkuDetails product = findProduct(sku);
            if (product == null) {
                throw new IllegalArgumentException("not one of the app's products: " + sku);
            }
            if (!purchases.containsKey(sku)) {
                purchases.put(sku, new OwnedPurchase(sku, product.type));
            }
        }
    }

    /**
     * Always answers OK, one main-thread step later, and never calls onBillingServiceDisconnected;
     * the real client reports the service's actual state and any later loss of the connection.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainThread.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Here startConnection may connect the same client again afterwards; the real client, once
     * ended, cannot be reused and a new one must be built.
     */
    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainThread.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : PRODUCTS) {
            if (product.type.equals(params.type) && params.skus.contains(product.getSku())) {
                found.add(product);
            }
        }
        mainThread.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** The user is shown the product and buys it only if a test recorded its purchase; else cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        int responseCode;
        List<Purchase> bought;
        synchronized (purchases) {
            OwnedPurchase owned = purchases.get(params.skuDetails.getSku());
            if (owned == null) {
                responseCode = BillingResponseCode.USER_CANCELED;
                bought = null;
            } else {
                responseCode = owned.bought ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.OK;
                owned.bought = true;
                bought = Collections.singletonList(owned.snapshot());
            }
        }
        mainThread.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(responseCode), bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int responseCode = BillingResponseCode.SERVICE_DISCONNECTED;
        if (ready) {
            responseCode = BillingResponseCode.ITEM_NOT_OWNED;
            synchronized (purchases) {
                for (OwnedPurchase owned : purchases.values()) {
                    if (owned.token.equals(params.purchaseToken)) {
                        owned.acknowledged = true;
                        responseCode = BillingResponseCode.OK;
                    }
                }
            }
        }
        int answer = responseCode;
        mainThread.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(answer)));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!ready) {
            mainThread.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        synchronized (purchases) {
            for (OwnedPurchase owned : purchases.values()) {
                if (owned.type.equals(skuType)) {
                    found.add(owned.snapshot());
                }
            }
        }
        mainThread.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    private static SkuDetails findProduct(String sku) {
        for (SkuDetails product : PRODUCTS) {
            if (product.getSku().equals(sku)) {
                return product;
            }
        }
        return null;
    }
}
