// Small working replacement for the GDPR consent-dialog library's GDPRLocation (not served by any
// registry here): where the user is, as far as the check could tell.
package com.michaelflisar.gdprdialog;

public enum GDPRLocation {
    UNDEFINED,
    IN_EAA_OR_UNKNOWN,
    NOT_IN_EAA
}
