/*
 * Callback run when the AppLovin SDK finishes initializing. It records the country code, then
 * applies the helper's location, mute and test-device settings to the stored context. It also
 * reads the GDPR consent dialog state.
 */
package info.selmevia.timetable;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener {
    final Context context;

    AppLovinInitListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
        AppLovinHelper.loadCountryCode(configuration);

        // Both helper calls skip their work when the context given to the constructor is null.
        AppLovinHelper.disableTracking(context);
        AppLovinHelper.setTestDevices(context);

        // the consent dialog state is read, but no consent dialog is shown
        AppLovinSdkConfiguration.ConsentDialogState consentDialogState = configuration.getConsentDialogState() ;// gdpr

        if ( consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES ) {
        }
    }
}
