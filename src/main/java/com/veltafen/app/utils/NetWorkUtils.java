package com.veltafen.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

/**
 * 网络工具类
 */
public class NetWorkUtils {

	/**
	 * 判断当前是否有可用的网络连接
	 * 
	 * @param context
	 * @return true 有网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 从服务器取得文件的实际大小(HEAD请求的Content-Length)
	 * 
	 * @param url 下载地址
	 * @return 文件大小；服务器没有给出大小时为-1，连不上服务器时为0
	 */
	public static long getFileLength(String url) {
		try {
			return HttpHelper.getFileLength(url);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
