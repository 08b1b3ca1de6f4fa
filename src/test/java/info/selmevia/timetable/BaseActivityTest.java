/*
 * Checks the start-up work of the main screen. Purchase flags are reconciled with the billing
 * client's test purchases, and the rate prompt appears only once the app has been installed long
 * enough and stops after an answer. installed() rewrites the app's first install time, adds the
 * store app package and turns askRate on. ratePrompt() then scans every shown dialog for the
 * do_you_rate message.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so the work that start-up posts to the main thread has run before tests look for
        // dialogs.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The shown rate prompt (found by its message: other dialogs may show too), or null. */
    private static AlertDialog ratePrompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(
                    d.getContext().getString(R.string.do_you_rate))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Installed daysAgo days back, with the store app present; askRate set. */
    private static void installed(long daysAgo) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - daysAgo * DAY;
        PackageInfo market = new PackageInfo();
        market.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(market);
        // askRate starts on, so only the install age decides whether the prompt shows.
        AppPreferences.getInstance(app).setAskRate(true);
    }

    @Test
    public void startDropsStaleAndUnverifiedPurchases() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setBuyRemoveAd(true);
        prefs.setBuyColorFont(true);
        // One purchase for remove_ad and none for the colour-font product; the test expects both
        // stored flags to be cleared after the start.
        BillingClient.setTestPurchases(
                new Purchase("{\"productId\":\"remove_ad\",\"purchaseToken\":\"t1\"}", "c2lnbmVk"));
        try {
            assertFalse(startMain().isFinishing());
        } finally {
            // Cleared in finally so later tests see no test purchases even if the start throws.
            BillingClient.setTestPurchases();
        }
        assertFalse(AppPreferences.buyRemoveAd);
        assertFalse(AppPreferences.buyColorFont);
    }

    @Test
    public void ratePromptAfterTwoDaysAndNoStopsItForGood() {
        installed(2);
        startMain();
        AlertDialog prompt = ratePrompt();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AppPreferences.askRate);

        AppPreferences.askRate = true; // its first value, as in a new process: the stored "No" must win
        // Forgets earlier dialogs, so ratePrompt can only find one shown by the next start.
        ShadowDialog.reset();
        startMain();
        assertNull(ratePrompt());
    }

    @Test
    public void ratePromptWaitsTwoDaysThenYesOpensStore() {
        installed(1);
        startMain();
        assertNull(ratePrompt());

        // Moves the install time to three days back, so the second start shows the prompt.
        installed(3);
        MainActivity activity = startMain();
        ratePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // Yes opens the store page for this package and also stops further prompts.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertFalse(AppPreferences.askRate);
    }
}
