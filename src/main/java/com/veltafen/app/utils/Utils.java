package com.veltafen.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.app.veltafen.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.Random;

/**
 * 通用工具类
 */
public class Utils {

	/** 我的游戏菜单：菜单名 --> 菜单图标 */
	public static HashMap<String, Integer> allMenu = new HashMap<String, Integer>();

	/** 随机密码、游客名使用的字符 */
	private static final String PWD_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final Random random = new Random();

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 屏幕宽度(像素) */
	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度(像素) */
	public static int getHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 关闭软键盘：进入界面时不弹出，已弹出的收起
	 */
	public static void closeKeyBroad(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 收起输入框的软键盘
	 */
	public static void closeKeyBoard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 网络图片的显示配置(不切圆角)
	 */
	public static DisplayImageOptions getImageLoaderOptions() {
		return getOptionsBuilder().build();
	}

	/**
	 * 网络图片的显示配置
	 * 
	 * @param cornerRadius 圆角半径(像素)
	 */
	public static DisplayImageOptions getImageLoaderOptions(int cornerRadius) {
		return getOptionsBuilder().displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
	}

	private static DisplayImageOptions.Builder getOptionsBuilder() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisc(true);
	}

	/**
	 * 随机密码：数字和字母组成
	 * 
	 * @param length 密码长度
	 */
	public static StringBuilder randomPwd(int length) {
		StringBuilder pwd = new StringBuilder();
		for (int i = 0; i < length; i++) {
			pwd.append(PWD_CHARS.charAt(random.nextInt(PWD_CHARS.length())));
		}
		return pwd;
	}

	/**
	 * 游客名："游客" + 6位随机数字
	 */
	public String getVisitorName() {
		StringBuilder name = new StringBuilder("游客");
		for (int i = 0; i < 6; i++) {
			name.append(random.nextInt(10));
		}
		return name.toString();
	}

	public static boolean isNetWorkAvailable(Context context) {
		return NetWorkUtils.isNetworkAvailable(context);
	}

	/**
	 * 打开或关闭WiFi，系统不允许应用切换时打开WiFi设置
	 */
	public static void toggleWiFi(Context context, boolean enabled) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.setWifiEnabled(enabled)) {
			context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	}

	/**
	 * 打开或关闭移动数据，系统不允许应用切换时打开移动网络设置
	 */
	public static void toggleMobileData(Context context, boolean enabled) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			tm.setDataEnabled(enabled);
		} catch (SecurityException e) {
			context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
		}
	}

	/** 我的游戏菜单图标是否已初始化 */
	public static boolean isGameMenusInit() {
		return !allMenu.isEmpty();
	}

	/** 初始化我的游戏菜单图标 */
	public static void initGameMenusInfo() {
		allMenu.put("官网", R.drawable.sel_mygame_officalweb);
		allMenu.put("小精灵", R.drawable.sel_mygame_eif);
		allMenu.put("礼包", R.drawable.sel_mygame_giftpackage);
		allMenu.put("攻略", R.drawable.sel_mygame_raider);
		allMenu.put("新闻", R.drawable.sel_mygame_news);
		allMenu.put("更新", R.drawable.sel_mygame_update);
	}
}
