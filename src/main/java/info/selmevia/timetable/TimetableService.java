/*
 * Runs as a started, sticky service that keeps the timetable widgets current. onCreate loads
 * preferences, registers a receiver for clock and time-zone changes and redraws the widgets; the
 * receiver and configuration changes redraw them again. A start intent with the "startbyuser"
 * extra set also opens MainActivity in a new task. The receiver is unregistered in onDestroy, and
 * binding is not supported.
 */
package info.selmevia.timetable;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.safedk.android.utils.Logger;

public class TimetableService extends Service {
    private IntentFilter intentFilter;
    private boolean startedByUser = false;
    /**
     * This instance, set in onCreate; while it is still null a configuration change skips the
     * redraw.
     */
    private TimetableService self = null;

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (self != null) {
            refreshWidgets(self);
        }


    }

    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a clock or time-zone change redraws the widgets, since either can shift which
            // session is current.
            if (action.equals("android.intent.action.TIME_SET") || action.equals("android.intent.action.TIMEZONE_CHANGED")) {
                refreshWidgets(context);
            }
        }
    };

    /**
     * A null context skips the redraw; otherwise every widget is redrawn with the user-action flag
     * set.
     */
    private void refreshWidgets(Context context) {
        if (context != null) {
            TimetableWidget.updateAllWidgets(context, true);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("timetable", "***** RESTARTED BY SYSTEM ******");

        self = this;

        // Preferences are loaded before the first redraw so the widgets use them.
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        appPreferences.loadPreferences();

        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.TIME_SET");
        intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        // The receiver is registered in code, so it only works while the service is alive;
        // onDestroy removes it.
        registerReceiver(timeChangeReceiver, intentFilter);

        refreshWidgets(self);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws when the receiver is not registered; the exception is
            // printed instead of crashing shutdown.
            if (timeChangeReceiver != null) {
                unregisterReceiver(timeChangeReceiver);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A sticky restart delivers a null intent, which counts as not started by the user.
            if (intent == null) {
                startedByUser = false;
            } else {
                startedByUser = intent.getBooleanExtra("startbyuser", false);
            }
            if (startedByUser) {
                Intent mainIntent = new Intent();
                mainIntent.setClass(this, MainActivity.class);
                // A service needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityFromService(this, mainIntent);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // START_STICKY, so the system recreates the service after killing it.
        return START_STICKY;
    }

    /**
     * Logs the call, then starts the activity from the given service; a null intent returns
     * without starting anything.
     */
    public static void startActivityFromService(Service service, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Service;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        service.startActivity(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
