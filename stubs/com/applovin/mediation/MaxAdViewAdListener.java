// Stand-in for the AppLovin MAX SDK's MaxAdViewAdListener (not served by any registry here):
// no network, the methods the app implements.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
