/*
 * Shows an AppLovin ad inside a preference row. On each bind, onBindViewHolder finds the hosting
 * activity and decides whether ads may show, using the purchase flag, TimetableUtils.canShowAds
 * and the GDPR consent flags. It then sets the age-restriction and consent flags in AppLovin's
 * privacy settings and either calls loadAd or hides the row's ad layout. loadAd starts SDK
 * initialization, and its callback replaces any earlier MaxAdView with a new MREC or banner view
 * added to the row. Once an ad is displayed, the row's ad text is hidden. pauseAd, resumeAd and
 * destroyAd let callers stop or restart auto-refresh of the current view.
 */
package info.selmevia.timetable;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.safedk.android.internal.special.SpecialsBridge;

public class AdPreference extends Preference {
    /**
     * The context given to the constructor, used for SDK calls, privacy settings and the
     * canShowAds checks.
     */
    private Context context;
    /**
     * Set on every bind by unwrapping the preference context. The SDK init callback reads it to
     * skip building a view once the activity is finishing.
     */
    private Activity activity;
    /**
     * The item view of the last bind. hideAdText and hideAdLayout look up their children in it, so
     * both depend on a bind having happened.
     */
    private View holderView;

    /**
     * The ad view currently in the row. Each SDK init callback for MREC or BANNER replaces it with
     * a new one.
     */
    private MaxAdView adView;

    public AdPreference(Context context) {
        super(context);
        this.context = context;
    }

