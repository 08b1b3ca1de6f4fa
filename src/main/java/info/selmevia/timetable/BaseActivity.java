/*
 * Base activity that applies the theme, connects a Play Billing client when Google Play Services
 * is available, and may ask the user to rate the app. The client is built with
 * PurchaseUpdateListener and BillingSetupListener2, and onDestroy ends its connection. The rate
 * prompt appears only while the askRate preference is set, a store package is installed and at
 * least two whole days have passed since install. Each of its two buttons turns the preference off
 * through its listener.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaseActivity extends AdsConsentActivity {
    /**
     * A field initializer runs at construction, so this is the activity itself; the rate dialog
     * listeners pass it to AppPreferences.
     */
    Context context = this;
    /**
     * Stays null when Play Services is unavailable; onDestroy and BillingSetupListener2 both read
     * it.
     */
    BillingClient billingClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TimetableUtils.applyTheme(context, this);

        // If the availability check throws, the flag stays false and no billing client is built.
        boolean mIsPlayServices = false;
        try {
            final int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (isAvailable == ConnectionResult.SUCCESS) {
                mIsPlayServices = true;
            } else {
                mIsPlayServices = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mIsPlayServices) {

                billingClient = BillingClient.newBuilder(this)
                        .setListener(new PurchaseUpdateListener(this))
                        .enablePendingPurchases()
                        .build();
                // Setup completes asynchronously; BillingSetupListener2 receives the result and
                // queries purchases only on an OK response.
                billingClient.startConnection(new BillingSetupListener2(this));
        }

        if (AppPreferences.askRate) {
            long installTime = TimetableUtils.getInstallTime(context);

            Calendar calendar = Calendar.getInstance();
            Calendar installTimeCalendar = Calendar.getInstance();
            installTimeCalendar.setTimeInMillis(installTime);
            Date curTime = calendar.getTime();
            long diff = installTimeCalendar.getTime().getTime() - curTime.getTime();
            // The division truncates toward zero before abs, so this counts whole days between
            // install and now in either direction; for example 47 hours gives 1 and 49 hours gives
            // 2.
            long diffInDays = Math.abs(diff / (24 * 60 * 60 * 1000));

            boolean marketInstalled = false;
            try {
                PackageManager pm = getPackageManager();
                List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES );
                // Looks for either store package name and stops at the first match.
                for (PackageInfo pi : packs) {
                    String pkgName = pi.packageName;
                    if ((pkgName.equals("com.google.market")) || (pkgName.equals("com.android.vending"))) {
                        marketInstalled = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // assume the market is available when the package list cannot be read
                marketInstalled = true;
            }

            if ((marketInstalled) && (diffInDays >= 2)) {//the market is available, show the Rate option; rate after 2 days since installed
                String title = getString(R.string.rate);
                String msg = getString(R.string.do_you_rate);
                String okBtn = getString(R.string.yes);
                String cancelBtn = getString(R.string.no);

                // Both listeners set askRate to false, so after either answer later launches skip
                // this block.
                DialogInterface.OnClickListener okListener = new MarketRateClickListener(this);
                DialogInterface.OnClickListener cancelListener = new RateDeclineClickListener(this);

                TimetableUtils.showTwoButtonDialog(context, title, msg, okBtn, cancelBtn, okListener, cancelListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers launches where Play Services was unavailable; any exception from
        // ending the connection is only printed.
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
