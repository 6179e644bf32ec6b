/*
 * Passes gift-detail and gift-claim results to GiftContentActivity. Loading gives either a
 * GiftContentInfo or an error; claiming gives a NetResultInfo that is routed by outcome (success,
 * failure, phone not bound, not logged in). Any code not listed is treated as an unknown error.
 */
package com.veltafen.app.handler;

import android.os.Handler;
import android.os.Message;

import com.veltafen.app.activity.GiftContentActivity;
import com.veltafen.app.bean.GiftContentInfo;
import com.veltafen.app.bean.NetResultInfo;
import com.veltafen.app.utils.MessageWhatManager;

public class GiftContentHandler extends Handler {

	private GiftContentActivity giftContentActivity;
	/**
	 * Set only by the two-argument constructor and passed back on a successful claim; with the
	 * one-argument constructor it stays null.
	 */
	private GiftContentInfo giftContentInfo;
	
	public GiftContentHandler(GiftContentActivity giftContentActivity){
		this.giftContentActivity = giftContentActivity;
	}
	
	public GiftContentHandler(GiftContentActivity giftContentActivity,GiftContentInfo giftContentInfo) {
		this.giftContentActivity=giftContentActivity;
		this.giftContentInfo = giftContentInfo;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		GiftContentInfo info;
		switch (msg.what) {
			case MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA://获取礼包成功
				info=(GiftContentInfo) msg.obj;
				// A null detail is ignored, and no UI method is called.
				if(info!=null){
					giftContentActivity.setContentSucess(info);
				}
				break;
			case MessageWhatManager.INT_TYPE_LOAD_ERROR:
				giftContentActivity.setContentError();
				break;
			case MessageWhatManager.INT_TYPE_GET_GIFT_SUCESS://礼包领取成功
				// The claim codes expect a NetResultInfo in obj.
				NetResultInfo resultInfoSucess = (NetResultInfo) msg.obj;
				giftContentActivity.getGiftSucess(resultInfoSucess,giftContentInfo);
				break;
			case MessageWhatManager.INT_TYPE_GET_GIFT_ERROR://礼包领取失败
				NetResultInfo resultInfoFail = (NetResultInfo) msg.obj;
				giftContentActivity.getGiftError(resultInfoFail);
				break;
			case MessageWhatManager.INT_TYPE_GET_GIFT_UNBIND://未绑定手机
				NetResultInfo resultInfo = (NetResultInfo) msg.obj;
				giftContentActivity.handleUnbindPhone(resultInfo);
				break;
			case MessageWhatManager.INT_TYPE_WITHOUT_LOGIN://未登录
				giftContentActivity.setWithoutLogin();
				break;
			// Every other code also expects a NetResultInfo and goes to handleUnknownError.
			default:
				NetResultInfo resultInfos = (NetResultInfo) msg.obj;
				giftContentActivity.handleUnknownError(resultInfos);
				break;
		}
	}
	
	
}
