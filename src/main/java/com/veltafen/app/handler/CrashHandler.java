/*
 * Catches exceptions that no thread handled and writes a log file with the time, app version,
 * device model, Android release, thread name and stack trace. It then passes the exception on to
 * the handler installed before it. Nothing is caught until init has registered the handler with a
 * Context.
 */
package com.veltafen.app.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.veltafen.app.utils.AppLocalFileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获：把未捕获异常的信息写入崩溃日志文件夹，再交给系统默认的处理器结束应用
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * A single instance created eagerly; init may be called on it again without chaining to
	 * itself.
	 */
	private static final CrashHandler instance = new CrashHandler();

	/** 系统默认的异常处理器 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInst() {
		return instance;
	}

	/**
	 * 注册为默认的异常处理器
	 */
	public void init(Context context) {
		// The application context is kept so the handler holds no activity alive.
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复初始化时不能把自己当成默认处理器
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Write failures are caught, so the exception still reaches defaultHandler.
			saveCrashInfo(thread, ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no earlier handler, the exception goes no further than the log file.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存崩溃日志：crash-时间.log
	 */
	@SuppressLint("SimpleDateFormat")
	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		Date now = new Date();
		String dir = AppLocalFileUtils.getInstance(context).APP_CRASH_PATH;
		// Creates the folder and any missing parents; a folder that already exists is left as it
		// is.
		new File(dir).mkdirs();
		// Named by local time to the second. A second crash within the same second truncates and
		// rewrites that file.
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + ".log");
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		PrintWriter writer = new PrintWriter(file, "UTF-8");
		writer.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		writer.println("versionName=" + info.versionName);
		writer.println("versionCode=" + info.versionCode);
		writer.println("model=" + Build.MODEL);
		writer.println("android=" + Build.VERSION.RELEASE);
		writer.println("thread=" + thread.getName());
		ex.printStackTrace(writer);
		writer.close();
	}
}
