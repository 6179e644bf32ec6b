/*
 * Serves two roles. One is a download task, tracked through url, state, target directory and byte
 * counts. The other is a file already in the download directory, described by name, path, length,
 * time, icon and apk details. Fields of the role not in use keep their defaults. Sizes are long,
 * while percent is a separate int that nothing here derives.
 */
package com.veltafen.app.download;

import android.graphics.drawable.Drawable;

/**
 * 下载任务，以及下载目录中已下载完成的文件
 */
public class DownloadBean {
	private int _id;//数据库记录id
	private String url;//下载地址
	private String downloadState;//下载状态，见DownloadState
	private String downloading_fileDir;//下载中文件所在目录
	private String downloading_fileName;//下载文件名(临时文件另加.temp)
	/**
	 * percent is not computed from finishedSize and totalSize here, so whoever updates the sizes
	 * must set it too. For example, 512000 finished of 2048000 total means 25.
	 */
	private long finishedSize;//已下载大小
	private long totalSize;//文件总大小
	private int percent;//下载进度百分比
	private long speed;//下载速度(字节/秒)
	private String downloaded_fileName;//已下载文件的名称(apk为应用名)
	private String downloaded_filePath;//已下载文件的路径
	private long fileLength;//已下载文件的大小
	/**
	 * A long in the form File.lastModified returns, milliseconds since the epoch.
	 */
	private long lastModifield;//已下载文件的修改时间
	private Drawable icon;//已下载文件的图标
	private String packageName;//apk的包名
	/**
	 * An int here, while GameInfo keeps its server versionCode as a String.
	 */
	private int versionCode;//apk的版本号
	private String versionName;//apk的版本名

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDownloadState() {
		return downloadState;
	}
	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}
	public String getDownloading_fileDir() {
		return downloading_fileDir;
	}
	public void setDownloading_fileDir(String downloading_fileDir) {
		this.downloading_fileDir = downloading_fileDir;
	}
	public String getDownloading_fileName() {
		return downloading_fileName;
	}
	public void setDownloading_fileName(String downloading_fileName) {
		this.downloading_fileName = downloading_fileName;
	}
	public long getFinishedSize() {
		return finishedSize;
	}
	public void setFinishedSize(long finishedSize) {
		this.finishedSize = finishedSize;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	public long getSpeed() {
		return speed;
	}
	public void setSpeed(long speed) {
		this.speed = speed;
	}
	public String getDownloaded_fileName() {
		return downloaded_fileName;
	}
	public void setDownloaded_fileName(String downloaded_fileName) {
		this.downloaded_fileName = downloaded_fileName;
	}
	public String getDownloaded_filePath() {
		return downloaded_filePath;
	}
	public void setDownloaded_filePath(String downloaded_filePath) {
		this.downloaded_filePath = downloaded_filePath;
	}
	public long getFileLength() {
		return fileLength;
	}
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
	public long getLastModifield() {
		return lastModifield;
	}
	public void setLastModifield(long lastModifield) {
		this.lastModifield = lastModifield;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
