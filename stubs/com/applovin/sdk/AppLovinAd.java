// Stand-in for the AppLovin SDK's AppLovinAd (not served by any registry here): no network,
// a marker for a loaded placeholder ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
