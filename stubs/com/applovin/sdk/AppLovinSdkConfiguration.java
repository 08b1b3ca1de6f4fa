// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration (not served by any registry here):
// no network, the country code comes from the device locale.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public ConsentDialogState getConsentDialogState() {
        return ConsentDialogState.UNKNOWN;
    }
}
