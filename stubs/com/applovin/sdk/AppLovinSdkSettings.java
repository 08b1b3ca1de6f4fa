// Stand-in for the AppLovin SDK's AppLovinSdkSettings (not served by any registry here): no network,
// the values are only kept in memory.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {
    private List<String> testDeviceAdvertisingIds = new ArrayList<>();
    private boolean locationCollectionEnabled = true;
    private boolean muted;

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceAdvertisingIds = new ArrayList<>(ids);
    }

    public void setLocationCollectionEnabled(boolean enabled) {
        locationCollectionEnabled = enabled;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
