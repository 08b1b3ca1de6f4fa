/*
 * Loads a plain AppLovin banner once the SDK reports it is initialized, the path showAd takes when
 * consent is neither granted nor denied. It reads the country code, reports no user consent and
 * builds a 320x50 AppLovinAdView. It then stores the view in the activity's appLovinBanner, so the
 * activity's lifecycle methods manage it, and adds it to the given container.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

class BannerLoadListener implements AppLovinSdk.SdkInitializationListener {

    final AdsConsentActivity activity;
    final Context context;
    final RelativeLayout container;

    BannerLoadListener(AdsConsentActivity activity, Context context, RelativeLayout container){
        this.activity = activity;
        this.context = context;
        this.container = container;
    }

    @Override
    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

        AppLovinHelper.setTestDevices( context );
        AppLovinHelper.loadCountryCode( configuration );

        // Init is asynchronous, so a finishing activity gets no banner.
        if( activity.isFinishing() ) return;

        AppLovinHelper.disableTracking( context );

        AppLovinPrivacySettings.setHasUserConsent( false, context );

        activity.appLovinBanner = new AppLovinAdView( AppLovinAdSize.BANNER, activity ); //320x50
        activity.appLovinBanner.setAdLoadListener( new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {

                AdsConsentActivity.hideAdText( activity );

            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
            }
        } );

        // A generated id gives the view a unique id before it joins the container.
        activity.appLovinBanner.setId( ViewCompat.generateViewId() );
        activity.appLovinBanner.loadNextAd();

        container.addView( activity.appLovinBanner );
    }
}
