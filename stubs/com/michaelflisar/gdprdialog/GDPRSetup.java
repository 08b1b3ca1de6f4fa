// Small working replacement for the GDPR consent-dialog library's GDPRSetup (not served by any
// registry here): only the options the app sets; those the plain dialog has no use for are ignored.
package com.michaelflisar.gdprdialog;

public class GDPRSetup {
    final String[] networks;
    String privacyPolicyUrl;
    boolean allowNoConsent;
    boolean forceSelection;
    GDPRLocationCheck locationCheck = GDPRLocationCheck.DEFAULT_WITH_FALLBACKS;

    public GDPRSetup(String... networks) {
        this.networks = networks;
    }

    public GDPRSetup withPrivacyPolicy(String url) {
        privacyPolicyUrl = url;
        return this;
    }

    public GDPRSetup withAllowNoConsent(boolean allow) {
        allowNoConsent = allow;
        return this;
    }

    public GDPRSetup withForceSelection(boolean force) {
        forceSelection = force;
        return this;
    }

    public GDPRSetup withCheckRequestLocation(GDPRLocationCheck check) {
        locationCheck = check;
        return this;
    }

    // The options below have no effect on the plain dialog.

    public GDPRSetup withPaidVersion(boolean paidVersion) {
        return this;
    }

    public GDPRSetup withCustomDialogTheme(int themeResId) {
        return this;
    }

    public GDPRSetup withExplicitAgeConfirmation(boolean explicit) {
        return this;
    }

    public GDPRSetup withExplicitNonPersonalisedConfirmation(boolean explicit) {
        return this;
    }

    public GDPRSetup withBottomSheet(boolean bottomSheet) {
        return this;
    }

    public GDPRSetup withShortQuestion(boolean shortQuestion) {
        return this;
    }

    public GDPRSetup withNoToolbarTheme(boolean noToolbarTheme) {
        return this;
    }

    public GDPRSetup withShowPaidOrFreeInfoText(boolean show) {
        return this;
    }
}
