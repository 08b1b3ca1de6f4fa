/*
 * Keeps app-wide consent flags and turns a GDPR dialog result into them. applyConsentState is the
 * entry point. It marks the flow as started and records whether the user counts as outside the
 * EEA. It then sets the AppLovin consent flag and runs the afterConsent callback, either at once
 * or after an age gate dialog. buildGdprSetup supplies the dialog configuration that
 * applyConsentState reopens for a stored refusal. The three static flags are public, so other code
 * reads them, and each consent case rewrites them.
 */
package info.selmevia.timetable;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRLocationCheck;
import com.michaelflisar.gdprdialog.GDPRSetup;

public class GdprConsentHelper {
    /**
     * The flags start as "denied" and only change once a consent case runs.
     * NON_PERSONAL_CONSENT_ONLY leaves both granted and denied false.
     */
    public static boolean consentGranted = false;
    public static boolean consentDenied = true;
    public static boolean consentFlowStarted = false;

    /**
     * Without an age gate, consent is granted at once through grantConsent. With one, afterConsent
     * runs directly only if an age check is already recorded; otherwise the age gate dialog
     * receives afterConsent. The AppLovin flag is not touched on that path.
     */
    private static void runOrRequestConsent(Context context, boolean requireAgeGate, Runnable afterConsent) {
        if (!requireAgeGate) {
            consentGranted = true;
            consentDenied = false;
            grantConsent(context, afterConsent);
            return;
        }
        // Preferences are reloaded first, so the static isAgeCheckRecorded check below reads the
        // stored values.
        AppPreferences.getInstance(context).loadPreferences();
        if (!AppPreferences.isAgeCheckRecorded()) {
            AgeGateUtils.showAgeGateDialog(context, afterConsent, true);
        } else if (afterConsent != null) {
            afterConsent.run();
        }
    }

    /**
     * Names AppLovin and AdMob as the networks. It allows a "no consent" answer, forces a
     * selection and shows the dialog as a bottom sheet asking the short question. It also asks the
     * user to confirm the non-personalised choice explicitly.
     */
    public static GDPRSetup buildGdprSetup(String privacyPolicyUrl) {
        return new GDPRSetup(GDPRDefinitions.APPLOVIN, GDPRDefinitions.ADMOB)
                .withPrivacyPolicy(privacyPolicyUrl)
                .withAllowNoConsent(true)
                .withPaidVersion(true)
                .withCustomDialogTheme(R.style.AppThemeForGdprBottomSheet)
                .withExplicitAgeConfirmation(false)
                .withExplicitNonPersonalisedConfirmation(true)
                .withCheckRequestLocation(GDPRLocationCheck.DEFAULT_WITH_FALLBACKS)
                .withBottomSheet(true)
                .withForceSelection(true)
                .withShortQuestion(true)
                .withNoToolbarTheme(false)
                .withShowPaidOrFreeInfoText(false);
    }

