/*
 * Stand-in for the Umeng push SDK, which no registry serves: the handler the push service calls when
 * the user taps a message's notification.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	/** Opens the app as its launcher icon does. */
	public void launchApp(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** A message with a custom action: the app decides what it means, so nothing by default. */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
