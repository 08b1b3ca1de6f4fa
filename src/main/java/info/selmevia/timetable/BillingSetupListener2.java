/*
 * Connection listener for the activity's billing client. When setup reports OK, it has
 * UpgradeActivity query existing purchases with that client and a null third argument; every other
 * response code and any disconnect are ignored.
 */
package info.selmevia.timetable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingSetupListener2 implements BillingClientStateListener  {
    final BaseActivity activity;

    BillingSetupListener2(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready.
            UpgradeActivity.queryPurchases(activity, activity.billingClient, null);
        }
    }
    @Override
    public void onBillingServiceDisconnected() {
    }
}
