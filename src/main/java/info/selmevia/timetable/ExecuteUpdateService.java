package info.selmevia.timetable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by BootBridgeFor10ForegroundService after boot on Android 10 and later: runs the widget
 * update while the bridge keeps the app in the foreground, then stops itself.
 */
public class ExecuteUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TimetableWidget.scheduleUpdate(this, true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
