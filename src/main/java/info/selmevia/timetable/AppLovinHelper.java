/*
 * Static helpers that configure the AppLovin SDK instance for a given context and keep the country
 * code reported by the SDK configuration. The two setters do nothing when the context is null.
 * loadCountryCode copies the configuration's country code into a static field.
 */
package info.selmevia.timetable;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.ArrayList;

public class AppLovinHelper {
    /**
     * Starts out empty and changes only when loadCountryCode reads a value without throwing.
     */
    public static String countryCode = "";

    public static void setTestDevices(final Context context) {
        if (context != null) {
            // Set user's ad settings to return test ads
            ArrayList<String> testDevices = new ArrayList<>();
            testDevices.add( "00000000-0000-0000-0000-000000000001" );
            testDevices.add( "00000000-0000-0000-0000-000000000002" );
            testDevices.add( "00000000-0000-0000-0000-000000000003" );

            AppLovinSdk.getInstance(context).getSettings().setTestDeviceAdvertisingIds(testDevices);
        }

    }

    public static void disableTracking(final Context context) {
        if (context != null) {
            // disable location collection and mute ads
            AppLovinSdk sdk = AppLovinSdk.getInstance(context);
            sdk.getSettings().setLocationCollectionEnabled(false);
            sdk.getSettings().setMuted(true);
        }
    }

    public static void loadCountryCode(AppLovinSdkConfiguration config) {
        try {
            // A null config throws here, and the exception is caught below, so countryCode keeps
            // its previous value.
            countryCode = config.getCountryCode();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
