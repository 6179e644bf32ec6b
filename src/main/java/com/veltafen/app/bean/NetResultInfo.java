/*
 * Holds one game-center response as three strings. code tells success, failure or an unbound
 * phone, and result holds json text still to be parsed.
 */
package com.veltafen.app.bean;

/**
 * 游戏中心接口返回的结果：code、result、msg
 */
public class NetResultInfo {
	private String code;//"1" 成功，"0" 失败，"2" 未绑定手机
	private String result;//返回的数据(json文本)
	private String msg;//提示信息

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
