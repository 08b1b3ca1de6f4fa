// Stand-in for the AppLovin MAX SDK's MaxAdView (not served by any registry here): no network,
// loadAd shows a grey "Ad" placeholder and calls onAdLoaded, then onAdDisplayed: a banner or MREC
// is displayed as soon as it has loaded.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinAdView.showPlaceholder(this);
        // Both callbacks run within loadAd; the real SDK calls back later, after loading.
        if (listener != null) {
            MaxAd ad = new MaxAd() { };
            listener.onAdLoaded(ad);
            listener.onAdDisplayed(ad);
        }
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
