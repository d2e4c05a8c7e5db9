/*
 * Turns a fired alarm broadcast into a status-bar notification. The notification's text is the
 * intent's "alarm_message" extra, and tapping it launches AppActivity.
 */
package it.galsatia.redbitsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification of an alarm set by RedBitFWProxy; tapping it opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Request code 0 with FLAG_UPDATE_CURRENT makes every alarm share one PendingIntent to
		// AppActivity instead of creating a new one each time.
		PendingIntent openGame = PendingIntent.getActivity(context, 0, new Intent(context, AppActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// Auto-cancel removes the notification once it is tapped. It is posted under id 0, so a
		// later alarm replaces one still showing rather than adding a second.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra("alarm_message"))
				.setContentIntent(openGame)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
	}
}
