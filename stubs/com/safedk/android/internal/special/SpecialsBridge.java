// Stand-in for SafeDK's instrumentation SpecialsBridge (not served by any registry here): a plain
// pass-through that makes the wrapped call.
package com.safedk.android.internal.special;

import com.applovin.mediation.ads.MaxAdView;

public class SpecialsBridge {
    public static void maxAdViewDestroy(MaxAdView adView) {
        adView.destroy();
    }
}
