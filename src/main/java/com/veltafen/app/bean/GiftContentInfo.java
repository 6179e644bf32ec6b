/*
 * Carries the details of one gift package for its detail view: the id, name, icon, intro, the
 * owning game with its site and download link, the online and start-of-claim times, and the claim
 * counts. Times are held as Date objects, while the claimed-user and remaining counts stay as
 * Strings, so callers must parse them before doing arithmetic. Every field is a plain stored value
 * with no checks and stays null until it is set.
 */
package com.veltafen.app.bean;

import java.util.Date;

/**
 * 礼包内容中gift内部的实体
 */
public class GiftContentInfo {
	/**
	 * 礼包id
	 */
	private String prodId;
	/**
	 * 礼包名称
	 */
	private String name;
	/**
	 * 所属游戏名称
	 */
	private String gameName;
	/**
	 * 所属游戏官网
	 */
	private String gameOfficalWeb;
	/**
	 * 礼包图片地址
	 */
	private String iconUrl;
	/**
	 * 礼包上线时间
	 */
	private Date operateTime;
	/**
	 * 礼包开始抢取时间
	 */
	private Date beginRobTime;
	/**
	 * 已领取该礼包用户数
	 */
	private String userCount;
	/**
	 * 礼包剩余数量
	 */
	private String surPlusCount;
	/**
	 * 游戏下载地址
	 */
	private String gameDownUrl;
	/**
	 * 礼包简介
	 */
	private String giftIntro;
	
	/**
	 * The id accessors here are get/setProdId, while GiftPackageInfo uses get/setProdID, so code
	 * that copies between the two must match each spelling.
	 */
	public String getProdId() {
		return prodId;
	}
	public void setProdId(String prodId) {
		this.prodId = prodId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public String getGameOfficalWeb() {
		return gameOfficalWeb;
	}
	public void setGameOfficalWeb(String gameOfficalWeb) {
		this.gameOfficalWeb = gameOfficalWeb;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public Date getOperateTime() {
		return operateTime;
	}
	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}
	public Date getBeginRobTime() {
		return beginRobTime;
	}
	public void setBeginRobTime(Date beginRobTime) {
		this.beginRobTime = beginRobTime;
	}
	public String getUserCount() {
		return userCount;
	}
	public void setUserCount(String userCount) {
		this.userCount = userCount;
	}
	/**
	 * Returns the raw String it was set with; nothing checks that it holds a number.
	 */
	public String getSurPlusCount() {
		return surPlusCount;
	}
	public void setSurPlusCount(String surPlusCount) {
		this.surPlusCount = surPlusCount;
	}
	public String getGameDownUrl() {
		return gameDownUrl;
	}
	public void setGameDownUrl(String gameDownUrl) {
		this.gameDownUrl = gameDownUrl;
	}
	public String getGiftIntro() {
		return giftIntro;
	}
	public void setGiftIntro(String giftIntro) {
		this.giftIntro = giftIntro;
	}
}
