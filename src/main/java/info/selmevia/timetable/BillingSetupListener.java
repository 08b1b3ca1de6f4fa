/*
 * Reacts to the billing client finishing its connection. A successful setup moves on to loading
 * products; any other response code goes to the activity's shared result handler.
 */
package info.selmevia.timetable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener implements BillingClientStateListener {

    final UpgradeActivity activity;

    BillingSetupListener(UpgradeActivity owner) {
        activity = owner;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only an OK code leads to the product query, so a failed setup never asks for product
        // details.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            activity.queryProducts();
        } else {
            UpgradeActivity.onBillingResult(activity, billingResult);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

}
