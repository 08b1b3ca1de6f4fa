// Stand-in for the AppLovin SDK's AppLovinSdkUtils (not served by any registry here): no network,
// only the dp conversion the app calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
