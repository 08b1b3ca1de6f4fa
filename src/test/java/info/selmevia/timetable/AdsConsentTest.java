/*
 * Drives the first-start consent and age-gate flow of the main, age-verify and settings screens,
 * and checks how the ad area and the ad SDK's privacy flags respond. Each test starts an activity
 * and answers the dialog it shows by clicking a button and idling the main looper. It then
 * inspects the ad area's direct MaxAdView children, the stored birth date or the SDK flags. The
 * class-level German region qualifier is the case in which the tests expect a consent dialog; the
 * one test that switches to en-rUS expects only the age gate.
 */
package info.selmevia.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w360dp-h800dp")
public class AdsConsentTest {

    /**
     * Runs before every test, so each one starts as a user who is not age-restricted.
     */
    @Before
    public void newUser() {
        // The app's own static state is reset by TestApp; the ad SDK stand-in keeps its own.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, RuntimeEnvironment.getApplication());
    }

    /** Starts the main screen and answers the consent dialog it shows with the given button. */
    private MainActivity answerConsent(int button) {
        // setup() brings the activity to resumed, by which time the consent prompt must be
        // showing, so the latest dialog is taken to be it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The consent prompt is a framework AlertDialog, unlike the age gate, which enterBirthDate
        // casts to the AndroidX one; a wrong type or a hidden dialog fails here before any click.
        assertTrue(consent instanceof AlertDialog && consent.isShowing());
        ((AlertDialog) consent).getButton(button).performClick();
        // Runs what the click posted to the main thread before the caller asserts on the ad area
        // or the flags.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Counts only direct children of the area that are MaxAdView; an ad nested deeper is not
     * counted, so 1 means exactly one ad placed straight in the area.
     */
    private static int adViews(ViewGroup area) {
        int count = 0;
        for (int i = 0; i != area.getChildCount(); i++) {
            count += area.getChildAt(i) instanceof MaxAdView ? 1 : 0;
        }
        return count;
    }

    /** Enters a birth date in the age gate dialog showing now and confirms it. */
    private static long enterBirthDate(int yearsAgo) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker picker = findPicker(dialog.getWindow().getDecorView());
        // With current year Y and yearsAgo 12, the picker is set to 4 March of Y-12; only the year
        // depends on the clock.
        int year = Calendar.getInstance().get(Calendar.YEAR) - yearsAgo;
        picker.updateDate(year, Calendar.MARCH, 4);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Calendar birth = Calendar.getInstance();
        // clear() zeroes every field, hour and millisecond included, so the expected value is
        // midnight of that day in the default time zone, which the tests compare with the stored
        // timestamp.
        birth.clear();
        birth.set(year, Calendar.MARCH, 4);
        return birth.getTimeInMillis();
    }

    /**
     * Depth-first search that returns the first DatePicker in the view tree, or null when the tree
     * has none.
     */
    private static DatePicker findPicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i != ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstStartAsksConsentThenShowsAdPlaceholder() {
        MainActivity activity = answerConsent(DialogInterface.BUTTON_POSITIVE);
        // With consent given, the area is visible, holds one ad view and tvAdText stays gone.
        ViewGroup area = activity.findViewById(R.id.adRelativeLayout);
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(1, adViews(area));
        assertEquals(View.GONE, activity.findViewById(R.id.tvAdText).getVisibility());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    public void refusedConsentShowsNoAdAndOffersUpgrade() {
        MainActivity activity = answerConsent(DialogInterface.BUTTON_NEGATIVE);
        ViewGroup area = activity.findViewById(R.id.adRelativeLayout);
        assertEquals(View.GONE, area.getVisibility());
        assertEquals(0, adViews(area));
        // Refusing consent starts the upgrade screen; getNextStartedActivity pops the first intent
        // this activity started.
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The next start asks again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Consent stays false because the second prompt is left unanswered.
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void birthDateUnderAgeLimitMarksUserAgeRestricted() {
        // Outside the EEA nobody is asked for consent, but the age gate must be answered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twelve years back is under the age limit, so the user is flagged age-restricted and
        // gives no consent, yet the test still expects one ad view.
        long birth = enterBirthDate(12);
        assertEquals(birth, AppPreferences.sp_age_check_birthdate_timestamp_num);
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(1, adViews(activity.findViewById(R.id.adRelativeLayout)));
    }

    @Test
    public void ageVerifyScreenRecordsBirthDateAndCloses() {
        Activity activity = Robolectric.buildActivity(AgeVerifyStartActivity.class).setup().get();
        long birth = enterBirthDate(30);
        assertEquals(birth, AppPreferences.sp_age_check_birthdate_timestamp_num);
        // Confirming a date is expected to finish the age-verify screen.
        assertTrue(activity.isFinishing());
    }

    private static AppPreferenceActivity.SettingsFragment openSettings() {
        AppPreferenceActivity activity = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
        // Idles so the settings fragment is attached before it is looked up in the content frame.
        ShadowLooper.idleMainLooper();
        return (AppPreferenceActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsScreenShowsPreferencesAndAd() {
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        AppPreferenceActivity.SettingsFragment settings = openSettings();
        // Five preferences and five list rows, so every preference has a bound row in the 360x800
        // dp window.
        assertEquals(5, settings.getPreferenceScreen().getPreferenceCount());
        assertEquals(5, settings.getListView().getChildCount());
        ViewGroup area = settings.getActivity().findViewById(R.id.adRelativeLayout);
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(1, adViews(area));
    }

    @Test
    public void reboundSettingsAdRowHoldsOneAd() {
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        AppPreferenceActivity.SettingsFragment settings = openSettings();
        // Forcing the adapter to rebind its rows must not add a second ad view to the area.
        settings.getListView().getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals(1, adViews(settings.getActivity().findViewById(R.id.adRelativeLayout)));
    }

    @Test
    public void closedInterstitialRunsTheCallersFollowUp() {
        MainActivity activity = answerConsent(DialogInterface.BUTTON_POSITIVE);
        // A one-element array, because a lambda may only capture effectively final locals but can
        // change an array element.
        boolean[] followedUp = {false};
        activity.showAd(activity, 0, AdsConsentActivity.AdFormat.INTER, () -> followedUp[0] = true);
        activity.notifyAdClosed();
        assertTrue(followedUp[0]);
    }

    @Test
    public void removeAdPurchaseHidesSettingsAd() {
        answerConsent(DialogInterface.BUTTON_POSITIVE);
        // The purchase flag is written before the settings screen is built, so the screen sees it
        // when it is created.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setBuyRemoveAd(true);
        ViewGroup area = openSettings().getActivity().findViewById(R.id.adRelativeLayout);
        assertEquals(View.GONE, area.getVisibility());
        assertEquals(0, adViews(area));
    }
}
