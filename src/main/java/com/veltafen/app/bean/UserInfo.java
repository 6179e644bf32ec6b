/*
 * A mutable record of the locally stored user: account type, account, password, nickname and mid.
 */
package com.veltafen.app.bean;

/**
 * 本地保存的用户信息(user表)
 */
public class UserInfo {
	private int type;//用户类型：0 游客，1 注册用户
	private String account;//账号
	private String password;//密码
	private String nickName;//昵称
	/**
	 * All string fields read null until set, and type reads 0, so an unset type counts as a guest.
	 */
	private String mid;//用户ID

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
}
