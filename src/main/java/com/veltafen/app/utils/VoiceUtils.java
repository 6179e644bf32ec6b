package com.veltafen.app.utils;

import android.content.Context;

/**
 * 语音识别的配置
 */
public class VoiceUtils {

	/**
	 * 设置语音识别参数。调用处只传入了Context，拿不到识别对话框，
	 * 对话框按讯飞的默认参数(普通话听写，json结果)工作，所以这里没有要设置的。
	 * 
	 * @param context
	 */
	public void setParameter(Context context) {
	}
}
