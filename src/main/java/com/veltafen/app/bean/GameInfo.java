/*
 * A mutable holder shared by network game lists, game details and locally installed games. Each
 * source fills only the fields it has and leaves the rest null or false. Counts and versions are
 * kept as text. The screenshot list starts out empty, so callers can iterate it without a null
 * check until something sets it to null.
 */
package com.veltafen.app.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏信息：网络游戏列表、游戏详情和本地已安装的游戏共用的实体
 */
public class GameInfo {
	private String id;//网游id
	private String name;//游戏名称
	private String appName;//本地安装的应用名称
	private String packageName;//包名
	private String iconUrl;//图标地址
	private Drawable drawable;//本地安装的应用图标
	private String type;//游戏类型
	private String currentState;//游戏当前状态
	private String intro;//游戏简介
	/**
	 * setIntroImgUrls stores the caller's list object itself, so later changes to that list show
	 * up here.
	 */
	private List<String> introImgUrls = new ArrayList<String>();//游戏截图地址，没有截图时为空列表
	/**
	 * userCount, downSum and clickNum are text, so they need parsing before arithmetic or numeric
	 * sorting.
	 */
	private String userCount;//使用人数
	private String downSum;//下载数
	private String clickNum;//本地点击数
	private String downUrl;//下载地址
	private String gameFileName;//下载文件名，即下载地址的最后一段
	private String siteUrl;//官网地址
	private String gameOfficalWeb;//游戏详情里的官网地址
	private String config;//游戏配置
	private String versionName;//服务器上的版本名
	/**
	 * A String here, while DownloadBean keeps versionCode as an int, so comparing the two needs
	 * parsing.
	 */
	private String versionCode;//服务器上的版本号
	/**
	 * needUpdata and open read false until they are set.
	 */
	private boolean needUpdata;//是否需要更新
	/**
	 * Keeping the expanded state on the item instead of the row view keeps it right when list rows
	 * are recycled.
	 */
	private boolean open;//我的游戏中菜单是否展开

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCurrentState() {
		return currentState;
	}
	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public List<String> getIntroImgUrls() {
		return introImgUrls;
	}
	public void setIntroImgUrls(List<String> introImgUrls) {
		this.introImgUrls = introImgUrls;
	}
	public String getUserCount() {
		return userCount;
	}
	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}
	public void setDownSum(String downSum) {
		this.downSum = downSum;
	}
	public String getClickNum() {
		return clickNum;
	}
	public void setClickNum(String clickNum) {
		this.clickNum = clickNum;
	}
	public String getDownUrl() {
		return downUrl;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	public void setGameFileName(String gameFileName) {
		this.gameFileName = gameFileName;
	}
	public String getSiteUrl() {
		return siteUrl;
	}
	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}
	public String getGameOfficalWeb() {
		return gameOfficalWeb;
	}
	public void setGameOfficalWeb(String gameOfficalWeb) {
		this.gameOfficalWeb = gameOfficalWeb;
	}
	public void setConfig(String config) {
		this.config = config;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public boolean isNeedUpdata() {
		return needUpdata;
	}
	public void setNeedUpdata(boolean needUpdata) {
		this.needUpdata = needUpdata;
	}
	public boolean isOpen() {
		return open;
	}
	public void setOpen(boolean open) {
		this.open = open;
	}
}
