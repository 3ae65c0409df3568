package de.valbelio.steps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * This service recieves a broadcast and prepare a notification for the user.
 * In this Notification we start the Main Activty. 
 */
public class AlarmService extends BroadcastReceiver {
	private NotificationManager mNotificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Fetched again on every broadcast from the context that is passed in.
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Toast.makeText(context, R.string.alarm_service_label,
				Toast.LENGTH_SHORT).show();
		showNotification(context);
	}

	/**
	 * Show a notification for the received alarm.
	 * 
	 * @param context
	 */
	private void showNotification(Context context) {
		CharSequence text = context.getText(R.string.alarm_service_started);

		Notification notification = new Notification(R.drawable.ic_alarm, text,
				System.currentTimeMillis());

		// Tapping the notification opens Main.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, Main.class), 0);

		notification.setLatestEventInfo(context,
				context.getText(R.string.alarm_service_label), text,
				contentIntent);

		// Only the default sound is used; vibration and lights are not in the defaults.
		notification.defaults = Notification.DEFAULT_SOUND;
		// The notification id is this string's resource id, so each alarm replaces the previous
		// notification instead of adding another.
		mNotificationManager.notify(R.string.alarm_service_started,
				notification);
	}
}