    /**
     * T must be both an activity and a GDPR callback. The activity is used for saving the
     * preference and for reopening the dialog. A new decision and a stored one run separate
     * switches. Only a new NO_CONSENT opens the upgrade screen, and only a stored NO_CONSENT can
     * reopen the dialog.
     */
    public static <T extends AppCompatActivity & GDPR.IGDPRCallback> void applyConsentState(final GDPRConsentState state, boolean isNewState, final Context ctx, final GDPRSetup setup, final T activity, final Runnable afterConsent, final Runnable onDenied, boolean forceShow, final boolean requireAgeGate) {
        // Set before either switch, so it is true even when the consent value matches no case.
        consentFlowStarted = true;
        if (isNewState) {
            switch (state.getConsent()) {
                case AUTOMATIC_PERSONAL_CONSENT:
                    // Only automatic personal consent stores outsideEea as true; every other case
                    // stores false.
                    saveConsentPreference(activity, true);
                    consentGranted = true;
                    consentDenied = false;
                    // Automatic consent may still pass through the age gate when requireAgeGate is
                    // set, unlike PERSONAL_CONSENT below.
                    runOrRequestConsent(ctx, requireAgeGate, afterConsent);
                    break;
                case PERSONAL_CONSENT:
                    saveConsentPreference(activity, false);
                    consentGranted = true;
                    consentDenied = false;
                    grantConsent(ctx, afterConsent);
                    break;
                case NO_CONSENT:
                    saveConsentPreference(activity, false);
                    consentGranted = false;
                    consentDenied = true;
                    AppLovinPrivacySettings.setHasUserConsent(false, ctx);
                    if (onDenied != null) {
                        onDenied.run();
                    }
                    // A newly refused consent sends the user to the upgrade screen.
                    TimetableUtils.startUpgradeActivity(ctx);
                    break;
                case NON_PERSONAL_CONSENT_ONLY:
                    saveConsentPreference(activity, false);
                    consentGranted = false;
                    consentDenied = false;
                    // Passes false for the age gate flag, whatever requireAgeGate the caller gave.
                    declineConsent(ctx, afterConsent, false);
                    break;
            }
            return;
        }

        // A stored decision uses the same mapping as a new one, except for the NO_CONSENT
        // re-prompt below.
        switch (state.getConsent()) {
            case NO_CONSENT:
                saveConsentPreference(activity, false);
                consentGranted = false;
                consentDenied = true;
                AppLovinPrivacySettings.setHasUserConsent(false, ctx);
                if (onDenied != null) {
                    onDenied.run();
                }
                try {
                    // isNewState is always false on this path; the dialog is reopened only when
                    // forced and the activity is still alive.
                    if (forceShow && !isNewState && state.getConsent() == GDPRConsent.NO_CONSENT && !activity.isFinishing()) {
                        // The ads flag is set to true just before the consent dialog is shown
                        // again.
                        App.adsAllowed = true;
                        GDPR.getInstance().showDialog(activity, setup, GDPRLocation.IN_EAA_OR_UNKNOWN);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case NON_PERSONAL_CONSENT_ONLY:
                saveConsentPreference(activity, false);
                consentGranted = false;
                consentDenied = false;
                declineConsent(ctx, afterConsent, false);
                break;
            case AUTOMATIC_PERSONAL_CONSENT:
                saveConsentPreference(activity, true);
                consentGranted = true;
                consentDenied = false;
                runOrRequestConsent(ctx, requireAgeGate, afterConsent);
                break;
            case PERSONAL_CONSENT:
                saveConsentPreference(activity, false);
                consentGranted = true;
                consentDenied = false;
                grantConsent(ctx, afterConsent);
                break;
        }
    }

    /**
     * Stores the outside-EEA flag in the app preferences. The activity only serves as the context
     * here.
     */
    private static <T extends AppCompatActivity & GDPR.IGDPRCallback> void saveConsentPreference(T activity, boolean outsideEea) {
        AppPreferences.getInstance(activity).setOutsideEea(outsideEea);
    }

    /**
     * A null context returns before anything is set, so afterConsent does not run either.
     */
    private static void grantConsent(Context ctx, Runnable afterConsent) {
        if (ctx == null) return;
        AppLovinPrivacySettings.setHasUserConsent(true, ctx);
        if (afterConsent != null) afterConsent.run();
    }

    /**
     * The AppLovin flag is cleared in every call. With no callback, nothing else happens. With a
     * callback, it runs directly once an age check is set, and otherwise through the age gate
     * dialog.
     */
    private static void declineConsent(Context ctx, Runnable afterConsent, boolean requireAgeGate) {
        AppLovinPrivacySettings.setHasUserConsent(false, ctx);
        if (afterConsent != null) {
            AppPreferences.getInstance(ctx).loadPreferences();
            if (!AppPreferences.isAgeCheckSet()) {
                AgeGateUtils.showAgeGateDialog(ctx, afterConsent, requireAgeGate);
            } else {
                afterConsent.run();
            }
        }
    }
}
