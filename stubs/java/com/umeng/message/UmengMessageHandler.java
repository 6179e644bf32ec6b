/*
 * Stand-in for the Umeng push SDK, which no registry serves: the handler the push service calls with
 * each message it receives; getNotification builds the notification that shows it.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	/** A plain notification with the message's title and text and the app's icon. */
	@SuppressWarnings("deprecation")
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setTicker(msg.title)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.build();
	}
}
