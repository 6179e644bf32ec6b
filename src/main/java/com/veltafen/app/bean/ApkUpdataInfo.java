/*
 * Holds one update description: version code and name as text, the release notes and the apk
 * download url, all filled through setters.
 */
package com.veltafen.app.bean;

/**
 * 应用更新信息(app.xml)
 */
public class ApkUpdataInfo {
	/**
	 * Kept as a String, so a numeric version comparison needs parsing first.
	 */
	private String versionCode;//版本号
	private String versionName;//版本名
	private String content;//更新说明
	private String apkUrl;//apk下载地址

	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getApkUrl() {
		return apkUrl;
	}
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}
