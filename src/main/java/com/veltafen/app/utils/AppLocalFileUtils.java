/*
 * Creates the app's on-storage directory layout once per process and exposes the resulting paths
 * as public fields. The constructor resolves three roots through FileUtils: an external pictures
 * folder, the external cache folder, and a storage root joined with the app folder name. It then
 * builds subpaths, creates any missing directories, writes a .nomedia marker and seeds a logo
 * image. getInstance guards construction with double-checked locking. findOldVeltafenAppFiles
 * reads the download folder that the constructor created.
 */
package com.veltafen.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.app.veltafen.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * 创建应用在本地的文件路径和文件夹
 */
public class AppLocalFileUtils{
	
	/**
	 * volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed object.
	 */
	private static volatile AppLocalFileUtils instance;
	private static final Object syncObj = new Object();
	
	//空文件，防止目录下的文件被图库索引
	public String NOMEDIA = ".nomedia";
	//定义应用的本地文件夹名称
	public String APP_LOCAL_FILE_ROOT_NAME = "veltafen_app";
	//应用根目录位置
	public String APP_LOCAL_FILE_ROOT_PATH;
	//应用根目录下的文件夹
	public String APP_FILE_PATH;
	//文件下载地址
	public String APP_DOWN_FILE_PATH;
	//图片下载地址
	public String APP_IMG_PATH;
	//应用外部图片目录
	public String APP_TEMP_FILE_ROOT_PATH;
	//logo的缓存地址
	public String APP_LOGO_PATH;
	//用户上传本地照片的缓存地址
	public String APP_USER_PHOTO_PATH;
	//临时图标目录
	public String APP_TEMP_ICON_PATH;
	//臨時下載目錄的根目錄
	public String APP_TEMP_CACHE_ROOT_PATH;
	//下载文件临时目录
	public String APP_DOWN_FILE_TEMP_PATH;
	//废弃文件夹更新文件
	public String APP_DISUSED_FILE_PATH;
	//崩溃日志文件夹
	public String APP_CRASH_PATH;
	
	
	private AppLocalFileUtils(Context context) {
		APP_TEMP_FILE_ROOT_PATH = FileUtils.getExternalFilesDir(context, Environment.DIRECTORY_PICTURES);
		File f_temp = new File(APP_TEMP_FILE_ROOT_PATH);
		if(!f_temp.exists()){
			f_temp.mkdirs();
			try {
				// createNewFile does nothing and returns false when the marker already exists, so
				// running it on every launch is harmless in both branches.
				new File(APP_TEMP_FILE_ROOT_PATH,NOMEDIA).createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			try {
				new File(APP_TEMP_FILE_ROOT_PATH,NOMEDIA).createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		APP_LOGO_PATH = APP_TEMP_FILE_ROOT_PATH + File.separator + "logo.png";
		File f_logo = new File(APP_LOGO_PATH);
		// The logo is written only when the file is absent, so later launches keep the existing
		// image even if the launcher icon changes.
		if(!f_logo.exists()){
			Bitmap bitmapIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			FileUtils.saveFileToSDCardExtra(bitmapIcon, APP_LOGO_PATH);
		}
		
		APP_USER_PHOTO_PATH = APP_TEMP_FILE_ROOT_PATH + File.separator + "photo";
		File f_user_photo = new File(APP_USER_PHOTO_PATH);
		if(!f_user_photo.exists()){
			f_user_photo.mkdirs();
		}
		
		APP_TEMP_ICON_PATH = APP_TEMP_FILE_ROOT_PATH + File.separator + "temp_icon";
		File f_temp_icon = new File(APP_TEMP_ICON_PATH);
		if(!f_temp_icon.exists()){
			f_temp_icon.mkdirs();
		}
		
		APP_TEMP_CACHE_ROOT_PATH = FileUtils.getExternalCacheDir(context);
		// Subpaths are assigned before the existence checks, so these fields hold paths even if
		// directory creation later fails.
		APP_DOWN_FILE_TEMP_PATH = APP_TEMP_CACHE_ROOT_PATH + File.separator + "temp";
		APP_DISUSED_FILE_PATH = APP_TEMP_CACHE_ROOT_PATH + File.separator + "disused";
		APP_CRASH_PATH = APP_TEMP_CACHE_ROOT_PATH + File.separator + "crash";
		File f_temp_cache = new File(APP_TEMP_CACHE_ROOT_PATH);
		if(!f_temp_cache.exists()){
			f_temp_cache.mkdirs();
		}
		File f_temp_down_cache = new File(APP_DOWN_FILE_TEMP_PATH);
		if(!f_temp_down_cache.exists()){
			f_temp_down_cache.mkdirs();
		}
		File f_temp_disused_cache = new File(APP_DISUSED_FILE_PATH);
		if(!f_temp_disused_cache.exists()){
			f_temp_disused_cache.mkdirs();
		}
		File f_temp_crash_cache = new File(APP_CRASH_PATH);
		if(!f_temp_crash_cache.exists()){
			f_temp_crash_cache.mkdirs();
		}
		
		
		APP_LOCAL_FILE_ROOT_PATH = FileUtils.getStorageDirectory(context) + File.separator + APP_LOCAL_FILE_ROOT_NAME;
		APP_FILE_PATH = APP_LOCAL_FILE_ROOT_PATH + File.separator + "files";
		APP_DOWN_FILE_PATH = APP_LOCAL_FILE_ROOT_PATH + File.separator + "download";
		APP_IMG_PATH = APP_LOCAL_FILE_ROOT_PATH + File.separator + "image";
		
		File f = new File(APP_LOCAL_FILE_ROOT_PATH);
		// mkdirs runs on every launch and simply returns false when the directory already exists.
		if(null!=f) f.mkdirs();
		
		File f_file = new File(APP_FILE_PATH);
		if(!f_file.exists()){
			f_file.mkdirs();
		}
		File f_down = new File(APP_DOWN_FILE_PATH);
		if(!f_down.exists()){
			f_down.mkdirs();
		}
	}
	
	/**
	 * Only the first caller's Context is used; the constructor does not keep it, and later
	 * arguments are ignored.
	 */
	public static AppLocalFileUtils getInstance(Context context){
		if(instance==null){
			synchronized (syncObj) {
				if(instance==null){
					instance = new AppLocalFileUtils(context);
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * 查询下载目录下的旧安装包文件
	 * 
	 * @return 匹配的文件数组
	 */
	public File[] findOldVeltafenAppFiles() {
		// listFiles returns null if the download folder is missing or unreadable, and an empty
		// array when nothing matches. The match is case-sensitive, so "veltafenApp_2.apk" is
		// returned but "veltafenApp.APK" is not.
		return new File(APP_DOWN_FILE_PATH).listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {

				String name = pathname.getName();
				return name.startsWith("veltafenApp") && name.endsWith(".apk");
			}
		});
	}
	
}
