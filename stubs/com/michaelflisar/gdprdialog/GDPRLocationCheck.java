// Small working replacement for the GDPR consent-dialog library's GDPRLocationCheck (not served by
// any registry here): the only check the app selects; this replacement answers from the locale.
package com.michaelflisar.gdprdialog;

public enum GDPRLocationCheck {
    DEFAULT_WITH_FALLBACKS
}
