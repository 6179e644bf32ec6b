/*
 * Stand-in for the Umeng feedback SDK, which no registry serves. It would show the developers'
 * replies as notifications that open the given activity; there is no feedback service here to send
 * replies, so init has nothing to set up.
 */
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {
	private static FeedbackPush instance;

	private FeedbackPush() {
	}

	public static synchronized FeedbackPush getInstance(Context context) {
		if (instance == null) {
			instance = new FeedbackPush();
		}
		return instance;
	}

	public void init(Class<?> activity, boolean alwaysNotify) {
	}
}
