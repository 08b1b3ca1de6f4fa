// Small working replacement for the GDPR consent-dialog library's GDPRConsent (not served by any
// registry here): the user's choice, or UNKNOWN while none is stored.
package com.michaelflisar.gdprdialog;

public enum GDPRConsent {
    UNKNOWN,
    NO_CONSENT,
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT,
    AUTOMATIC_PERSONAL_CONSENT
}
