/*
 * Holds the outcome of a user network request: a success flag with an error message, plus the auth
 * token, account, user id, phone-binding flag and CP-side token. All are plain stored values with
 * getters and setters.
 */
package com.veltafen.app.bean;

/**
 * 网络请求返回的用户信息
 */
public class UserNetInfo {
	private boolean isSucess;//是否解析数据成功
	private String errorInfo;//错误信息
		
	private String authtoken;//凭证
	private String account;//账号
	private String mid;//用户ID
	private boolean bindPhone;//是否绑定手机号
	private String cpAuthtoken;//cp端凭证
	
	public boolean isBindPhone() {
		return bindPhone;
	}
	public void setBindPhone(boolean bindPhone) {
		this.bindPhone = bindPhone;
	}
	public boolean isSucess() {
		return isSucess;
	}
	/**
	 * Both boolean flags default to false until set, so an unset result reads as failed and not
	 * bound to a phone.
	 */
	public void setSucess(boolean isSucess) {
		this.isSucess = isSucess;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	public String getAuthtoken() {
		return authtoken;
	}
	public void setAuthtoken(String authtoken) {
		this.authtoken = authtoken;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getCpAuthtoken() {
		return cpAuthtoken;
	}
	public void setCpAuthtoken(String cpAuthtoken) {
		this.cpAuthtoken = cpAuthtoken;
	}
	
}
