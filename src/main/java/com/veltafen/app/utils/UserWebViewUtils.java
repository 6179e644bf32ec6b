/*
 * Builds the profile page URL for the stored user id, or returns null when there is no user.
 */
package com.veltafen.app.utils;

import android.content.Context;

/**
 * @ClassName: UserWebViewUtils
 * @Description: 跳转用户网页的工具类
 */
public class UserWebViewUtils {

	public String getUserPage(Context context) {
		SharedPreferenceUtils manager = SharedPreferenceUtils.getInstance(context);
		String mid = manager.getUserId();
		String url = null;
		// "0" is getUserId's default, so both an absent id and a stored "0" give null; an empty
		// stored id still yields a URL ending in "userid=".
		if (mid != null && !"0".equals(mid))
			url = "http://m.gamecenter.example/my/?userid=" + mid;
		return url;
	}
}
