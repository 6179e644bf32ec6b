package com.veltafen.app.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * Intent工具类
 */
public class IntentUtils {

	/**
	 * 打开文件的Intent：apk打开安装界面，其他文件按后缀对应的MIME类型(见ContentTypeUtils)打开，
	 * 不认识的后缀交给系统选择
	 * 
	 * @param filePath 文件路径
	 * @return 打开文件的Intent
	 */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String fileName = file.getName().toLowerCase(Locale.US);
		String type = "*/*";
		for (Map.Entry<String, String> entry : ContentTypeUtils.getMIME_TYPE().entrySet()) {
			if (fileName.endsWith(entry.getValue())) {
				type = entry.getKey();
				break;
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
