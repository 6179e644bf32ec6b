package com.veltafen.app.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 判断字符串是否只由数字和字母组成(账号、密码的字符规则)
	 * 
	 * @param str
	 * @return true 只有数字和字母
	 */
	public static boolean isNumAndWord(String str) {
		return str.matches("[0-9A-Za-z]+");
	}
}
