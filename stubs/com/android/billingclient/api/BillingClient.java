// Stand-in for Play Billing's BillingClient (not served by any registry here): answers unpaid.
// Connection always succeeds; product details come from a small in-memory catalogue built from
// the queried ids; no purchases exist unless a test supplies them through setTestPurchases;
// launchBillingFlow ends with USER_CANCELED. Every listener is called via the main Looper
// (a Handler on Looper.getMainLooper()), so Robolectric's paused looper runs them when idled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    private static final String PRICE = "$1.99";
    private static final Map<String, ProductDetails> catalogue = new HashMap<>();
    private static final List<Purchase> testPurchases = new ArrayList<>();

    /**
     * Test hook, for tests only (the app never calls it): replaces the purchases that
     * queryPurchasesAsync reports. Call with no arguments to go back to no purchases.
     */
    public static synchronized void setTestPurchases(Purchase... purchases) {
        testPurchases.clear();
        for (Purchase p : purchases) {
            testPurchases.add(p);
        }
    }

    private static synchronized List<Purchase> currentPurchases() {
        return new ArrayList<>(testPurchases);
    }

    private static synchronized ProductDetails storeEntry(String productId, String productType) {
        return catalogue.computeIfAbsent(productId, id -> {
            String name = readableName(id);
            return new ProductDetails(id, productType, name, "One-time purchase: " + name, PRICE);
        });
    }

    // "remove_ad" -> "Remove Ad"
    private static String readableName(String id) {
        StringBuilder sb = new StringBuilder();
        for (String word : id.split("[_.\\-\\s]+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return sb.length() > 0 ? sb.toString() : id;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored, and build never checks for it; Play Billing's build throws when it was not
         * called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener is accepted here; Play Billing's build throws without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK)));
    }

    /** Drops callbacks that have not run yet. */
    public void endConnection() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            // Every id gets an entry here, even one the store does not list; Play Billing leaves
            // such ids out.
            found.add(storeEntry(p.productId, p.productType));
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = currentPurchases();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK), purchases));
    }

    /** Answers OK, then reports USER_CANCELED with no purchases: the flow never buys anything. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    BillingResult.of(BillingResponseCode.USER_CANCELED), null));
        }
        return BillingResult.of(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(BillingResult.of(BillingResponseCode.OK)));
    }
}
