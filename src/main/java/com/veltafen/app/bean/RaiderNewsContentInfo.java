/*
 * Holds one strategy or news article together with its game's id, name, points, download count,
 * icon url and android download url. Every value is kept as the text it arrived as.
 */
package com.veltafen.app.bean;

/**
 * 攻略、新闻的内容
 */
public class RaiderNewsContentInfo {
	private String articleid;//文章id
	private String title;//标题
	/**
	 * Holds html, so it needs html rendering rather than display as plain text.
	 */
	private String content;//内容(html)
	private String addtime;//发布时间
	private String netid;//网游id
	private String name;//游戏名称
	private String jifen;//游戏积分
	private String downsum;//游戏下载数
	private String iconurl;//游戏图标地址
	private String android;//安卓下载地址

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public void setNetid(String netid) {
		this.netid = netid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setJifen(String jifen) {
		this.jifen = jifen;
	}
	public void setDownsum(String downsum) {
		this.downsum = downsum;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public void setAndroid(String android) {
		this.android = android;
	}
}
