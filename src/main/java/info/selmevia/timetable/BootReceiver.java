/*
 * On a received broadcast, resets the "exit" flag in the default shared preferences to false, then
 * restarts timetable updates. When TimetableUtils.shouldUseBootBridge is true, it starts
 * BootBridgeFor10ForegroundService (API 26 and later only). Otherwise, Oreo or later calls
 * TimetableWidget.scheduleUpdate, and older versions start TimetableService with "startbyuser"
 * false. Every exception is swallowed.
 */
package info.selmevia.timetable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
	private SharedPreferences prefs;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {           
        	prefs = PreferenceManager.getDefaultSharedPreferences(context);

        	SharedPreferences.Editor editor = prefs.edit();
        	editor.putBoolean("exit", false);
        	// commit writes synchronously, so the flag is stored before any service is started.
        	editor.commit();

			if (TimetableUtils.shouldUseBootBridge()) {
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(context, BootBridgeFor10ForegroundService.class);

                // startForegroundService exists only from API 26, so below that the bridge path
                // starts nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                }
			} else {
				boolean isOreo = true;
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						isOreo = true;
					} else if ("O".equals(Build.VERSION.CODENAME)) {
						isOreo = true;
					} else {
						isOreo = false;
					}
				} catch (Exception e) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						isOreo = true;
					} else {
						isOreo = false;
					}
				}
				if (isOreo) {
					TimetableWidget.scheduleUpdate(context, true);
				} else {
					Intent serviceIntent = new Intent();
		        	serviceIntent.putExtra("startbyuser", false);
		        	serviceIntent.setClass(context, TimetableService.class);
		        	context.startService(serviceIntent);
				}
			}
        } catch(Exception ex) {

        }
	}
}
