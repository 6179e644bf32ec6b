/*
 * Applies strategy and news list results to StrategyAndNewsActivity's raiderNewsList and then
 * redraws it. The default and refresh codes replace the list, the load-more codes append to it,
 * the error code shows the error state, and without-more tells the screen that no pages remain.
 * The no-argument constructor leaves the activity unset.
 */
package com.veltafen.app.handler;

import android.os.Handler;
import android.os.Message;

import com.veltafen.app.activity.StrategyAndNewsActivity;
import com.veltafen.app.bean.RaiderNewsInfo;
import com.veltafen.app.utils.MessageWhatManager;

import java.util.List;

public class RaiderNewsHandler extends Handler {
	public static final String TAG = "RaiderNewsHandler";

	private StrategyAndNewsActivity activity;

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
		case MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA:// 普通刷新数据
		// Replaces the list whenever obj is non-null, so an empty result clears it.
		case MessageWhatManager.INT_TYPE_REFLASH_DATA:// 普通刷新数据
			if (tempList != null) {
				activity.raiderNewsList.clear();
				activity.raiderNewsList.addAll(tempList);
			}
			activity.flashTheDeafultData();
			break;
		case MessageWhatManager.INT_TYPE_LOAD_MORE_DATA:// 加载更多
			if (tempList != null) {
				activity.raiderNewsList.addAll(tempList);
			}
			activity.flashTheDeafultData();
			break;
		case MessageWhatManager.INT_TYPE_LOAD_ERROR:// 各种错误之后刷新数据
			activity.errorData();
			break;
		case MessageWhatManager.INT_TYPE_SEARCH_DEFAULT://刷新数据,tempList可能为null
			// The search default replaces the list only when it is non-empty, so a null or empty
			// result keeps the current items.
			if (tempList != null && tempList.size() > 0) {
				activity.raiderNewsList.clear();
				activity.raiderNewsList.addAll(tempList);
			}
			activity.flashTheDeafultData();
			break;
		case MessageWhatManager.INT_TYPE_SEARCH_MORE_DATA://加载更多数据
			if (tempList != null) {
				activity.raiderNewsList.addAll(tempList);
			}
			activity.flashTheDeafultData();
			break;
		// No list is read; the activity only marks that there is nothing more to load.
		case MessageWhatManager.INT_TYPE_SEARCH_WITHOUT_MORE:// 没有更多
			activity.withoutMore();
			break;
		}
	}
}
