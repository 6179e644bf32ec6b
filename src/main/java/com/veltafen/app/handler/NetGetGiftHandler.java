/*
 * Routes gift-claim results either to HomeFragment or to OfficialWebPageActivity; each constructor
 * sets one of them. The HOME codes call the fragment and the OFFICAL codes and GET_GIFT_UNBIND
 * call the activity. Each result passes its NetResultInfo to the target, and any unlisted code
 * goes to the activity's handleUnknownError.
 */
package com.veltafen.app.handler;

import android.os.Handler;
import android.os.Message;

import com.veltafen.app.activity.OfficialWebPageActivity;
import com.veltafen.app.bean.NetResultInfo;
import com.veltafen.app.fragment.HomeFragment;
import com.veltafen.app.utils.MessageWhatManager;

/**
 * 网络请求，领取礼包单独写了一个handler处理器
 * 
 */
public class NetGetGiftHandler extends Handler {
	private OfficialWebPageActivity officalWebActivity;
	private HomeFragment botHomeFrag;

	public NetGetGiftHandler(HomeFragment botHomeFrag) {
		this.botHomeFrag = botHomeFrag;
	}

	public NetGetGiftHandler(OfficialWebPageActivity officalWebActivity) {
		this.officalWebActivity = officalWebActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// obj is cast for every code; withoutLogin and handleUnknownError do not use it.
		NetResultInfo info = (NetResultInfo) msg.obj;
		switch (msg.what) {

		case MessageWhatManager.INT_TYPE_HOME_GET_GIFT_ERROR://未领取礼包
			botHomeFrag.getGiftFailed(info);
			break;
		case MessageWhatManager.INT_TYPE_HOME_UNBIND://未绑定手机
			botHomeFrag.handleUnbindPhone(info);
			break;
		case MessageWhatManager.INT_TYPE_HOME_WITHOUT_LOGIN://未登录
			//游客用户请允许登陆再领取礼包
			botHomeFrag.withoutLogin();
			break;
		case MessageWhatManager.INT_TYPE_HOME_GET_GIFT_SUCESS://礼包领取成功
			botHomeFrag.getGiftSucess(info);
			break;


		case MessageWhatManager.INT_TYPE_OFFICAL_GET_GIFT_SUCESS://礼包领取成功
			officalWebActivity.getGiftSucess(info);
			break;
		case MessageWhatManager.INT_TYPE_OFFICAL_GET_GIFT_ERROR:// 礼包领取失败;
			officalWebActivity.getGiftError(info);
			break;
		case MessageWhatManager.INT_TYPE_OFFICAL_WITHOUT_LOGIN://未登录
			officalWebActivity.withoutLogin();
			break;
		// The web page's unbound-phone case uses the generic GET_GIFT_UNBIND code rather than an
		// OFFICAL one.
		case MessageWhatManager.INT_TYPE_GET_GIFT_UNBIND://未绑定手机
			officalWebActivity.handleUnbindPhone(info);
			break;
		// The default branch always calls the activity, so only a handler built with an
		// OfficialWebPageActivity can take unlisted codes.
		default://一切未知的错误，比如网络错误
			officalWebActivity.handleUnknownError();
			break;
		}
	}
}
