package com.veltafen.app.handler;

import android.os.Handler;
import android.os.Message;

import com.veltafen.app.activity.StrategyAndNewsActivity;
import com.veltafen.app.bean.RaiderNewsInfo;

import java.util.List;

public class RaiderNewsHandler extends Handler {
	public static final String TAG = "RaiderNewsHandler";

	private StrategyAndNewsActivity activity;

	/**
	 * Leaves activity null, yet every listed code calls into activity.
	 */
	public RaiderNewsHandler() {

	}

	public RaiderNewsHandler(StrategyAndNewsActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		List<RaiderNewsInfo> tempList = (List<RaiderNewsInfo>) msg.obj;
		switch (msg.what) {
		// Codes 1 and 2 clear the list even when the new list is empty.
		case 1:// 普通刷新数据
		case 2:// 普通刷新数据
			if (tempList != null) {
				activity.raiderNewsList.clear();
				activity.raiderNewsList.addAll(tempList);
			}
			activity.flashTheDeafultData();
			break;
		case 3:// 加载更多
			if (tempList != null) {
				activity.raiderNewsList.addAll(tempList);
			}
			activity.flashTheDeafultData();
			break;
		case 4:// 各种错误之后刷新数据
			activity.errorData();
			break;
		case 5://刷新数据,tempList可能为null
			// Code 5 keeps the current list when the result is null or empty.
			if (tempList != null && tempList.size() > 0) {
				activity.raiderNewsList.clear();
				activity.raiderNewsList.addAll(tempList);
			}
			activity.flashTheDeafultData();
			break;
		case 6://加载更多数据
			// Code 6 appends exactly like code 3.
			if (tempList != null) {
				activity.raiderNewsList.addAll(tempList);
			}
			activity.flashTheDeafultData();
			break;
		case 7:// 没有更多
			activity.withoutMore();
			break;
		}
	}
}
