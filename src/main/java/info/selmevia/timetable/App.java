/*
 * The application class. At process start it runs the superclass onCreate, sets MAX mediation,
 * do-not-sell and test devices for the AppLovin SDK, and starts SDK initialization with an
 * AppLovinInitListener. It then sets a VM policy built with nothing enabled. attachBaseContext
 * installs MultiDex. It also holds the MainActivity given to setMainActivity.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.content.res.Configuration;
import android.os.StrictMode;
import androidx.multidex.MultiDex;

import androidx.multidex.MultiDexApplication;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class App extends MultiDexApplication {
    private MainActivity mainActivity = null;
    private ConfigurationActivity configActivity = null;

    /**
     * A static flag that starts false and is not written anywhere in this class.
     */
    public static boolean adsAllowed = false;

    public static void safedkOnCreate(App app) {
        // A static method cannot call super directly, so it goes through callSuperOnCreate, which
        // runs first.
        app.callSuperOnCreate();

        AppLovinSdk.getInstance(app).setMediationProvider("max");
        AppLovinPrivacySettings.setDoNotSell(true, app);
        AppLovinHelper.setTestDevices(app);
        AppLovinSdk.initializeSdk(app, new AppLovinInitListener(app));

        // An empty VmPolicy builder gives a policy with no checks or penalties enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public ConfigurationActivity getConfigActivity() {
        return configActivity;
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Linfo/selmevia/timetable/App;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedkOnCreate(this);
    }

    private void callSuperOnCreate() {
        super.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs after super.attachBaseContext, because MultiDex.install needs the base context to
        // be attached.
        MultiDex.install(App.this);
    }
}
