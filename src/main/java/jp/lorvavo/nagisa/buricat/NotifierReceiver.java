/*
 * Builds and posts the reminder notification when the alarm set by MainActivity fires. Tapping the
 * notification opens MainActivity and removes the notification.
 */
package jp.lorvavo.nagisa.buricat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotifierReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		//受け取った時の処理
		Log.d("NotificationReceiver", "Notification _ StartIntent");
			
		/* 通知をクリックした時に起動するIntentの作成 */
		Intent sendIntent = new Intent(context, MainActivity.class);
		
		// This request code matches the alarm's 2000, but activity and broadcast PendingIntents
		// are kept separate, so neither replaces the other.
		PendingIntent sendpending = PendingIntent.getActivity(context, 2000, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification noti = new NotificationCompat.Builder(context)
		.setTicker("大変！ブリ猫がお腹を空かせて倒れそうだよ！")
		.setContentTitle("ブリ猫")
		.setContentText("大変！ブリ猫がお腹を空かせて倒れそうだよ！")
		.setSmallIcon(R.drawable.icon)
		.setAutoCancel(true)
		.setContentIntent(sendpending)
		.build();

		// Notificationの管理開始
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The fixed id 0 means a new reminder replaces one still on screen instead of stacking.
		nm.notify(0, noti);
	}

}
