/*
 * Stand-in for ShareSDK, which no registry serves. Sharing goes through Android's own share sheet
 * (see OnekeyShare), so there are no platform accounts to set up or release.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK() {
	}
}
