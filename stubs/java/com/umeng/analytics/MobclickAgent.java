/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), whose 6.x release that a
 * registry serves lacks updateOnlineConfig. There is no statistics service here: every call is a
 * no-op that never throws.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