    public AdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AdPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Privacy and test-device settings are applied before initializeSdk and again inside the
     * callback. All view work waits for the callback, which the SDK calls once initialization
     * completes.
     */
    private void loadAd(Context context, RelativeLayout bannerRelativeLayout, AdsConsentActivity.AdFormat adFormat) {
        AppLovinSdk.getInstance(context).setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinPrivacySettings.setDoNotSell(true, context);

        AppLovinHelper.setTestDevices(context);

        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                AdsConsentActivity.AdFormat adFormatBanner = AdsConsentActivity.AdFormat.BANNER;
                AdsConsentActivity.AdFormat adFormatMrec = AdsConsentActivity.AdFormat.MREC;

                // Runs before the finishing check, so the configuration is passed on even when no
                // view is built.
                AppLovinHelper.loadCountryCode(configuration);

                // If the activity is closing by the time initialization completes, no view is
                // created or added.
                if (activity.isFinishing()) {
                    return;
                }

                AppLovinHelper.disableTracking(context);

                AppLovinPrivacySettings.setDoNotSell(true, context);

                AppLovinHelper.setTestDevices(context);

                // A rebound row gets a new ad view, so the one of the last binding is destroyed and
                // taken out.
                if (adView != null) {
                    // destroyAd does not clear the field, so the old view can still be found and
                    // removed from its parent right after.
                    destroyAd();
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                }

                // Only MREC and BANNER build a view. Any other format leaves adView as it was, and
                // the display block below is skipped.
                if (adFormat == adFormatMrec) {
                    adView = new MaxAdView("YOUR_MREC_AD_UNIT_ID", context);

                    // MREC width and height are 300 and 250 respectively, on phones and tablets
                    int width  = AppLovinSdkUtils.dpToPx(context, 300);
                    int height = AppLovinSdkUtils.dpToPx(context, 250);

                    adView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                } else if (adFormat == adFormatBanner) {
                    adView = new MaxAdView("YOUR_BANNER_AD_UNIT_ID", context);

                    // Stretch to the width of the screen
                    int height = AppLovinSdkUtils.dpToPx(context, 50);
                    adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                    if (TimetableUtils.isPOrLater()) {
                        adView.setExtraParameter("adaptive_banner", "true");
                    }
                }

                if (adFormat == adFormatMrec || adFormat == adFormatBanner) {
                    // Transparent background for the ad view
                    if (adView != null) {
                        adView.setBackgroundColor(Color.parseColor("#00ffffff"));

                        // Only onAdDisplayed does anything: it hides the row's ad text. The other
                        // callbacks are left empty.
                        adView.setListener(new MaxAdViewAdListener() {
                            @Override
                            public void onAdDisplayed(MaxAd ad) {
                                hideAdText(AdPreference.this);
                            }

                            @Override
                            public void onAdHidden(MaxAd ad) {

                            }

                            @Override
                            public void onAdClicked(MaxAd ad) {

                            }

                            @Override
                            public void onAdLoadFailed(String adUnitId, MaxError error) {

                            }

                            @Override
                            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                            }

                            @Override
                            public void onAdLoaded(MaxAd ad) {

                            }

                            @Override
                            public void onAdExpanded(MaxAd ad) {

                            }

                            @Override
                            public void onAdCollapsed(MaxAd ad) {

                            }
                        });

                        // Load the ad
                        adView.loadAd();

                        // Add ad view to view
                        bannerRelativeLayout.addView(adView);
                    }
                }
            }
        });
    }

    /**
     * Static so the anonymous listener can call it with the preference. Any exception, including a
     * null holderView before the first bind, is caught and printed.
     */
    static void hideAdText(AdPreference adPreference) {
        try {
            TextView tv = adPreference.holderView.findViewById(R.id.tvAdText);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 16 when AppLovinHelper.countryCode is "US" or "CA", and 18 otherwise, including when
     * no code is known. The comparison is case-sensitive, so "us" gives 18.
     */
    private int getAgeRestriction() {
        int limit = 18;

        try {
            if (!TextUtils.isEmpty(AppLovinHelper.countryCode)) {
                if (AppLovinHelper.countryCode.equals("US") || AppLovinHelper.countryCode.equals("CA")) {
                    limit = 16;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return limit;
    }

    /**
     * Does nothing until a bind has set holderView, or when the row has no adRelativeLayout child.
     */
    public void hideAdLayout() {
        RelativeLayout adRelativeLayout;
        if (holderView != null && context != null) {
            adRelativeLayout = holderView.findViewById(R.id.adRelativeLayout);
            if (adRelativeLayout != null) {
                adRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops auto-refresh and then destroys the view through SpecialsBridge. Any exception is
     * swallowed, and with no view this does nothing.
     */
    public void destroyAd() {
        // Stop refreshing the ad if applicable
        try {
            if (adView != null) {
                adView.stopAutoRefresh();

                SpecialsBridge.maxAdViewDestroy(adView);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops auto-refresh on the current view. It does nothing when there is none.
     */
    public void pauseAd() {
        try {
            if (adView != null) {
                adView.stopAutoRefresh();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Restarts auto-refresh on the current view. It does nothing when there is none.
     */
    public void resumeAd() {
        try {
            if (adView != null) {
                adView.startAutoRefresh();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Binding sets the row's id to the view id; keep the layout's own id, which hideAdLayout
        // finds.
        setViewId(R.id.adRelativeLayout);
        super.onBindViewHolder(holder);

        holderView = holder.itemView;
        // The preference context is the activity, or (PreferenceFragmentCompat) a theme wrapper
        // around it.
        Context base = getContext();
        // Peels off ContextWrapper layers until it reaches an Activity or a context that is not a
        // wrapper.
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        activity = (Activity) base;

        // First gate: the remove-ads purchase flag and TimetableUtils.canShowAds. Failing either
        // hides the ad layout before any consent logic runs.
        boolean adsAllowed = !AppPreferences.buyRemoveAd;

        if (!TimetableUtils.canShowAds(context)) {
            adsAllowed = false;
        }
        if (!adsAllowed) {
            hideAdLayout();
        } else {
            // The row's item view itself is cast to RelativeLayout, so the bound layout's root
            // must be a RelativeLayout.
            View view = holderView;

            // Adding ad view
            RelativeLayout bannerRelativeLayout = (RelativeLayout) view;

            // These three empty branches do nothing when the view or activity is missing or the
            // activity is finishing. Only the last branch goes on to show an ad.
            if (view == null || activity == null) {
            } else if (context == null || activity == null) {
            } else if (activity == null || activity.isFinishing()) {
            } else {
                bannerRelativeLayout.setVisibility(View.VISIBLE);

                AdsConsentActivity.AdFormat adFormat = AdsConsentActivity.AdFormat.MREC;  // We can configure the ad format (i.e. MREC or BANNER)

                // adsAllowed is worked out again with the consent flags added. A flow that has not
                // started or a denied consent hides the layout.
                adsAllowed = !AppPreferences.buyRemoveAd;
                // Ads are only shown once the consent flow has started and consent was not denied
                if (!GdprConsentHelper.consentFlowStarted || GdprConsentHelper.consentDenied) {
                    adsAllowed = false;
                }

                if (!TimetableUtils.canShowAds(context)) {
                    adsAllowed = false;
                }
                if (!adsAllowed) {
                    hideAdLayout();
                } else {
                    // Outside the EEA, with a recorded age check, a user younger than the limit is
                    // marked age-restricted and loses consent. For example, country "US" sets the
                    // limit to 16.
                    if (AppPreferences.outsideEea) {
                        if (AppPreferences.isAgeCheckRecorded()) {
                            if (!AgeGateUtils.isOlderThanYears(getAgeRestriction())) {
                                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                                GdprConsentHelper.consentGranted = false;
                            } else {
                                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
                            }
                        }
                    }

                    // Inside the EEA, the age check applies only while consent is not granted and
                    // an age check is set.
                    if (!AppPreferences.outsideEea && !GdprConsentHelper.consentGranted && AppPreferences.isAgeCheckSet()) {
                        if (!AgeGateUtils.isOlderThanYears(getAgeRestriction())) {
                            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                            GdprConsentHelper.consentGranted = false;
                        } else {
                            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
                        }
                    }

                    // Runs after both age checks, so an age-restricted user is reported to
                    // AppLovin without consent.
                    if (GdprConsentHelper.consentGranted) {
                        AppLovinPrivacySettings.setHasUserConsent(true, context);
                    } else {
                        AppLovinPrivacySettings.setHasUserConsent(false, context);
                    }

                    // consentDenied is already false at this point, since a denial hid the layout
                    // above. So every path through these branches calls loadAd.
                    if (AppPreferences.outsideEea) {
                        loadAd(context, bannerRelativeLayout, adFormat);
                    } else if (GdprConsentHelper.consentGranted) {
                        loadAd(context, bannerRelativeLayout, adFormat);
                    } else if (!GdprConsentHelper.consentDenied) {
                        loadAd(context, bannerRelativeLayout, adFormat);
                    }
                }
            }
        }
    }
}
