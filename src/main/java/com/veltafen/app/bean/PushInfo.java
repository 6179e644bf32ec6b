/*
 * One stored push message for the message center. PushHistroyAdapter reads its title, content,
 * time and url.
 */
package com.veltafen.app.bean;

/**
 * 推送消息(pushHistroy表)
 */
public class PushInfo {
	private int id;//记录id
	private String title;//标题
	private String content;//内容
	private String extra;//"0" 未读
	/**
	 * Null, empty or "0" means there is no page; PushHistroyAdapter only opens a page for other
	 * values.
	 */
	private String url;//文章网页地址
	/**
	 * Kept as preformatted text and shown as is, with no parsing.
	 */
	private String time;//接收时间 MM-dd HH:mm

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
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
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
