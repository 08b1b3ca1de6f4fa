/*
 * Purchase-update callback registered on the billing client built in BaseActivity; it keeps the
 * activity but ignores every result and purchase list it receives.
 */
package info.selmevia.timetable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class PurchaseUpdateListener implements PurchasesUpdatedListener {
    final BaseActivity activity;

    PurchaseUpdateListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
}
