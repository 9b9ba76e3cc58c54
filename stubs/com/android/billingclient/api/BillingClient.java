// Stand-in for Google Play Billing 4 (not served by any registry): the members the app calls, nothing else.
// The store is not rebuilt. It answers as the service does, later on the main thread: connection OK, one
// product per requested id at a placeholder price, acknowledgements OK. A purchase flow answers unpaid
// (USER_CANCELED) unless a test has called sellForTest for that product: then the product is bought, and
// every connected client of the app hears of it, as the service tells the app of its purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    // by application: the products a test put on sale, the products bought (with their acknowledgement),
    // and the clients connected
    private static final Map<Context, Set<String>> onSale = new HashMap<>();
    private static final Map<Context, Map<String, Boolean>> bought = new HashMap<>();
    private static final Map<Context, List<BillingClient>> connected = new HashMap<>();

    private final Context app;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context app, PurchasesUpdatedListener listener) {
        this.app = app;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /** A test's own call: from now on the store sells this product to this application. */
    public static void sellForTest(Context context, String sku) {
        of(onSale, context.getApplicationContext(), new HashSet<>()).add(sku);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        of(connected, app, new ArrayList<>()).add(this);
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, "$0.99"));
        }
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        boolean paid = of(onSale, app, new HashSet<>()).contains(sku);
        if (paid) {
            of(bought, app, new LinkedHashMap<>()).put(sku, false);
        }
        mainHandler.post(() -> {
            BillingResult result = new BillingResult(paid ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED);
            List<Purchase> purchases = paid ? Collections.singletonList(new Purchase(sku, false)) : null;
            for (BillingClient client : new ArrayList<>(of(connected, app, new ArrayList<>()))) {
                client.listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, Boolean> product : of(bought, app, new LinkedHashMap<>()).entrySet()) {
            purchases.add(new Purchase(product.getKey(), product.getValue()));
        }
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        of(bought, app, new LinkedHashMap<>()).replace(Purchase.skuOf(params.purchaseToken), true);
        mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    private static <T> T of(Map<Context, T> byApp, Context app, T empty) {
        return byApp.computeIfAbsent(app, key -> empty);
    }

    public static class Builder {
        private final Context app;
        private PurchasesUpdatedListener listener;

        Builder(Context app) {
            this.app = app;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(app, listener);
        }
    }
}
