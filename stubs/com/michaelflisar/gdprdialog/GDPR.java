// Small working replacement for the GDPR consent-dialog library's GDPR (not served by any registry
// here): keeps the user's choice in SharedPreferences and asks with a plain AlertDialog; no network.
// As the library does, a user found outside the EEA is not asked: personal consent is given
// automatically (AUTOMATIC_PERSONAL_CONSENT).
package com.michaelflisar.gdprdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class GDPR {
    public interface IGDPRCallback {
        void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState);

        void onConsentNeedsToBeRequested(GDPRPreperationData data);
    }

    private static final String PREFS_NAME = "gdpr_consent";
    private static final String KEY_CONSENT = "consent";
    private static final String KEY_LOCATION = "location";
    // EU member states plus Iceland, Liechtenstein, Norway and the United Kingdom.
    private static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB"));

    private static GDPR instance;

    private Context context;

    private GDPR() {
    }

    public static synchronized GDPR getInstance() {
        if (instance == null) {
            instance = new GDPR();
        }
        return instance;
    }

    public GDPR init(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        return this;
    }

    public GDPRConsentState getConsentState() {
        if (context == null) {
            return new GDPRConsentState(GDPRConsent.UNKNOWN, GDPRLocation.UNDEFINED);
        }
        SharedPreferences prefs = prefs();
        GDPRConsent consent = GDPRConsent.valueOf(prefs.getString(KEY_CONSENT, GDPRConsent.UNKNOWN.name()));
        GDPRLocation location = GDPRLocation.valueOf(prefs.getString(KEY_LOCATION, GDPRLocation.UNDEFINED.name()));
        return new GDPRConsentState(consent, location);
    }

    public void resetConsent() {
        if (context != null) {
            prefs().edit().clear().apply();
        }
    }

    /**
     * Reports a stored choice through onConsentInfoUpdate(state, false); outside the EEA stores
     * and reports AUTOMATIC_PERSONAL_CONSENT through onConsentInfoUpdate(state, true); else asks
     * for a choice through onConsentNeedsToBeRequested. Each call happens before this returns.
     */
    public <T extends Activity & IGDPRCallback> void checkIfNeedsToBeShown(T activity, GDPRSetup setup) {
        if (context == null) {
            init(activity);
        }
        GDPRConsentState state = getConsentState();
        if (state.getConsent() != GDPRConsent.UNKNOWN) {
            activity.onConsentInfoUpdate(state, false);
        } else if (checkLocation() == GDPRLocation.NOT_IN_EAA) {
            store(GDPRConsent.AUTOMATIC_PERSONAL_CONSENT, GDPRLocation.NOT_IN_EAA);
            activity.onConsentInfoUpdate(getConsentState(), true);
        } else {
            activity.onConsentNeedsToBeRequested(new GDPRPreperationData(checkLocation()));
        }
    }

    /**
     * Shows a plain dialog; the chosen consent is stored with the given location and reported
     * through onConsentInfoUpdate(state, true).
     */
    public <T extends Activity & IGDPRCallback> void showDialog(T activity, GDPRSetup setup, GDPRLocation location) {
        if (context == null) {
            init(activity);
        }
        String message = "This app is free thanks to ads from " + String.join(", ", setup.networks)
                + ". Choose how your data may be used to show them.";
        if (setup.privacyPolicyUrl != null) {
            message += "\n\nPrivacy policy: " + setup.privacyPolicyUrl;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Ads and your data")
                .setMessage(message)
                .setCancelable(!setup.forceSelection)
                .setPositiveButton("Personal ads", choice(activity, GDPRConsent.PERSONAL_CONSENT, location))
                .setNeutralButton("Non-personal ads", choice(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY, location));
        if (setup.allowNoConsent) {
            builder.setNegativeButton("No consent", choice(activity, GDPRConsent.NO_CONSENT, location));
        }
        builder.show();
    }

    private <T extends Activity & IGDPRCallback> DialogInterface.OnClickListener choice(
            final T activity, final GDPRConsent consent, final GDPRLocation location) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                store(consent, location);
                activity.onConsentInfoUpdate(new GDPRConsentState(consent, location), true);
            }
        };
    }

    private void store(GDPRConsent consent, GDPRLocation location) {
        prefs().edit()
                .putString(KEY_CONSENT, consent.name())
                .putString(KEY_LOCATION, location.name())
                .apply();
    }

    // Stand-in location check without network: answers from the device locale's country.
    private static GDPRLocation checkLocation() {
        String country = Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
        if (country.isEmpty()) {
            return GDPRLocation.UNDEFINED;
        }
        return EEA_COUNTRIES.contains(country) ? GDPRLocation.IN_EAA_OR_UNKNOWN : GDPRLocation.NOT_IN_EAA;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
