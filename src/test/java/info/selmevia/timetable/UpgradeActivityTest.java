/*
 * Drives UpgradeActivity against the BillingClient's configurable test purchases. It checks that
 * the store list shows three products with names and prices. Pressing Buy, or starting with a
 * purchase whose signature cannot be verified, must leave all three feature flags in
 * AppPreferences off and the Buy button enabled.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @After
    public void noPurchases() {
        // Clears the purchases after each test so one test's purchase cannot unlock anything in
        // the next.
        BillingClient.setTestPurchases();
    }

    /**
     * Idling the main looper lets the posted product query results reach the list before the row
     * count is checked. The row at the given position is then returned.
     */
    private View openStoreRow(int position) {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.lvProduct);
        assertEquals(3, list.getCount());
        return list.getChildAt(position);
    }

    private static void assertLocked() {
        assertFalse(AppPreferences.buyRemoveAd);
        assertFalse(AppPreferences.buyColorFont);
        assertFalse(AppPreferences.buyFullIcon);
    }

    @Test
    public void listsStoreProductsAndBuyingLeavesFeaturesLocked() {
        View row = openStoreRow(0);
        assertEquals("Remove Ad", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        Button buy = row.findViewById(R.id.btnBuy);
        assertEquals("$1.99", buy.getText().toString());

        // The click starts the purchase flow. Idling runs its callbacks before the flags are
        // checked.
        buy.performClick();
        ShadowLooper.idleMainLooper();
        assertLocked();
        assertTrue(buy.isEnabled());
    }

    @Test
    public void unverifiablePurchaseUnlocksNothing() throws Exception {
        // A purchase of "full_icon" carrying a signature string the app cannot verify. Row 2 must
        // still offer it at full price.
        BillingClient.setTestPurchases(
                new Purchase("{\"productId\":\"full_icon\",\"purchaseToken\":\"t1\"}", "c2lnbmVk"));
        Button buy = openStoreRow(2).findViewById(R.id.btnBuy);
        assertLocked();
        assertEquals("$1.99", buy.getText().toString());
        assertTrue(buy.isEnabled());
    }
}
