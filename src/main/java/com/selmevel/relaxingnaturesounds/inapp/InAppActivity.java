/*
 * Runs the purchase screen: onCreate binds four purchase buttons and two link buttons, then
 * connects a BillingClient whose setup callback requests product details for all four ids.
 * Returned details fill the button labels with prices and trigger querySubscription, which reads
 * owned purchases to mark availed options, save flags in AppPrefs and clear the static ad flags in
 * AppConstants. Each purchase button fetches details for one id and launches the billing flow. The
 * outcome arrives in onPurchasesUpdated, which acknowledges new purchases and then records
 * entitlements. The billingClient field is shared by all these callbacks and is nulled in
 * onDestroy.
 */
package com.selmevel.relaxingnaturesounds.inapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.FileDownloader;

import butterknife.ButterKnife;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selmevel.beachsounds.R;
import com.selmevel.relaxingnaturesounds.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class InAppActivity extends BaseActivity implements BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener, View.OnClickListener {
    /**
     * Loaded in onCreate before the billing connection starts, so they are set when
     * querySubscription writes them into buttons and when monthlySubClicked compares against
     * goldAvailedText.
     */
    String oneTimeAvailedText, goldAvailedText, premiumAvailedText, removeAdsAvailedText;


    TextView txt_inapp_monthly, txt_inapp_yearly, txv_one_time, remove_ads;
    ImageView youTubeBtn, otherApps;


    /**
     * Built in onCreate and used by every query and flow in this class; set to null in onDestroy
     * once the connection is ended.
     */
    private BillingClient billingClient;

    private void setClickListeners() {
        txt_inapp_monthly.setOnClickListener(this);
        txt_inapp_yearly.setOnClickListener(this);
        txv_one_time.setOnClickListener(this);
        remove_ads.setOnClickListener(this);
        youTubeBtn.setOnClickListener(this);
        otherApps.setOnClickListener(this);
    }

    private void openYoutubeClicked(View v) {

        AppConstants.openYoutube(InAppActivity.this);
    }



    /**
     * Maps each product id of an acknowledged purchase to its AppPrefs flag, e.g. a purchase whose
     * ids contain removeAdsSku calls saveRemoveAdsInApp(true). The banner view is hidden after the
     * loop whatever ids matched, so any acknowledged purchase removes it from this screen.
     */
    private void applyPurchaseEntitlements(Purchase purchase) {
        for (String purchasedSkuId : purchase.getSkus()) {
            if (purchasedSkuId.equals(ProductSkus.monthlySku)) {
                //Apply Entitlement
                AppPrefs.getInstance(InAppActivity.this).saveMonthlyInApp(true);
            } else if (purchasedSkuId.equals(ProductSkus.yearlySku)) {
                //Apply Entitlement
                AppPrefs.getInstance(InAppActivity.this).saveYearlylyInApp(true);
            } else if (purchasedSkuId.equals(ProductSkus.oneTimeSku)) {
                //Apply Entitlement
                AppPrefs.getInstance(InAppActivity.this).saveOneTimeInApp(true);
            } else if (purchasedSkuId.equals(ProductSkus.removeAdsSku)) {
                //Apply Entitlement
                AppPrefs.getInstance(InAppActivity.this).saveRemoveAdsInApp(true);
            }
        }
        findViewById(R.id.banner_ad_view).setVisibility(View.GONE);

    }

    /**
     * Called from onPurchasesUpdated; returns at once for a null or empty list.
     */
    private void acknowledgePurchases(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Only completed purchases that are not yet acknowledged are sent. Pending ones
            // (allowed by enablePendingPurchases in onCreate) and already acknowledged ones are
            // passed over, so applyPurchaseEntitlements runs only for purchases acknowledged in
            // this call.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams params = builder.build();

                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // 0 is BillingResponseCode.OK; entitlements are saved only after the
                        // acknowledgement succeeds, so a failed acknowledgement leaves AppPrefs
                        // untouched.
                        if (billingResult.getResponseCode() == 0) {
                            applyPurchaseEntitlements(purchase);
                        }
                    }
                });
            }
        }
    }


    /**
     * Fills the view fields that setClickListeners and the billing callbacks use, so it runs in
     * onCreate before either of them.
     */
    private void bindViews() {
        FrameLayout frame_inapp_back = findViewById(R.id.frame_inapp_back);

        txt_inapp_monthly = findViewById(R.id.txt_inapp_monthly);
        txt_inapp_yearly = findViewById(R.id.txt_inapp_yearly);
        txv_one_time = findViewById(R.id.txt_inapp_one_time);
        remove_ads = findViewById(R.id.removeAds);
        youTubeBtn = findViewById(R.id.youTubeBtnAdd);
        otherApps = findViewById(R.id.otherAppBtnAdd);
    }

    private void loadAvailedStrings() {
        oneTimeAvailedText = getString(R.string.str_one_time_availed);
        goldAvailedText = getString(R.string.str_gold_availed);
        premiumAvailedText = getString(R.string.str_premium_availed);
        getString(R.string.str_upgrade_premium);
        getString(R.string.str_downgrade_gold);
        removeAdsAvailedText = getString(R.string.str_remove_ads_availed);
    }

    private void openPlayStoreClicked() {

        AppConstants.openPlayStore(InAppActivity.this);
    }



    /**
     * Constructs a FileDownloader with this activity when the instance is created, before onCreate
     * runs; no reference to it is kept.
     */
    public InAppActivity() {
        new FileDownloader(InAppActivity.this);
    }

    /**
     * Looks up details for the single remove-ads product as an in-app item and opens the purchase
     * sheet for the first result. The purchase result is reported to onPurchasesUpdated through
     * the listener set in onCreate.
     */
    public void adsClicked(View view) {
        List<String> skuList = new ArrayList<>();
        skuList.add(ProductSkus.removeAdsSku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        SkuDetailsParams skuDetailsParams = params.build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == 0) {
                    BillingFlowParams.Builder billingParams = BillingFlowParams.newBuilder();
                    billingParams.setSkuDetails(list.get(0));
                    BillingFlowParams flowParams = billingParams.build();
                    billingClient.launchBillingFlow(InAppActivity.this, flowParams);
                }
            }
        });
    }

    public void monthlySubClicked(View view) {
        // The monthly label equals goldAvailedText only after querySubscription has found an owned
        // monthly subscription, so until that query returns, a click still starts the flow.
        if (txt_inapp_monthly.getText().toString().equalsIgnoreCase(goldAvailedText)) {
            Toast.makeText(this, "Membership Already Availed.", Toast.LENGTH_LONG).show();
        } else {
            List<String> skuList = new ArrayList<>();
            skuList.add(ProductSkus.monthlySku);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // Subscriptions are queried with SkuType.SUBS; the yearly handler does the same, while
            // the one-time and remove-ads handlers use INAPP.
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            SkuDetailsParams skuDetailsParams = params.build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (billingResult.getResponseCode() == 0) {
                        BillingFlowParams.Builder billingParams = BillingFlowParams.newBuilder();
                        billingParams.setSkuDetails(list.get(0));
                        BillingFlowParams flowParams = billingParams.build();
                        billingClient.launchBillingFlow(InAppActivity.this, flowParams);
                    }
                }
            });
        }
    }



    public void onBackClicked(View view) {
        finish();
    }



    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // 0 is BillingResponseCode.OK; on any other setup result no details are requested and the
        // buttons keep their layout text.
        if (billingResult.getResponseCode() == 0) {
            List<String> skuList = new ArrayList<>();
            skuList.add(ProductSkus.monthlySku);
            skuList.add(ProductSkus.yearlySku);
            skuList.add(ProductSkus.oneTimeSku);
            skuList.add(ProductSkus.removeAdsSku);


            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // The same builder and id list serve both queries: the second setType replaces SUBS
            // with INAPP. Both responses go to this activity's onSkuDetailsResponse, which
            // therefore runs once per product type.
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(), this);

            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), this);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id to the matching handler; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.txt_inapp_monthly:
                monthlySubClicked(v);
                break;
            case R.id.txt_inapp_yearly:
                yearlySubClicked(v);
                break;
            case R.id.txt_inapp_one_time:
                oneTimeSubClicked(v);
                break;
            case R.id.removeAds:
                adsClicked(v);
                break;

            case R.id.youTubeBtnAdd:
                openYoutubeClicked(v);

                break;
            case R.id.otherAppBtnAdd:
                openPlayStoreClicked();
                break;
        }

    }


    @Override
    public void onCreateUI(Bundle savedInstanceState) {

    }

    @Override
    public void updateTimerIfRunning(long seconds, boolean running) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app);
        Log.d("InApp Activity", "Creating IAB helper.");
        //Binds Views
        ButterKnife.bind(this);
        bindViews();
        // init Available Strings
        loadAvailedStrings();
        //On Click Listeners to all Views

        setClickListeners();
        // showAds is called only when AppPrefs.checkInappStatus() returns false.
        if (!AppPrefs.getInstance(InAppActivity.this).checkInappStatus()) {
            showAds();
        }

        // enablePendingPurchases lets the library deliver purchases still awaiting payment;
        // setListener routes purchase results to onPurchasesUpdated.
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this);
        // The field is assigned before startConnection, so every later callback can use it; setup
        // completion arrives in onBillingSetupFinished.
        billingClient = builder.build();
        // start InApp Helper
        billingClient.startConnection(this);

    }

    @Override
    public void onDestroy() {
        // The client is ended only if it reports ready. Nulling it inside this branch makes
        // querySubscription return early for callbacks that arrive after destruction.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Response codes handled are 0 (OK), 7 (ITEM_ALREADY_OWNED), 3 (BILLING_UNAVAILABLE) and 4
        // (ITEM_UNAVAILABLE); other codes, such as a user cancel, show nothing.
        if (billingResult.getResponseCode() == 0) {
            Toast.makeText(this, "Congratulation you are subscribed successfully, Now you can enjoy Features", Toast.LENGTH_LONG).show();

            if (list == null) {
                return;
            }
            // querySubscription is started once for each purchase in the list, refreshing labels
            // and flags from the store; acknowledgePurchases then saves entitlements for new
            // purchases.
            for (Purchase purchase : list) {
                querySubscription();
            }
            acknowledgePurchases(list);

        } else if (billingResult.getResponseCode() == 7) {
            Toast.makeText(this, "You already Owned this item", Toast.LENGTH_LONG).show();

            if (list == null) {
                return;
            }
            // An already-owned result can still carry purchases, which are acknowledged here so
            // their entitlements get saved.
            acknowledgePurchases(list);

        } else if (billingResult.getResponseCode() == 3) {
            String formatted = "Sorry We are not offering service in your area.";
            Toast.makeText(this, formatted, Toast.LENGTH_LONG).show();

        } else if (billingResult.getResponseCode() == 4) {
            String formatted = "Sorry We are not offering this service";
            Toast.makeText(this, formatted, Toast.LENGTH_LONG).show();


        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            // Called after setup once for the SUBS query and once for the INAPP query. Each
            // successful response relabels the matching buttons with the store's formatted price,
            // e.g. a monthly price of "$1.99" gives "Gold Package\n$1.99/month".
            if (billingResult.getResponseCode() == 0) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    Log.d("SKY", skuDetails.getPrice());
                    if (skuDetails.getSku().equals(ProductSkus.monthlySku)) {
                        String formatted = "/month";

                        txt_inapp_monthly.setText("Gold Package\n" + skuDetails.getPrice() + formatted);
                    } else if (skuDetails.getSku().equals(ProductSkus.yearlySku)) {
                        String formatted = "-/year";
                        txt_inapp_yearly.setText("Premium Package\n " + skuDetails.getPrice() + formatted);

                    } else if (skuDetails.getSku().equals(ProductSkus.removeAdsSku)) {
                        remove_ads.setText("Remove Ads\n " + skuDetails.getPrice());
                    } else if (skuDetails.getSku().equalsIgnoreCase(ProductSkus.oneTimeSku)) {
                        txv_one_time.setText("Life Time Package\n " + skuDetails.getPrice());
                    }
                }
                // Started after the labels are written, so the availed texts it sets for owned
                // items replace the prices just shown.
                querySubscription();
            }

    }

    /**
     * Same lookup-then-launch flow as adsClicked, but for the lifetime product id, queried as an
     * in-app item.
     */
    public void oneTimeSubClicked(View view) {
        List<String> skuList = new ArrayList<>();
        skuList.add(ProductSkus.oneTimeSku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        SkuDetailsParams skuDetailsParams = params.build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == 0) {
                    BillingFlowParams.Builder billingParams = BillingFlowParams.newBuilder();
                    billingParams.setSkuDetails(list.get(0));
                    BillingFlowParams flowParams = billingParams.build();
                    billingClient.launchBillingFlow(InAppActivity.this, flowParams);
                }
            }
        });
    }

    /**
     * Reads owned subscriptions and owned in-app items in two separate asynchronous queries. It
     * returns without querying when the client is null (after onDestroy) or not yet ready.
     */
    public void querySubscription() {
        if (billingClient == null) {
            return;
        }
        if (billingClient.isReady()) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == 0) {
                    for (Purchase purchase : purchases) {
                        // Pending purchases are skipped, so only completed ones relabel buttons or
                        // set flags.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        for (String purchaseSkuId : purchase.getSkus()) {
                            if (purchaseSkuId.equalsIgnoreCase(ProductSkus.monthlySku)) {
                                txt_inapp_monthly.setText(goldAvailedText);
                                // Clearing both static ad flags changes them for the whole
                                // process, not just this screen.
                                AppConstants.SHOW_AD = false;
                                AppConstants.SHOW_ADS_NOT_DOWNLOAD = false;
                                AppPrefs.getInstance(InAppActivity.this).saveMonthlyInApp(true);
                            } else if (purchaseSkuId.equalsIgnoreCase(ProductSkus.yearlySku)) {
                                txt_inapp_yearly.setText(premiumAvailedText);
                                AppConstants.SHOW_AD = false;
                                AppConstants.SHOW_ADS_NOT_DOWNLOAD = false;
                                AppPrefs.getInstance(InAppActivity.this).saveYearlylyInApp(true);
                            }
                        }
                    }
                }
                }
            });

            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == 0) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }
                            for (String purchaseSkuId : purchase.getSkus()) {
                                // A lifetime purchase hides the monthly, yearly and remove-ads
                                // buttons and clears both ad flags.
                                if (purchaseSkuId.equalsIgnoreCase(ProductSkus.oneTimeSku)) {
                                    AppPrefs.getInstance(InAppActivity.this).saveOneTimeInApp(true);
                                    txv_one_time.setText(oneTimeAvailedText);
                                    txt_inapp_monthly.setVisibility(View.GONE);
                                    txt_inapp_yearly.setVisibility(View.GONE);
                                    remove_ads.setVisibility(View.GONE);
                                    AppConstants.SHOW_AD = false;
                                    AppConstants.SHOW_ADS_NOT_DOWNLOAD = false;
                                } else if (purchaseSkuId.equalsIgnoreCase(ProductSkus.removeAdsSku)) {
                                    AppPrefs.getInstance(InAppActivity.this).saveRemoveAdsInApp(true);
                                    AppConstants.SHOW_AD = false;
                                    remove_ads.setText(removeAdsAvailedText);
                                    txt_inapp_monthly.setVisibility(View.VISIBLE);
                                    txt_inapp_yearly.setVisibility(View.VISIBLE);
                                    txv_one_time.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            });

        }
    }


    @Override
    public void removeAds() {

    }


    public void showAds() {
    }


    @Override
    public void updateUI(String soundName, boolean isPlaying, int volume) {

    }

    /**
     * Unlike monthlySubClicked, it does not compare the label with premiumAvailedText before
     * starting the flow.
     */
    public void yearlySubClicked(View view) {
        List<String> skuList = new ArrayList<>();
        skuList.add(ProductSkus.yearlySku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        SkuDetailsParams skuDetailsParams = params.build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == 0) {
                    BillingFlowParams.Builder billingParams = BillingFlowParams.newBuilder();
                    billingParams.setSkuDetails(list.get(0));
                    BillingFlowParams flowParams = billingParams.build();
                    billingClient.launchBillingFlow(InAppActivity.this, flowParams);
                }
            }
        });
    }
}
