// Stand-in for the AppLovin SDK's AppLovinMediationProvider (not served by any registry here):
// no network, only the MAX constant.
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
