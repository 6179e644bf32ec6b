/*
 * Applies gift-package list results to either GiftCenterFragment or SearchActivity, depending on
 * which constructor built it. Only the target for the codes it will receive is set; the other
 * stays null. Refresh codes replace the list, the default and load-more codes append to it, and
 * the screen then redraws; error codes show the error or empty state.
 */
package com.veltafen.app.handler;

import android.os.Handler;
import android.os.Message;

import com.veltafen.app.activity.SearchActivity;
import com.veltafen.app.bean.GiftPackageInfo;
import com.veltafen.app.fragment.GiftCenterFragment;
import com.veltafen.app.utils.MessageWhatManager;

import java.util.List;

/**
 * 处理GiftFragment的异步任务的消息
 * 
 */
public class GiftHandler extends Handler {
	private SearchActivity searchActivity;
	private GiftCenterFragment giftPackageFrag;
	/**
	 * Overwritten by every message, so it holds only the latest payload.
	 */
	private List<GiftPackageInfo> tempList;


	public GiftHandler(GiftCenterFragment giftPackageFrag) {
		this.giftPackageFrag = giftPackageFrag;
	}

	public GiftHandler(SearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		tempList = (List<GiftPackageInfo>) msg.obj;
		switch (msg.what) {
		// The default load appends rather than replaces, the same as load-more.
		case MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA:// 正常加载更多
			if (tempList != null) {
				giftPackageFrag.giftInfoList.addAll(tempList);
			}
			giftPackageFrag.setReflashData();
			break;
		// A non-null payload replaces the list, even an empty one.
		case MessageWhatManager.INT_TYPE_REFLASH_DATA://用户下拉刷新,或正常刷新
			if (tempList != null) {
				giftPackageFrag.giftInfoList.clear();
				giftPackageFrag.giftInfoList.addAll(tempList);
			}
			giftPackageFrag.setReflashData();
			break;
		case MessageWhatManager.INT_TYPE_LOAD_MORE_DATA:// 正常刷新数据，上拉加载更多
			if (tempList != null) {
				giftPackageFrag.giftInfoList.addAll(tempList);
			}
			giftPackageFrag.setReflashData();
			break;
		case MessageWhatManager.INT_TYPE_LOAD_ERROR:// 各种错误之后刷新数据
			giftPackageFrag.setErrorData();
			break;
		case MessageWhatManager.INE_TYPE_SEARCH_DAFATULT://搜索的礼包普通刷新
		case MessageWhatManager.INT_TYPE_SEARCH_REFLASH://搜索的礼包普通刷新,点击热门搜索的关键字，输入关键字搜索按钮
			// Search replaces its list only when at least one package arrived; otherwise the old
			// results stay and the list still redraws.
			if (tempList != null && tempList.size() >= 1) {
				searchActivity.giftInfoList.clear();
				searchActivity.giftInfoList.addAll(tempList);
			}
			searchActivity.reflashData();
			break;
		case MessageWhatManager.INT_TYPE_SEARCH_MORE://搜索的礼包加载更多
			if (tempList != null && tempList.size() >= 1) {
				searchActivity.giftInfoList.addAll(tempList);
			}
			searchActivity.reflashData();
			break;
		case MessageWhatManager.INT_TYPE_SEARCH_ERROR:// 缺省页
			searchActivity.setDataError();
			break;
		case MessageWhatManager.INT_TYPE_SEARCH_KEYWORD_ERROR:// 关键字搜索不到游戏礼包
			searchActivity.theKeyWordError();
			break;
		}
		// The superclass call comes after the switch here.
		super.handleMessage(msg);
	}

}
