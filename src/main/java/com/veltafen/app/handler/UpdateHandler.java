/*
 * Checks a remote XML file for a newer APK and, when asked, starts downloading it. The check time
 * and the "new update" flag are kept in the private "apkConfig" preferences, so they survive
 * restarts, and needCheckApkVersion with setLastCheckUpdate limits how often a check runs.
 * checkUpdate calls buildUpdateInfo to fill updateInfoBean from the network, then compares its
 * versionCode with the installed one. doUpdate reads the APK URL from that same bean, so it must
 * run only after a successful check.
 */
package com.veltafen.app.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.veltafen.app.bean.ApkUpdataInfo;
import com.veltafen.app.download.DownloadBean;
import com.veltafen.app.download.DownloadNotificationListener;
import com.veltafen.app.download.DownloadTaskManager;
import com.veltafen.app.utils.AppLocalFileUtils;
import com.veltafen.app.utils.NetWorkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A single instance is shared through getInstance. updateInfoBean is overwritten tag by tag on
 * every parse, so a tag missing from a later response leaves the value from an earlier one in
 * place.
 */
public class UpdateHandler {

	/**
	 * 更新信息
	 */
	public final ApkUpdataInfo updateInfoBean = new ApkUpdataInfo();
	private Context context;

	private UpdateHandler(Context context) {
		// The context passed to the first getInstance call is kept for the life of the instance;
		// later calls ignore their argument.
		this.context = context;

		if (this.preferences == null)
			this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// ***************************SINGLETON*****************************
	private static UpdateHandler instance;
	private static final Object syncObj = new Object();

	/**
	 * sharepreferenc配置
	 */
	private final String name = "apkConfig";
	private final String key_apkUpdateTime = "apkUpdateTime";

	public final String key_has_new_update = "hasNewUpdate";

	private final String key_versionCode = "versionCode";
	private final String key_versionName = "versionName";
	private final String key_description = "description";
	private final String key_apkUrl = "apkUrl";
	private SharedPreferences preferences;

	/**
	 * Double-checked creation: the outer test skips locking once the instance exists, and the
	 * inner test stops two threads that both saw null from each building an instance.
	 */
	public static UpdateHandler getInstance(Context context) {
		if (instance == null) {
			synchronized (syncObj) {
				if (instance == null)
					instance = new UpdateHandler(context);
			}
		}
		return instance;
	}

	/**
	 * 是否需要检测新版本（间隔12小时）
	 */
	public boolean needCheckApkVersion() {
		// The default of 0 means a check is always due until setLastCheckUpdate has stored a time.
		long lastTime = preferences.getLong(key_apkUpdateTime, 0);
		// 43,200,000 ms = 12 × 60 × 60 × 1000, so a check stored 11 hours ago gives false and one
		// stored 12 hours ago gives true.
		return (System.currentTimeMillis() - lastTime) >= 43200000L;
	}

	/**
	 * 更新检测apk上次检测更新的时间
	 */
	public void setLastCheckUpdate(long time) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key_apkUpdateTime, time);
		// commit writes synchronously, so the value is stored before the method returns.
		editor.commit();
	}
	public void setHasNewUpdate(boolean value){
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key_has_new_update, value);
		editor.commit();
	}
	/**
	 * The flag is false until setHasNewUpdate(true) is called, and it does not depend on the
	 * stored check time.
	 */
	public boolean getHasNewUpdate(){
		return preferences.getBoolean(key_has_new_update, false);
	}

	public void buildUpdateInfo() throws XmlPullParserException, IOException {
		XmlPullParser pullParser;
		pullParser = XmlPullParserFactory.newInstance().newPullParser();
		URL url = new URL("http://www.appvendor.example/download/app/app.xml");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The connection must open within 5 s and each read must finish within 10 s, or an
		// IOException reaches the caller.
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(10 * 1000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		InputStream is = conn.getInputStream();

		pullParser.setInput(is, "utf-8");

		int type = pullParser.getEventType();

		// Walks parser events to the end of the document. Only START_TAG events whose name matches
		// one of the key strings are used; all other events are skipped.
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				String tagName = pullParser.getName();

				// nextText reads the element's text. Version code, version name and URL are
				// trimmed. The description keeps its spacing, and each literal backslash-n pair
				// becomes a newline, so "a\nb" in the file shows as two lines.
				if (key_versionCode.equals(tagName))
					this.updateInfoBean.setVersionCode(pullParser.nextText().trim());
				else if (key_versionName.equals(tagName))
					this.updateInfoBean.setVersionName(pullParser.nextText().trim());
				else if (key_description.equals(tagName))
					this.updateInfoBean.setContent(pullParser.nextText().replace("\\n", "\n"));
				else if (key_apkUrl.equals(pullParser.getName()))
					this.updateInfoBean.setApkUrl(pullParser.nextText().trim());
				break;
			}

			type = pullParser.next();
		}

		if (is != null)
			is.close();
		if (conn != null)
			conn.disconnect();
	}

	/**
	 * 检测是否更新
	 * 
	 * @throws XmlPullParserException
	 * @throws PackageManager.NameNotFoundException
	 */
	public boolean checkUpdate() throws PackageManager.NameNotFoundException, XmlPullParserException, IOException {
		// The network fetch runs first so the comparison uses fresh values; network and parse
		// errors pass to the caller.
		this.buildUpdateInfo();

		PackageManager packMgr = context.getPackageManager();
		PackageInfo packInfo = packMgr.getPackageInfo(context.getPackageName(), 0);
		// The remote versionCode text must parse as an int. A remote "5" against an installed 4
		// returns true; equal codes return false.
		return packInfo != null && Integer.valueOf(updateInfoBean.getVersionCode()) > packInfo.versionCode;
	}

	/**
	 * 更新，调用下载管理器下载最新版本
	 */
	@SuppressLint("SimpleDateFormat")
	public void doUpdate() {
		DownloadTaskManager dtMgr = DownloadTaskManager.getInstance(context);

		String downFileTempPath = AppLocalFileUtils.getInstance(context).APP_DOWN_FILE_PATH;

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");// 防止同一文件夹内重命名导致的文件混乱
		// The yyyyMMddHHmmss stamp is 14 digits, so downloads started in different seconds get
		// different file names.
		String lastFileName = "veltafenApp" + format.format(System.currentTimeMillis()) + ".apk";

		// The size is looked up from the URL before the task is built, and it is stored as the
		// task's total size.
		long fileLength = NetWorkUtils.getFileLength(this.updateInfoBean.getApkUrl());
		DownloadBean dtb = new DownloadBean();

		// 下载apk保存的目录
		dtb.setDownloading_fileDir(downFileTempPath);
		dtb.setDownloading_fileName(lastFileName);
		dtb.setTotalSize(fileLength);

		dtb.setUrl(updateInfoBean.getApkUrl());

		// The notification listener is registered for this bean before the download is started.
		dtMgr.registerListener(dtb, new DownloadNotificationListener(context, dtb));

		dtMgr.startDownload(dtb);
	}

}
