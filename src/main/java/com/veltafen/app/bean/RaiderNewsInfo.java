/*
 * One article row in the strategy and news lists, holding its id, title, category, click count,
 * time and the full category list, all as text.
 */
package com.veltafen.app.bean;

/**
 * 攻略、新闻列表中的一篇文章
 */
public class RaiderNewsInfo {
	private String id;//文章id
	private String title;//标题
	private String className;//分类名
	private String clickSum;//点击数
	private String addTime;//发布时间
	/**
	 * Names and ids alternate, so after splitting on commas the names sit at even indexes and the
	 * ids at odd ones. "A,1,B,2" gives A→1 and B→2.
	 */
	private String allType;//所有分类："名称1,id1,名称2,id2,..."

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public void setClickSum(String clickSum) {
		this.clickSum = clickSum;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getAllType() {
		return allType;
	}
	public void setAllType(String allType) {
		this.allType = allType;
	}
}
