// Stand-in for the AppLovin MAX SDK's MaxAd (not served by any registry here): no network,
// a marker for a loaded placeholder ad.
package com.applovin.mediation;

public interface MaxAd {
}
