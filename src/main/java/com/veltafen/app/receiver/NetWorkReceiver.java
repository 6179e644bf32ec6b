package com.veltafen.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.utils.NetWorkUtils;

/**
 * 网络状态监听：网络恢复时首页重新加载
 */
public class NetWorkReceiver extends BroadcastReceiver {

	private MainActivity mainActivity;

	/** 上次收到广播时是否有网络 */
	private boolean connected;

	public NetWorkReceiver(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean available = NetWorkUtils.isNetworkAvailable(context);
		// 注册时收到的粘性广播只记录当前状态
		if (available && !connected && !isInitialStickyBroadcast()) {
			mainActivity.homeFrag.reConnectedNet();
		}
		connected = available;
	}
}
