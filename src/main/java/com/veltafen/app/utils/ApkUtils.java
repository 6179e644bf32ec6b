/*
 * Wraps PackageManager and Intent calls for two jobs: reading metadata from an APK file on disk,
 * and querying, launching or describing an app that is already installed. Archive inspection goes
 * through getPackageArchiveInfo on a file path. Installed-app queries go through getPackageInfo or
 * getApplicationInfo on a package name. The methods keep no state and each takes the Context it
 * needs. Most lookup failures come back as null, false or 0, and only getPackageInfo passes
 * NameNotFoundException on to the caller.
 */
package com.veltafen.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.veltafen.app.download.DownloadBean;

import java.io.File;
import java.util.List;

public class ApkUtils {

    public static void installApk(Context context,String apkPath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path becomes a file URI by prefixing the scheme, so apkPath must be absolute; the
        // archive MIME type is what routes the view intent to the system installer.
        intent.setDataAndType(Uri.parse("file://"+apkPath), "application/vnd.android.package-archive");
        // NEW_TASK is required whenever the given Context is not an Activity, for example an
        // application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Returns true only when the file exists and PackageManager can parse it as a package archive,
     * so a missing, truncated or corrupt download gives false.
     */
    public static boolean isApkOk(Context context,String filePath){
        boolean isOk = false;

        File file = new File(filePath);
        if (file.exists()) {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return true;
            }

        }

        return isOk;
    }

    /**
     * Returns null when the archive cannot be parsed; otherwise every field of the bean is filled
     * from the manifest and the file itself.
     */
    public static DownloadBean buildApkInfo(Context context,String apkPath) {
        DownloadBean bean = null;

        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if(info != null) {
            bean = new DownloadBean();
            ApplicationInfo appInfo = info.applicationInfo;
            // An ApplicationInfo read from an archive needs its source paths set before
            // getApplicationLabel and getApplicationIcon can load resources from the file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            bean.setDownloaded_fileName(pm.getApplicationLabel(appInfo).toString());
            
            File fileApk = new File(apkPath);
            if(fileApk.exists()) {
            	bean.setFileLength(fileApk.length());
            }else {
            	bean.setFileLength(0L);
            }
            bean.setIcon(pm.getApplicationIcon(appInfo));
            bean.setDownloaded_filePath(apkPath);
            bean.setPackageName(appInfo.packageName);
            
            bean.setVersionCode(info.versionCode);
            bean.setVersionName(info.versionName);
            // File.lastModified returns 0 for a missing file, which matches the zero length stored
            // above.
            bean.setLastModifield(fileApk.lastModified());
        }
     
        return bean;
    }
    
    /**
     * @param pkName 包名
     * @param context 上下文
     * @return 要查看的app的packageinfo
     * @throws PackageManager.NameNotFoundException
     */
    public static PackageInfo getPackageInfo(String pkName, Context context) throws PackageManager.NameNotFoundException{
    	PackageManager pm = context.getPackageManager();
    	return pm.getPackageInfo(pkName, PackageManager.GET_ACTIVITIES);
	}
    
    /**
     * 判断是否安装了此app
     * @param context
     * @param packageName 包名
     * @return true为安装了，false为未安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Walks every installed package and compares names exactly and case-sensitively;
        // packageName is the receiver of equals, so it must not be null.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageName.equals(packageInfo.packageName))
                return true;
        }
        return false;
    }
    
    /**
     * 判断是否安装了指定应用
     * 
     * @param context
     * @param packageName
     * @return
     */
    public boolean isPkgInstalled(Context context ,String packageName) {
        // Null or empty names return false without querying PackageManager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // An absent package is reported as NameNotFoundException, which the catch below turns
            // into false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (info == null)
                return false;
            else
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * 打开相应app
     * @param mContext
     * @param packageName
     */
    public static void openApk(Context mContext,String packageName) {
		// The intent is null when the package is not installed or has no launcher activity, and in
		// that case nothing is started.
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			mContext.startActivity(intent);
		}
	}
    
    /**
	 * 获取apk的入口activity
	 * @param mContext
	 * @param packageName
	 * @return
	 */
	public static String getAppExitActivity(Context mContext,String packageName){
		// The query is a MAIN/LAUNCHER intent limited to one package, so it matches only that
		// app's launcher entries.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(intent, 1);
		// Only the first match's class name is returned; an app with several launcher entries
		// yields whichever one PackageManager lists first, and an app with none yields null.
		if (apps.size() > 0) {
			ResolveInfo ri = apps.get(0);
			if (ri != null) {
				return ri.activityInfo.name;
			}
		}
		return null;
	}

	public static Drawable getAppIcon(String packname,Context mContext){
		PackageManager  pm  = mContext.getPackageManager();
		Drawable appicon = null;
		try {
			// If the package is not installed, the exception is logged and the icon stays null.
			ApplicationInfo    info=  pm.getApplicationInfo(packname , PackageManager.GET_ACTIVITIES);
			appicon =  info.loadIcon(pm);
			return appicon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appicon;
	}

	public static String getAppVersionName(String packname,Context mContext){
		PackageManager pm = mContext.getPackageManager();
		try {
			// getAppVersionName, getAppVersionCode and getAppName share this pattern: a package
			// that is not installed is logged, then gives null, 0 or null.
			PackageInfo  packinfo = pm.getPackageInfo(packname, PackageManager.GET_ACTIVITIES);
			return packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int getAppVersionCode(String packname,Context mContext){
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo  packinfo = pm.getPackageInfo(packname, PackageManager.GET_ACTIVITIES);
			return packinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getAppName(String packname,Context mContext){
		PackageManager pm = mContext.getPackageManager();
		try {
			ApplicationInfo    info=  pm.getApplicationInfo(packname , PackageManager.GET_ACTIVITIES);
			return info.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
