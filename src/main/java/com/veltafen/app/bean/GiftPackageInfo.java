/*
 * Carries one row of the gift package list: the letter index and package count of the group the
 * row belongs to, plus the package's id, name, icon, online and claim-start times, claim counts
 * and an extra message. Counts are held as Strings and times as Dates, stored as given with no
 * checks.
 */
package com.veltafen.app.bean;

import java.util.Date;

/**
 * 礼包列表获取的要显示的实体
 */
public class GiftPackageInfo {
	/*
	 * 字母索引
	 */
	private String letter;
	/*
	 * 该列表下的礼包数
	 */
	private String giftNum;
	/*
	 * 礼包id
	 */
	private String prodID;
	/*
	 * 礼包名称
	 */
	private String name;
	/*
	 * 礼包图片地址
	 */
	private String iconUrl;
	/*
	 * 礼包的上线时间
	 */
	private Date operateTime;
	/*
	 * 礼包的开始领取时间
	 */
	private Date beginRobTime;
	/*
	 * 领取该礼包的用户数
	 */
	private String userCount;
	/*
	 * 礼包剩余数
	 */
	private String surPlusCount;
	/*
	 * 礼包更多信息
	 */
	private String moreMsg;
	
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public String getGiftNum() {
		return giftNum;
	}
	public void setGiftNum(String giftNum) {
		this.giftNum = giftNum;
	}
	/**
	 * Named prodID here, unlike getProdId in GiftContentInfo.
	 */
	public String getProdID() {
		return prodID;
	}
	public void setProdID(String prodID) {
		this.prodID = prodID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	 * Holds whatever String was set; it is not parsed or checked to be numeric.
	 */
	public String getSurPlusCount() {
		return surPlusCount;
	}
	public void setSurPlusCount(String surPlusCount) {
		this.surPlusCount = surPlusCount;
	}
	public String getMoreMsg() {
		return moreMsg;
	}
	public void setMoreMsg(String moreMsg) {
		this.moreMsg = moreMsg;
	}
}
