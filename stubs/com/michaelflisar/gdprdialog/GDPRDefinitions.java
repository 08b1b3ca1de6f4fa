// Small working replacement for the GDPR consent-dialog library's GDPRDefinitions (not served by
// any registry here): the ad networks the app names, shown in the dialog text.
package com.michaelflisar.gdprdialog;

public class GDPRDefinitions {
    public static final String APPLOVIN = "AppLovin";
    public static final String ADMOB = "AdMob";
}
