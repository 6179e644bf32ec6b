/*
 * Maps MIME type strings to a file extension with a leading dot, and names
 * application/octet-stream as the default type. getMIME_TYPE builds a new HashMap on every call,
 * so callers own and may change the result, but repeated calls rebuild the table each time.
 * Looking up a type that is not listed returns null from the map, and the default type itself has
 * no entry.
 */
package com.veltafen.app.utils;

import java.util.HashMap;

/**
 * 根据MIME类型对应不同类型的文件后缀
 */
public class ContentTypeUtils {

	//默认   二进制流文件
	public final static String octet_stream_MIME_TYPE = "application/octet-stream";
	
	/**
	 * 获取所有的文件类型
	 * @return
	 */
	public static HashMap<String, String> getMIME_TYPE(){
		
		// Each type maps to exactly one extension, so "video/mpg" gives ".mpeg" even though its
		// comment lists other suffixes. Two types share ".ppt", so the map cannot be inverted to
		// get a single type from an extension.
		HashMap<String, String> MIME_TYPE = new HashMap<String, String>();
		//application/msword *.doc *.docx word
		MIME_TYPE.put("application/msword", ".doc");
		//office/power *.ppt *.pptx ppt
		MIME_TYPE.put("application/vnd.ms-powerpoint", ".ppt");
		//application/x-msdownload *.exe *.bat exe
		MIME_TYPE.put("application/x-msdownload", ".exe");
		//application/pdf *.pdf pdf
		MIME_TYPE.put("application/pdf", ".pdf");
		//application/x-ppt *.ppt ppt
		MIME_TYPE.put("application/x-ppt", ".ppt");
		//application/x-tar *.tar tar
		MIME_TYPE.put("application/x-tar", ".tar");
		//application/x-shockwave-flash  *.swf  flash动画文件
		MIME_TYPE.put("application/x-shockwave-flash", ".swf");
		//application/vnd.rn-realmedia *.rm  RealPlayer文件
		MIME_TYPE.put("application/vnd.rn-realmedia", ".rm");
		//application/vnd.rn-realmedia-vbr  *.rmvb  real可变码率媒体
		MIME_TYPE.put("application/vnd.rn-realmedia-vbr", ".rmvb");
		//application/vnd.android.package-archive *.apk apk
		MIME_TYPE.put("application/vnd.android.package-archive", ".apk");
		//application/vnd.iphone *.ipa  ios文件
		MIME_TYPE.put("application/vnd.iphone", ".ipa");
		//audio/mpeg *.mp3 mp3音频文件
		MIME_TYPE.put("audio/mpeg", ".mp3");
		//audio/x-ms-wma *.wma wma文件
		MIME_TYPE.put("audio/x-ms-wma", ".wma");
		//text/plain *.txt 文本文档
		MIME_TYPE.put("text/plain", ".txt");
		//video/mpg *.mpeg  *.mpg *.dat  mpeg类型视频文件
		MIME_TYPE.put("video/mpg", ".mpeg");
		//video/quicktime *.mov  快速视频
		MIME_TYPE.put("video/quicktime", ".mov");
		//video/avi *.avi avi文件
		MIME_TYPE.put("video/avi", ".avi");
		//video/mpeg4 *.mp4  mp4文件
		MIME_TYPE.put("video/mpeg4", ".mp4");
		//video/3gpp *.3gp  3gp文件
		MIME_TYPE.put("video/3gpp", ".3gp");
		
		return MIME_TYPE;
	}
}
