// Stand-in for the AppLovin MAX SDK's MaxError (not served by any registry here): no network,
// so no error is ever reported.
package com.applovin.mediation;

public interface MaxError {
}
