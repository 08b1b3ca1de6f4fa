// Stand-in for the AppLovin SDK's AppLovinAdLoadListener (not served by any registry here):
// no network, the methods the app implements.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
