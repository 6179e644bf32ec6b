/*
 * Holds one user-center response. respMsg carries data on success and error text otherwise, so how
 * to read it depends on respCode.
 */
package com.veltafen.app.bean;

/**
 * 用户中心接口返回的结果：respCode、respMsg
 */
public class NetUserResultInfo {
	private String respCode;//"success" 表示成功
	private String respMsg;//返回的数据或错误信息

	public String getRespCode() {
		return respCode;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	public String getRespMsg() {
		return respMsg;
	}
	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}
}
