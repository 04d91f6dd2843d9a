package obvalin.metering;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;

/**
 * the notification that warns that GPS is off while metering
 */
public class MeteringAlarmReceiver {

	private static final int NOTIFICATION_ID = 1451;

	private MeteringAlarmReceiver() {
	}

	public static void sendNotification(Context context) {
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID,
					context.getString(R.string.app_notifcation), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// opens the location settings
		PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,
				new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String message = Restring.getString(context, R.string.gps_disabled_text);
		Notification notification = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(R.mipmap.ic_tkn_notif)
				.setContentTitle(Restring.getString(context, R.string.app_name))
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	public static void cancelNotification(Context context) {
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}
	}
}
