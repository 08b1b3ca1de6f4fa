/*
 * Gates ads behind a GDPR consent check, then shows AppLovin ads in the activity's ad slot.
 * prepareConsent decides whether to ask for consent at all. checkConsent starts the consent dialog
 * library, and that library's callbacks pass the state to GdprConsentHelper; the granted action
 * set here calls showAd. showAd reads the shared consent flags and age data, pushes them into the
 * AppLovin privacy settings, and then has either initAds (MAX banner, MREC or interstitial) or
 * BannerLoadListener (plain AppLovin banner) create the ad view once the SDK has initialized. The
 * created ad objects are kept in fields so that the lifecycle methods can pause, resume and
 * destroy them.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;
import com.safedk.android.internal.special.SpecialsBridge;

public class AdsConsentActivity extends AppCompatActivity implements GDPR.IGDPRCallback  {

    /**
     * Ad kinds that showAd accepts: BANNER and MREC are placed in a RelativeLayout slot, while
     * INTER is a full-screen interstitial that needs no slot.
     */
    enum AdFormat {
        BANNER,MREC,INTER
    }

    /**
     * Built in checkConsent and read again by onConsentNeedsToBeRequested and onConsentInfoUpdate,
     * so it must be set before the consent library calls back.
     */
    private GDPRSetup gdprSetup;
    /**
     * These callbacks and the two flags below are saved by checkConsent for the later asynchronous
     * onConsentInfoUpdate, which passes them on to GdprConsentHelper.applyConsentState.
     */
    private Runnable grantedAction;
    private Runnable deniedAction;
    private boolean allowAds = true;
    private boolean requireConsent = false;

    /**
     * Package-private because BannerLoadListener assigns it; keeping it here lets onPause,
     * onResume and onDestroy reach that banner.
     */
    AppLovinAdView appLovinBanner = null;
    private MaxAdView maxBannerView = null;
    private MaxInterstitialAd maxInterstitial = null;

    /**
     * Replaced on each showAd call that gets past its early returns, and run by notifyAdClosed
     * when an interstitial is hidden; null means nothing runs.
     */
    private Runnable adClosedAction = null;

    /**
     * Set in onCreateOptionsMenu when the menu holds the debug or the consent item;
     * onOptionsItemSelected handles items only when one of them is true.
     */
    private boolean hasDebugMenu = false;
    private boolean hasConsentMenu = false;

    /**
     * Initializes the SDK with MAX mediation, then creates one ad object for adFormat inside the
     * asynchronous init callback. layout is touched only for BANNER and MREC, so it may be null
     * for INTER, which showAd allows.
     */
    private void initAds(Context context, RelativeLayout layout, AdFormat adFormat) {

        // Initialize the AppLovin SDK
        AppLovinSdk.getInstance( context ).setMediationProvider( AppLovinMediationProvider.MAX );

        // Do-not-sell and the test devices are set both before initializeSdk and again inside its
        // callback.
        AppLovinPrivacySettings.setDoNotSell( true, context );
        AppLovinHelper.setTestDevices( context );

        AppLovinSdk.initializeSdk( context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

                AdFormat INTER = AdFormat.INTER;
                AdFormat BANNER = AdFormat.BANNER;
                AdFormat MREC = AdFormat.MREC;

                // Runs before the finishing check, so the configuration is read even when no ad
                // will be created; getAgeLimit later reads AppLovinHelper.countryCode.
                AppLovinHelper.loadCountryCode( configuration );

                // AppLovin SDK is initialized, start loading ads
                AdsConsentActivity activity = AdsConsentActivity.this;
                // Init finishes asynchronously; if the activity is closing by then, no ad object
                // is created or attached.
                if( activity.isFinishing() ) return;

                AppLovinHelper.disableTracking( context );

                AppLovinPrivacySettings.setDoNotSell( true, context );
                AppLovinHelper.setTestDevices( context );

                // dpToPx scales to pixels, for example 300x250 dp on a screen with density 2.0
                // becomes 600x500 px.
                if( adFormat == MREC ) { // 300x250
                    activity.maxBannerView = new MaxAdView( "YOUR_MAX_MREC_AD_UNIT_ID", context );
                    int maxAdWidth = AppLovinSdkUtils.dpToPx( context, 300 );
                    int maxAdHeight = AppLovinSdkUtils.dpToPx( context, 250 );
                    activity.maxBannerView.setLayoutParams( new FrameLayout.LayoutParams( maxAdWidth, maxAdHeight ) );
                }
                else if( adFormat == BANNER ) { // full width x 50
                    activity.maxBannerView = new MaxAdView( "YOUR_MAX_BANNER_AD_UNIT_ID", context );
                    int maxAdHeight = AppLovinSdkUtils.dpToPx( context, 50 );
                    activity.maxBannerView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, maxAdHeight ) );
                    // The adaptive banner flag is set only when TimetableUtils.isPOrLater() is
                    // true; otherwise the fixed 50 dp height stands.
                    if( TimetableUtils.isPOrLater() ) {
                        activity.maxBannerView.setExtraParameter( "adaptive_banner", "true" );
                    }
                }
                else if( adFormat == INTER ) {
                    // Unlike the banner views, the interstitial is built with the activity itself
                    // rather than the context.
                    activity.maxInterstitial = new MaxInterstitialAd( "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", activity );
                }

                if( adFormat == MREC || adFormat == BANNER ) { // show Banner / MREC

                    if( activity.maxBannerView != null ) {
                        // Alpha 00 makes the background fully transparent, so the slot shows
                        // through until an ad draws.
                        activity.maxBannerView.setBackgroundColor( Color.parseColor( "#00ffffff" ) );
                        activity.maxBannerView.setListener( new MaxAdViewAdListener() {
                            @Override
                            public void onAdLoaded(final MaxAd ad) {
                            }

                            @Override
                            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                            }

                            @Override
                            public void onAdDisplayed(final MaxAd ad) {
                                // The tvAdText placeholder is hidden only once an ad is actually
                                // displayed, so it stays visible when loading fails.
                                hideAdText(activity);
                            }

                            @Override
                            public void onAdHidden(final MaxAd ad) {
                            }

                            @Override
                            public void onAdClicked(final MaxAd ad) {
                            }

                            @Override
                            public void onAdExpanded(final MaxAd ad) {
                            }

                            @Override
                            public void onAdCollapsed(final MaxAd ad) {
                            }

                            @Override
                            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                            }
                        } );

                        // The view is added to the slot right after loading starts, whether or not
                        // an ad ever arrives.
                        activity.maxBannerView.loadAd();
                        layout.addView( activity.maxBannerView );

                    }
                }
                else if( adFormat == INTER ) { // interstitials

                    if( activity.maxInterstitial != null ) {
                        activity.maxInterstitial.setListener( new MaxAdListener() {
                            @Override
                            public void onAdLoaded(final MaxAd ad) {
                            }

                            @Override
                            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                            }

                            @Override
                            public void onAdDisplayed(final MaxAd ad) {
                            }

                            @Override
                            public void onAdClicked(final MaxAd ad) {
                            }

                            // Hiding the interstitial is the only event in this file that calls
                            // notifyAdClosed, and so the only one that runs adClosedAction.
                            @Override
                            public void onAdHidden(final MaxAd ad) {
                                // Interstitial ad is hidden
                                activity.notifyAdClosed();
                            }

                            @Override
                            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                            }
                        } );

                        // Load the first ad
                        activity.maxInterstitial.loadAd();
                    }
                }
            }
        } );
    }

    /**
     * Static so BannerLoadListener can call it with its stored activity; an exception from the
     * lookup is printed and ignored.
     */
    static void hideAdText(AdsConsentActivity activity) {
        try {
            TextView textView = activity.findViewById(R.id.tvAdText);
            if (textView != null) {
                textView.setVisibility(View.GONE); // hide
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Age threshold for the age gate: 16 when AppLovinHelper.countryCode is "US" or "CA",
     * otherwise 18, including when no code is known. For example "CA" gives 16 and "DE" gives 18.
     */
    private int getAgeLimit() {

        int result = 18;

        try {

            if( TextUtils.isEmpty( AppLovinHelper.countryCode ) == false ) {
                if( AppLovinHelper.countryCode.equals( "US" ) || AppLovinHelper.countryCode.equals( "CA" ) ) {
                    // US and Canada use a lower age limit
                    result = 16;
                }
            }

        } catch( Exception e ) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * An exception thrown by the callback is printed and swallowed rather than passed back into
     * the ad SDK's listener.
     */
    public void notifyAdClosed(){
        try {
            // notify user of ad completion so they can load something
            if( adClosedAction != null ) {
                adClosedAction.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the callbacks and flags, then asks the GDPR library whether consent must be
     * collected; the answer arrives later through onConsentInfoUpdate or
     * onConsentNeedsToBeRequested. If any step throws, the error is logged and the flow stops
     * here.
     */
    protected void checkConsent(Context context, Runnable granted, Runnable denied, boolean allowAds, boolean requireConsent) {

        try {
            Log.d("timetable", "*** STATE check...");

            this.grantedAction = granted;
            this.deniedAction = denied;
            this.allowAds = allowAds;
            this.requireConsent = requireConsent;

            GDPR.getInstance().init(this);

            // Create the GDPR setup here...
            String gdprActionUrl = context.getString(R.string.privacy_policy_url);
            // gdprSetup has to exist before checkIfNeedsToBeShown, because the callbacks it
            // triggers read that field.
            gdprSetup = GdprConsentHelper.buildGdprSetup(gdprActionUrl);

            // Check if the Dialog needs to be shown
            GDPR.getInstance().checkIfNeedsToBeShown(this, gdprSetup);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("timetable", "*** ERR: " + e.getMessage());
        }
    }

    /**
     * Sets the slot to GONE whenever the view id resolves; a missing layout or any exception
     * leaves the views unchanged.
     */
    public void hideAdLayout(int adRelativeLayoutId){
        try {
            RelativeLayout layout = findViewById(adRelativeLayoutId);
            if( layout != null ) {

                if (TimetableUtils.isPortrait(this)) {
                    layout.setVisibility(View.GONE);
                }
                else {
                    if (TimetableUtils.isNetworkConnected(this)) {
                        layout.setVisibility( View.GONE ); // in landscape, hide
                    }
                    else {
                        layout.setVisibility( View.GONE ); // no network, simply hide
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one ad of adFormat in the slot adRelativeLayoutId, or hides the slot when ads cannot
     * run. The order matters: the age checks may clear consentGranted, so they run before consent
     * is reported to AppLovin, and consent is reported before any SDK initialization starts.
     */
    public void showAd(final Context context, int adRelativeLayoutId, final AdFormat adFormat, Runnable onClosed) {

        AdFormat MREC = AdFormat.MREC;
        AdFormat BANNER = AdFormat.BANNER;

        // These early returns happen before adClosedAction is replaced, so a null context or a
        // finishing activity keeps the previous close callback.
        if(context == null) {
            return;
        }

        if(this.isFinishing()){
            return;
        }

        // Replaces any previous close callback; notifyAdClosed runs this one.
        adClosedAction = onClosed;

        RelativeLayout layout = findViewById( adRelativeLayoutId );
        // Only the slot formats need the layout; for INTER a missing layout is allowed and null is
        // passed on to initAds.
        if( adFormat == BANNER || adFormat == MREC ) {

            if( layout == null ) {
                return;
            }

            layout.setVisibility( View.VISIBLE );

        }

        //================================================

        boolean isConsentFlowStarted = GdprConsentHelper.consentFlowStarted;
        boolean adsAllowed;

        // Ads are only shown once the consent flow has started and consent was not denied; either
        // failing, or no network, hides the slot.
        adsAllowed = isConsentFlowStarted && !GdprConsentHelper.consentDenied;

        // Even with consent settled, showing nothing while offline avoids leaving an empty visible
        // slot.
        boolean isNetworkAvailable = TimetableUtils.isNetworkConnected(context);

        if( !adsAllowed || !isNetworkAvailable ) { // consent not specified or no connection, hide

            if( adFormat == BANNER || adFormat == MREC ) {
                hideAdLayout( adRelativeLayoutId );// INTER: nothing to hide
            }
            return;
        }

        //================================================

        if( AppPreferences.outsideEea &&
                AppPreferences.isAgeCheckRecorded() ) { // check Age once again

            // Outside the EEA with a recorded age, a user for whom AgeGateUtils.isOlderThanYears
            // returns false at the country limit (16 for "CA", 18 for "DE") is marked
            // age-restricted and loses consent.
            if( AgeGateUtils.isOlderThanYears( getAgeLimit() ) == false ) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser( true, context );
                GdprConsentHelper.consentGranted = false;
            }
            else {
                AppLovinPrivacySettings.setIsAgeRestrictedUser( false, context );
            }

        }

        // Inside the EEA the age is rechecked only when consent is not granted and an age is set;
        // this block can keep consentGranted false but never sets it true.
        if( AppPreferences.outsideEea == false && GdprConsentHelper.consentGranted == false && AppPreferences.isAgeCheckSet() ) { // if consent denied and set Age

            if( AgeGateUtils.isOlderThanYears( getAgeLimit() ) == false ) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser( true, context );
                GdprConsentHelper.consentGranted = false;
            }
            else {
                AppLovinPrivacySettings.setIsAgeRestrictedUser( false, context );
            }

        }

        //================================================

        if( GdprConsentHelper.consentGranted ) {
            // Reflects consentGranted after the age checks above, so a user who failed the age
            // gate is reported without consent.
            AppLovinPrivacySettings.setHasUserConsent( true, context );
        }
        else {
            AppLovinPrivacySettings.setHasUserConsent( false, context );
        }

        // Ads start outside the EEA in every case, inside the EEA with consentGranted, and
        // otherwise only while consentDenied is false.
        if( AppPreferences.outsideEea ) { // initialise ads even if age is below 18
            initAds(context, layout, adFormat);
        }
        else if( GdprConsentHelper.consentGranted ) { // user has granted consent
            initAds(context, layout, adFormat);
        }
        else if( GdprConsentHelper.consentDenied == false ) { // not granted consent, but also not denied

            // With no decision yet, an interstitial takes the MAX path, while slot formats load a
            // plain AppLovin banner through BannerLoadListener.
            if( adFormat == AdFormat.INTER ) {
                initAds(context, layout, adFormat);
            }
            else { // banner, mrec

                // initialise the SDK first, then load a plain AppLovin banner

                if (this.isFinishing()) {
                    return;
                }

                AppLovinHelper.setTestDevices( context );

                // Consent is reported as false once more, right before this separate
                // initialization.
                AppLovinPrivacySettings.setHasUserConsent( false, context );

                // BannerLoadListener stores the banner in appLovinBanner and adds it to layout;
                // layout is non-null here because slot formats returned earlier when it was
                // missing.
                AppLovinSdk.initializeSdk( context, new BannerLoadListener( this, context, layout ) );
            }

        }

        //================================================
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Either ad view may be null if no ad of that kind was created; any exception is ignored
        // so the lifecycle continues. Auto refresh stopped here is restarted in onResume.
        try {
            if( maxBannerView != null ) {
                maxBannerView.stopAutoRefresh();
            }

            if( appLovinBanner != null ) {
                appLovinBanner.pause();
            }
        } catch( Exception e ) { }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if( maxBannerView != null ) {
                maxBannerView.startAutoRefresh();
            }

            if( appLovinBanner != null ) {
                appLovinBanner.resume();
            }
        } catch( Exception e ) { }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases whichever ad objects exist; the MAX banner first stops refreshing and is then
        // destroyed through SpecialsBridge.maxAdViewDestroy.
        try {
            if( maxBannerView != null ) {
                maxBannerView.stopAutoRefresh();
                SpecialsBridge.maxAdViewDestroy( maxBannerView );
            }

            if( appLovinBanner != null ) {
                appLovinBanner.destroy();
            }

            if( maxInterstitial != null ) {
                maxInterstitial.destroy();
            }
        } catch( Exception e ) { }
    }

    /**
     * Starts the consent flow only when AppPreferences.buyRemoveAd is false, the screen is
     * portrait and a network is connected; if any of these fails, the banner slot is hidden
     * instead. For example, portrait and online with buyRemoveAd false calls checkConsent, while
     * the same in landscape calls hideAdLayout.
     */
    public void prepareConsent() {

        Log.d("timetable", "*** prepareConsent2022");

        boolean removeAd = AppPreferences.buyRemoveAd;
        boolean isPortrait = TimetableUtils.isPortrait(this);
        boolean isNetwork = TimetableUtils.isNetworkConnected(this);

        boolean goConsent = false;
        if (removeAd == false) {
            goConsent = true;
        }

        if (isPortrait == false) {
            goConsent = false;
        }

        if (isNetwork == false) {
            goConsent = false;
        }

        if (goConsent) {
            // On grant, showAd puts a BANNER in adRelativeLayout with no close callback; on denial
            // nothing happens; allowAds and requireConsent are both passed as true.
            checkConsent(this, new Runnable() {
                @Override
                public void run() {
                    // granted
                    showAd(AdsConsentActivity.this, R.id.adRelativeLayout, AdFormat.BANNER, null);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // denied
                }
            }, true, true);
        }
        else {
            hideAdLayout(R.id.adRelativeLayout);
        }

    }

    /**
     * Hands the new state, together with the actions and flags saved by checkConsent, to
     * GdprConsentHelper.applyConsentState.
     */
    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState) {
        // called whenever the consent state is updated
        GdprConsentHelper.applyConsentState(consentState, isNewState, this, gdprSetup, this, grantedAction, deniedAction, allowAds, requireConsent);
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData data) {
        // Nothing is shown if the activity is finishing; otherwise App.adsAllowed is set true
        // before the dialog opens for the location in data.
        if (!this.isFinishing()) {
            // Show Consent Dialog - needs to be shown
            App.adsAllowed = true;
            GDPR.getInstance().showDialog(this, gdprSetup, data.getLocation());
        }
    }

    /**
     * Only records whether the menu holds these items; the menu itself is left unchanged here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (menu != null) {

            MenuItem menuItemDebug = menu.findItem(R.id.action_debugger);
            MenuItem menuItemConsent = menu.findItem(R.id.update_consent);

            if (menuItemDebug != null) {
                this.hasDebugMenu = true;
            }
            if (menuItemConsent != null) {
                this.hasConsentMenu = true;
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The consent item is made visible only after the consent flow has started and the library
        // reports the location as IN_EAA_OR_UNKNOWN or UNDEFINED; this method never hides it.
        if (this.hasConsentMenu && GdprConsentHelper.consentFlowStarted) {
            if (menu != null) {

                try {

                    GDPRConsentState consentState = GDPR.getInstance().getConsentState();
                    if( consentState != null ) {
                        GDPRLocation location = consentState.getLocation();
                        if( location != null &&
                                ( location == GDPRLocation.IN_EAA_OR_UNKNOWN || location == GDPRLocation.UNDEFINED ) ) {
                            MenuItem menuItemConsent = menu.findItem( R.id.update_consent );
                            if (menuItemConsent != null) {
                                menuItemConsent.setVisible( true );
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (hasDebugMenu || hasConsentMenu) {
            final int id = item.getItemId();

            // Resets the stored consent and reruns checkConsent with null actions and
            // requireConsent false; super is still called for every item.
            if (id == R.id.update_consent) {
                GDPR.getInstance().resetConsent();
                checkConsent(AdsConsentActivity.this, null, null, true, false);
            }
        }

        return super.onOptionsItemSelected(item);

    }
}
