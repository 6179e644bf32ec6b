/*
 * Gathers app, device, screen, carrier, network and location details once, in the constructor of a
 * single shared instance, and keeps them in fields. buildParams turns that snapshot into
 * name/value pairs for an HTTP request, so every request sends the values from when the instance
 * was first created, never refreshed ones. Private helpers work out the screen diagonal, the
 * active network type name and the last known network-provider location. getDeviceId is static and
 * reads the telephony identifier afresh on each call, without the snapshot.
 */
package com.veltafen.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.veltafen.app.bean.Pair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserUtils {
	/** 单实例的工具类 */
	private static UserUtils userUtils;

	/** 锁的标志 */
	private static Object[] object = new Object[]{};

	/** 包名 */
	private String packageName;

	/** 当前apk的版本号 */
	private int appVersionCode;

	/** 当前版本名称 */
	private String appVersionName;

	/** 手机的系统型号 */
	private String deviceType;

	/** 屏幕的实际尺寸(英寸) */
	private double screenSize;

	/** 屏幕的宽度 例如：1440 */
	private int screenWidth;

	/** 屏幕的高度 例如2560 */
	private int screenHeight;

	/** 操作系统类型 例如:android */
	private String os = "android";

	/** 操作系统的版本(SDK版本号) */
	private String osVersion;

	/** 电话运营商例如：中国电信 */
	private String mobileOperator;

	/** 网络类型例如：WIFI */
	private String network;

	/** 经度 */
	private double longitude;

	/** 纬度 */
	private double latitude;

	/** 手机串号(IMEI) */
	private String imei;

	/** WIFI网卡MAC地址 */
	private String wifiMac;

	/** AndroidID */
	private String deviceAndroidId;

	/**
	 * Fills every field in one pass; the TelephonyManager fetched here is reused for both the
	 * carrier name and the IMEI.
	 */
	private UserUtils(Context context) {
		// 得到本地的packageName
		packageName = context.getPackageName();
		// 得到本地的版本号
		PackageInfo packInfo = getSelfPackageInfo(context);
		// Both values come from this app's own package entry, as returned by getSelfPackageInfo.
		appVersionCode = packInfo.versionCode;
		appVersionName = packInfo.versionName;
		// 得到的手机系统型号
		deviceType = android.os.Build.MODEL;
		// 得到的手机的尺寸大小
		screenSize = getScreenSize(context);
		// 得到的手机的分辨率
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Width and height are the display metrics at construction, so the snapshot keeps
		// whichever orientation was current then.
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// 得到的手机操作系统版本信息
		osVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
		// 得到手机当前运营商
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mobileOperator = tm.getNetworkOperatorName();
		// 网络类型
		network = getNetwork(context);
		// 获取经纬度
		Pair<Double, Double> structDouble = getLocation(context);
		// getLocation returns null when the network provider is off and a pair of zeros when there
		// is no cached fix, so 0,0 in the fields means "no location" in both cases.
		if (structDouble != null) {
			longitude = structDouble.getFirst();
			latitude = structDouble.getSecond();
		} else {
			longitude = 0;
			latitude = 0;
		}
		// 得到IMEI
		imei = tm.getDeviceId();
		// 得到网卡情况
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The MAC address is read from the current Wi-Fi connection info at construction.
		wifiMac = wifiMgr.getConnectionInfo().getMacAddress();
		// 得到AndroidID
		deviceAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 得到工具类的单一实例
	 *
	 * @param context 上下文
	 * @return 单一实例
	 */
	public static UserUtils getInstance(Context context) {
		// Only the first call builds the snapshot; later calls return it unchanged whatever
		// context they pass.
		if (userUtils == null) {
			synchronized (object) {
				userUtils = new UserUtils(context);
			}
		}
		return userUtils;
	}

	/**
	 * 当前应用程序的信息
	 *
	 * @param context 上下文
	 * @return 应用程序信息
	 */
	private static final PackageInfo getSelfPackageInfo(Context context) {
		// Looks up this app's own package; on NameNotFoundException it prints the stack trace and
		// returns null.
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	/**
	 * 得到手机的尺寸大小
	 *
	 * @param context 上下文
	 * @return 手机的尺寸大小
	 */
	private static double getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels divided by dots per inch gives inches per side, and the diagonal is the
		// hypotenuse: 1440/560 ≈ 2.571 and 2560/560 ≈ 4.571, so sqrt(6.612 + 20.898) ≈ 5.245
		// inches. The int pixel count is promoted to float, so the division is not truncated.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		return Math.sqrt(x + y);
	}

	/**
	 * 得到手机网络状态
	 *
	 * @param context 上下文
	 * @return 手机网络状态
	 */
	private static String getNetwork(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns "unknown" when there is no active network; otherwise the type name reported by
		// NetworkInfo, such as "WIFI".
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		if (networkInfo == null)
			return "unknown";
		else
			return networkInfo.getTypeName();
	}

	/**
	 * 得到经纬度
	 *
	 * @param context 上下文
	 * @return 经纬度
	 */
	private static Pair<Double, Double> getLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Pair<Double, Double> pair;
		// Reads only the network provider's last cached fix and requests no new one.
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return null;
		} else {
			pair = new Pair<Double, Double>();
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				// First holds longitude and second holds latitude, the order the constructor reads
				// them back in.
				pair.setFirst(location.getLongitude());
				pair.setSecond(location.getLatitude());
			} else {
				pair.setFirst(0.0);
				pair.setSecond(0.0);
			}
		}
		return pair;
	}

	/**
	 * 将属性设置到httpParams中
	 *
	 * @return 属性的httpParams形式
	 */
	public List<NameValuePair> buildParams() {
		// Sixteen pairs in a fixed order; numbers become strings through String.valueOf, so
		// screenSize is sent with full double precision, e.g. "5.245..." rather than a rounded
		// value.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("packageName", packageName));
		params.add(new BasicNameValuePair("appVersionCode", String.valueOf(appVersionCode)));
		params.add(new BasicNameValuePair("appVersionName", appVersionName));
		params.add(new BasicNameValuePair("deviceType", deviceType));
		params.add(new BasicNameValuePair("screenSize", String.valueOf(screenSize)));
		params.add(new BasicNameValuePair("screenWidth", String.valueOf(screenWidth)));
		params.add(new BasicNameValuePair("screenHeight", String.valueOf(screenHeight)));
		params.add(new BasicNameValuePair("os", os));
		params.add(new BasicNameValuePair("osVersion", osVersion));
		params.add(new BasicNameValuePair("mobileOperator", mobileOperator));
		params.add(new BasicNameValuePair("network", network));
		params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
		params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("wifiMac", wifiMac));
		params.add(new BasicNameValuePair("deviceAndroidId", deviceAndroidId));
		return params;
	}

	/***
	 * 获取手机识别号
	 *
	 * @param context
	 * @return deviceId
	 */
	public static String getDeviceId(Context context) {
		// Reads the identifier on every call and neither creates nor updates the shared snapshot.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
