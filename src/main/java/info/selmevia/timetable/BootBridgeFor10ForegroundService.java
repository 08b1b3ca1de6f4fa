/*
 * A short-lived service that carries a boot on to the update service. On API 26 and later,
 * onCreate creates a silent notification channel and calls startForeground with a notification on
 * it, which a service started with startForegroundService must do promptly. onStartCommand then
 * starts ExecuteUpdateService and stops itself. It returns START_NOT_STICKY, so the system does
 * not recreate the service.
 */
package info.selmevia.timetable;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

public class BootBridgeFor10ForegroundService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					// The channel id must match the one the NotificationCompat builder uses below,
					// or the foreground notification has no channel.
					String NOTIFICATION_CHANNEL_ID = "channel_id";
					String channelName = getString(R.string.app_name);
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

					NotificationChannel notificationChannel = new NotificationChannel(
							NOTIFICATION_CHANNEL_ID,
							"Channel name",
							NotificationManager.IMPORTANCE_DEFAULT
					);

					// Configure the notification channel.
					notificationChannel.setDescription("");
					// No sound, lights or vibration, so the required foreground notification stays
					// silent.
					notificationChannel.setSound(null, null);
					notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
					notificationChannel.enableLights(false);
					notificationChannel.enableVibration(false);

					notificationChannel.setBypassDnd(true);

					// Creating a channel that already exists with the same id changes nothing
					// beyond its name and description, so each start can call this.
					if (notificationManager != null) {
						try {
							notificationManager.createNotificationChannel(notificationChannel);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Notification notification = new NotificationCompat.Builder(this, "channel_id").build();
			// The id passed to startForeground must not be 0, and the notification is built with
			// no content set.
			startForeground(1234, notification);
		}      
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
		Intent updateIntent = new Intent();
		updateIntent.setClass(this, ExecuteUpdateService.class);
		startService(updateIntent);
        // 关闭前台服务
		stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
