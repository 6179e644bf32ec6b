/*
 * Stand-in for the Umeng push SDK, which no registry serves. There is no push service here, so the
 * statistics, the switch, the quiet hours and the alias go nowhere. The agent, one per app, keeps
 * the handlers the app gives it, so that a run can hand a UMessage to them as the push service
 * would (getMessageHandler, getNotificationClickHandler).
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
	}

	public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
	}

	public void addAlias(String alias, String type) {
	}

	public synchronized void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public synchronized void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public synchronized UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public synchronized UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
