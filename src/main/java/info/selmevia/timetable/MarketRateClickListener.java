/*
 * Positive-button handler for the rate prompt. It opens the app's store page through a market URI
 * built from the package name, then sets askRate to false. The preference is cleared even when no
 * app can handle the URI.
 */
package info.selmevia.timetable;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;

class MarketRateClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    MarketRateClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // An ActivityNotFoundException is swallowed, so the preference below is still cleared.
            safeStartActivity(activity, goToMarket);
        } catch (ActivityNotFoundException e) {
        }
        AppPreferences.getInstance(activity.context).setAskRate(false);
    }

    /**
     * Logs a debug line and returns without action for a null intent; otherwise it starts the
     * activity, and any exception other than the one caught by the caller propagates.
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }
}
