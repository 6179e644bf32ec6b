/*
 * Holds the app's fixed configuration as static constants: an id, a voice app id, server
 * endpoints, and the game menu labels with their drawables. Most API endpoints are built by
 * appending paths to URL_BASE when the class is initialised. User, login and avatar endpoints sit
 * on a separate host and are written out in full. gameMenu and menuDrawable are parallel arrays:
 * the label at index i goes with the drawable at index i, so both must keep the same length and
 * order. URL_NET_GET_GIFTS ends in an open query parameter, so callers append the id to it.
 */
package com.veltafen.app.utils;

import com.app.veltafen.R;

public class AppConfigManager {   
	/**
	 * Declared as a String rather than a number, so callers use it as text.
	 */
	public static final String gameId = "198";
	
	/**
	 * voiceAPPId
	 */
	public static final String voiceAPPId ="VOICE_APP_ID_PLACEHOLDER" ;
    
	/**
	 * APK更新地址
	 */
	public final static String apkUpdateUrl = "http://www.appportal.example/download/app/app.xml";
	/**
	 * gameMenuName
	 */
	public static String[] gameMenu = {"官网","聊天室","小精灵","礼包","攻略","新闻","更新"};
	/**
	 * gameMenuDrawable
	 */
	public static int[] menuDrawable = {
		R.drawable.sel_mygame_officalweb,R.drawable.sel_mygame_chat,R.drawable.sel_mygame_eif,R.drawable.sel_mygame_giftpackage,R.drawable.sel_mygame_raider,R.drawable.sel_mygame_news,R.drawable.sel_mygame_update
	};
	/**
	 * 联网获取礼包地址
	 */
	public final static String URL_NET_GET_GIFTS = "http://www.appportal.example/getcode.aspx?id=";
	
	/**
	 * Points at the mobile portal host rather than URL_BASE, so changing the API base does not
	 * move it.
	 */
	public final static String URL_NET_FOR_USER = "http://m.appportal.example/my"; 
	/**
	 * 基本地址
	 */
	private final static String URL_BASE = "http://api.appportal.example/v1";

	/**
	 * 游戏列表URL
	 */
	public final static String URL_GAME_LIST = URL_BASE + "/netgame/netgamelist";

	/**
	 * 游戏详情URL
	 */
	public final static String URL_GAME_CONTENT = URL_BASE + "/netgame/gameinfo";
    
	/**
	 * 游戏内容详情URL
	 */
	public final static String URL_GAME_RAIDER_NEWS_CONTENT = URL_BASE
			+ "/article/articleinfo";
	
	
	/**
	 * 游戏内容列表URL
	 */
	public final static String URL_GAME_RAIDER_NEWS_LIST = URL_BASE
			+ "/article/articlelist";
	
	/**
	 * 聊天机器
	 */
	public final static String URL_GAME_EIF = URL_BASE + "/comment/robot";

	/**
	 * 礼包列表URL
	 */
	public final static String URL_GIFT_LIST = URL_BASE + "/gift/giftlist";
	
	/**
	 * 礼包内容详情URL
	 */
	public final static String URL_GIFT_CONTENT = URL_BASE + "/gift/giftinfo";
	
	/**
	 * 用户获取礼包码URL
	 */
	public final static String URL_GIFT_GET_NUM = URL_BASE + "/gift/getgift";
	
	/**
	 * 用户所有礼包码URL
	 */
	public final static String URL_GIFT_USER_ALL = URL_BASE + "/user/mygift";
	
	/**
	 * 累加下载用户游戏
	 */
	public final static String URL_ADDUP_USER_GAMES = "http://api.appportal.example/v1/netgame/installgame";
	
	/**
	 * 统计下载数
	 */
	public final static String URL_ADDUP_DOWNLOAD = "http://api.appportal.example/v1/count/netgame";
	
	
	
	/**
	 * 统计游戏点击量
	 */
	public final static String URL_ADDUP_GAME_CLICK = URL_BASE + "/netgame/countuserhitgame";
	
	
	/**
	 * 在线注册
	 */
	public static final String REGISTER_URL = "http://pay.payhost.example/paysdk/appuser/reg.json";
	
	/**
	 * 登录
	 */
	public static final String LOGIN_URL = "http://pay.payhost.example/paysdk/appuser/login.json";
	
	/**
	 * 注销
	 */
	public static final String LOGOUT_URL = "http://pay.payhost.example/paysdk/appuser/logout.json";
	
	/**
	 * 快速游戏地址
	 */
	public static final String FASTREGISTER_URL = "http://pay.payhost.example/paysdk/appuser/generateAccount.json";
	
	/**
	 * 修改昵称
	 */
	public static final String RENICKNAME_URL = "http://pay.payhost.example/paysdk/appuser/editinfo.do";
	
	/**
	 * 获取用户头像URL
	 */
	public static final String USER_ICON_URL = "http://pay.payhost.example/paysdk/user/avatar/find.do";
	
	/**
	 * 上传头像地址
	 */
	public static final String UPLOAD_HEAD_URL = "http://pay.payhost.example/paysdk/appuser/avatar.do";
	
	/**
	 * 获取验证码(绑定手机号)
	 */
	public static final String URL_CAPTCHA = "http://api.appportal.example/v1/user/vcode.aspx";
	
	
	/**
	 * 获取验证码地址
	 */
	public static final String URL_GET_CAPTHCA_BIND_PHONE = "http://pay.payhost.example/paysdk/appuser/getcaptcha.do";
	
	/**
	 * 绑定手机号
	 */
	public static final String URL_BINDPHONE = "http://pay.payhost.example/paysdk/appuser/bindPhone.json";
	
	/**
	 * 官网基本地址
	 */
	public static final String offifcalWebUrl = "http://m.appportal.example/";
	
	/**
	 * 用户中心
	 */
	public static final String URL_USER_HOMEPAGE = "http://pay.payhost.example/paysdk/user";
	
	/**
	 * 绑定手机号页面地址
	 */
	public static final String URL_BINDPHONE_PAGE = "http://pay.payhost.example/paysdk/user/bindphone";
	
	/**
	 * The user-host URLs above spell out this prefix in full instead of deriving from it, so a
	 * host change must be made in each literal.
	 */
	public static final String BASE_USER_URL = "http://pay.payhost.example/paysdk";
}
