/*
 * One handler class serves three screens: search, the hot-games ranking and the my-games list.
 * Each constructor sets only its own target and leaves the others null, so a handler may only
 * receive the what codes belonging to the screen it was built for. In search and ranking, a
 * default or refresh result replaces the list, a "more" result appends to it, and the screen then
 * redraws. The my-games codes form a chain: read from the local database, fetch the full list,
 * then show the filtered games and send them to the server.
 */
package com.veltafen.app.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.veltafen.app.activity.SearchActivity;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.fragment.HeatGameFragment;
import com.veltafen.app.fragment.MyGameFragment;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.MyGamesUtils;

import java.util.List;

public class GamesHandler extends Handler {

	private SearchActivity searchActivity;
	private Context context;
	private MyGameFragment myGameFrag;
	private HeatGameFragment rankGamesFragment;

	/**
	 * The context is kept for getGamesFromDB on INT_GAMELIST.
	 */
	public GamesHandler(Context context, MyGameFragment myGameFrag) {
		this.context = context;
		this.myGameFrag = myGameFrag;
	}

	public GamesHandler(SearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	public GamesHandler(HeatGameFragment rankGamesFragment) {
		this.rankGamesFragment = rankGamesFragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// obj is read as a list of GameInfo for every code; the error codes ignore it.
		List<GameInfo> tempLists = (List<GameInfo>) msg.obj;
		switch (msg.what) {
		case MessageWhatManager.INE_TYPE_SEARCH_DAFATULT:
		case MessageWhatManager.INT_TYPE_SEARCH_REFLASH:// 普通刷新
			// Search only replaces the list when at least one game arrived, so an empty result
			// keeps the previous items but still redraws.
			if (tempLists != null && tempLists.size() >= 1) {
				searchActivity.gameInfoList.clear();
				searchActivity.gameInfoList.addAll(tempLists);
			}
			searchActivity.reflashData();
			break;
		case MessageWhatManager.INT_TYPE_SEARCH_MORE:// 加载更多
			if (tempLists != null && tempLists.size() >= 1) {
				searchActivity.gameInfoList.addAll(tempLists);
			}
			searchActivity.reflashData();
			break;
		case MessageWhatManager.INT_TYPE_SEARCH_ERROR:
			searchActivity.setDataError();
			break;
		case MessageWhatManager.INT_TYPE_SEARCH_KEYWORD_ERROR:
			searchActivity.theKeyWordError();
			break;
		// 最热游戏
		case MessageWhatManager.INT_TYPE_GAME_RANK_DEFAULT: // 普通刷新数据
			// Ranking replaces the list whenever obj is non-null, so an empty list clears it;
			// compare with the search rule above.
			if (tempLists != null) {
				rankGamesFragment.gameInfoList.clear();
				rankGamesFragment.gameInfoList.addAll(tempLists);
			}
			rankGamesFragment.flashDataSucess(true);
			break;
		case MessageWhatManager.INT_TYPE_GAME_RANK_MORE:// 加载更多
			if (tempLists != null) {
				rankGamesFragment.gameInfoList.addAll(tempLists);
			}
			rankGamesFragment.flashDataSucess(true);
			break;
		case MessageWhatManager.INT_TYPE_GAME_RANK_ERROR:// 没有网络等
			rankGamesFragment.flashDataError();
			break;
		// The server reported no further pages, so the fragment redraws with false.
		case MessageWhatManager.INT_TYPE_GAME_RANK_WITOUT_MORE:// 据服务器说已经是最大值
			rankGamesFragment.flashDataSucess(false);
			break;
		case MyGameFragment.INT_GAMELIST:// 尝试从本地数据表中获取已下载的游戏推送给服务器显示最新的
			myGameFrag.getGamesFromDB(context);
			break;
		case MyGameFragment.INT_GAME_GET_ERROR:// 把当前的游戏列表发往服务器，进一步筛选出来，等刷新
			myGameFrag.getFlashAllGameInfo();
			break;
		case MyGameFragment.INT_GAME_SHOW_MYGAMES://筛选正常的游戏，与本地数据库比较
			// obj must be non-null here; an empty list keeps the old myGamesList and passes false.
			if (tempLists.size() > 0) {
				MyGameFragment.myGamesList.clear();// 数据源
				MyGameFragment.myGamesList.addAll(tempLists);
				myGameFrag.flashGameData(true);
			} else {
				myGameFrag.flashGameData(false);
			}

			//发送数据到服务器，获取状态
			MyGamesUtils utils = new MyGamesUtils();
			String gameList = utils.addUpUserGames(tempLists);
			myGameFrag.addUpUserGames(gameList);
			break;
		}
	}
}
