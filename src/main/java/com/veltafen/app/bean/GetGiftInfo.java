/*
 * The result of a successful gift claim. MyGiftFragment.addMyGift copies the name, code and icon
 * url into a GiftPackageInfo; msg is not copied.
 */
package com.veltafen.app.bean;

/**
 * 领取礼包成功后返回的礼包码信息
 */
public class GetGiftInfo {
	private String code;//礼包码
	private String name;//礼包名称
	private String iconUrl;//礼包图片地址
	private String msg;//服务器的提示信息

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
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
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
