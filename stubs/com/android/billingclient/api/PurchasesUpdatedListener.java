// Stand-in for Play Billing's PurchasesUpdatedListener (not served by any registry here); the
// stand-in passes null purchases when a flow ends without a purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
