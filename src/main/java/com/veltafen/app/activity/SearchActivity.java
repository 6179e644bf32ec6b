/*
 * Shows paged search results for either gift packages or games. The search text, the search type
 * and the game search type come from the launching Intent; loadDefaultData picks the adapter and
 * requests the first page. loadData fetches on a worker thread and sends one Message, to
 * giftHandler or gameHandler depending on searchType, whose what code marks a first load, refresh,
 * more, no data or error. Both handlers are built with this activity, and the public lists, which
 * back the adapters, and the public reflashData, setDataError and theKeyWordError are what this
 * class offers them. curPage stays 1, while tempPage tracks the last page requested by pull-up.
 */
package com.veltafen.app.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltafen.app.adapter.GiftCenterAdapter;
import com.veltafen.app.adapter.HeatGameAdapter;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.bean.GiftPackageInfo;
import com.veltafen.app.handler.GamesHandler;
import com.veltafen.app.handler.GiftHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:搜索结果页面
 */
public class SearchActivity extends BaseFinishActivity {

	/** 跳转参数 */
	public static final String INTENT_SEARCHTEXT = "searchText";
	/**
	 * The same Intent keys carry the search type (0 gift, 1 game) and the game search type.
	 */
	public static final String SEARCH_TYPE = "searchType";
	public static final String SEARCH_GAME_TYPE = "searchGameType";
	public static final int SEARCH_FROM_GIFT = 0;
	public static final int SEARCH_FROM_GAME = 1;
	/** LOG标签 */
	private static final String TAG = SearchActivity.class.getSimpleName();
	/** 返回 */
	private ImageView back;
	/** 搜索内容 */
	private TextView title;
	/** 列表View */
	private PullToRefreshListView listView;
	/** 数据加载View */
	private RelativeLayout rl_content;
	/** 适配器 */
	private BaseAdapter adapter;
	/** 数据加载进度 */
	private RelativeLayout loading_progress;

	/** 当前的页面 */
	private int curPage = 1;
	/** 每页加载数量 */
	private int curPageCount = 20;
	/** 上拉加载的页码 */
	private int tempPage = 1;
	/** 搜索的字符串 */
	private String searchText;
	/** 数据集合礼包List */
	public List<GiftPackageInfo> giftInfoList = new ArrayList<GiftPackageInfo>();
	/** 数据集合:游戏List */
	public List<GameInfo> gameInfoList = new ArrayList<GameInfo>();
	/** 礼包的Handler */
	private GiftHandler giftHandler = new GiftHandler(this);
	/** 游戏的Handler */
	private GamesHandler gameHandler = new GamesHandler(this);

	/** 搜索的类型 */
	private int searchType;
	/** 游戏搜索方式 */
	private int searchGameType;

	@Override
	public void setContentView(SlidingFinishView finishView) {
		setContentView(R.layout.ui_search_result);
		MyApplication.getInstance().addActivity(this);
		// 友盟推送
		PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		searchText = intent.getExtras().getString(INTENT_SEARCHTEXT);
		// getInt returns 0 when the key is missing, so an Intent without a type searches gifts;
		// the game search type defaults to -1 instead.
		searchType = intent.getExtras().getInt(SEARCH_TYPE);
		/** 获取游戏类型 */
		searchGameType = intent.getExtras().getInt(SEARCH_GAME_TYPE,-1);
	}

	@Override
	public void initViews() {
		back = (ImageView) findViewById(R.id.search_back);
		listView = (PullToRefreshListView) findViewById(R.id.search_listview);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		loading_progress = (RelativeLayout) findViewById(R.id.loading_progress);
		title = (TextView) findViewById(R.id.search_gamename);
	}

	@Override
	public void loadDefaultData() {
		/** 搜索类型 */
		switch (searchType) {
		/** 搜索礼包 */
		case SearchActivity.SEARCH_FROM_GIFT:
			adapter = new GiftCenterAdapter(this, giftInfoList);
			title.setText("礼包查询结果");
			break;
		/** 搜索游戏 */
		case SearchActivity.SEARCH_FROM_GAME:
			// Only game search type 0 gets an adapter; in loadData any other value skips the
			// request, so the result is reported as no data.
			if (searchGameType == 0) {
				adapter = new HeatGameAdapter(this, gameInfoList);
			}
			title.setText("游戏查询结果");
			break;
		}
		listView.setAdapter(adapter);
		// BOTH turns on pull-down refresh and pull-up paging.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		/** 33:首次加载 */
		loadData(MessageWhatManager.INE_TYPE_SEARCH_DAFATULT, curPage, curPageCount, searchText);
	}

	@Override
	public void initMyViewListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				/** 34:下拉刷新 */
				tempPage = 1;
				loadData(MessageWhatManager.INT_TYPE_SEARCH_REFLASH, curPage, curPageCount,
						searchText);
			}

			// Pull-up raises tempPage before the request: after the first page it asks for page 2,
			// and if that brings nothing, run() sets tempPage back to 1. Pull-down above resets
			// tempPage and always asks for curPage, which is 1.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				/** 35:上拉加载更多 */
				loadData(MessageWhatManager.INT_TYPE_SEARCH_MORE, ++tempPage,
						curPageCount, searchText);
			}

		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.anim_translate_to_right);
			}
		});
		rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the container after an error repeats the first-page load with its
				// spinner.
				loadData(MessageWhatManager.INE_TYPE_SEARCH_DAFATULT, curPage, curPageCount,
						searchText);
			}
		});
	}

	/**
	 * 加载数据
	 * 
	 * @param type
	 *            加载类型
	 */
	private void loadData(final int type, final int curPage,
			final int curPageCount, final String searchText) {
		// The parameters shadow the fields of the same names, so the worker reads the values
		// passed in. A white background clears any error picture, and only a first load shows the
		// full-screen spinner, since pulls show their own indicator.
		rl_content.setBackgroundResource(android.R.color.white);
		if (type == MessageWhatManager.INE_TYPE_SEARCH_DAFATULT) {
			loading_progress.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both messages are obtained, but only the one for the current searchType is sent.
				NetServer server = new NetServer();
				/** UI线程Handler消息处理:礼包 */
				Message gifMessage = giftHandler.obtainMessage();
				/** 游戏 */
				Message gameMessage = gameHandler.obtainMessage();
				try {
					List<GiftPackageInfo> tempList = null;
					List<GameInfo> temp = null;
					/** 搜索类型 */
					switch (searchType) {
					/** 搜索礼包 */
					case SearchActivity.SEARCH_FROM_GIFT:
						tempList = server.getGiftSearch(curPage, curPageCount,
								searchText);
						// A null or empty page is reported as no data; otherwise the list goes in
						// obj and what repeats the load type, so the handler knows whether to
						// replace or append.
						if (tempList == null || tempList.size() <= 0) {
							/** 37:没有数据 */
							gifMessage.what = MessageWhatManager.INT_TYPE_SEARCH_KEYWORD_ERROR;
						} else {
							gifMessage.obj = tempList;
							switch (type) {
							case MessageWhatManager.INE_TYPE_SEARCH_DAFATULT:
								gifMessage.what = MessageWhatManager.INE_TYPE_SEARCH_DAFATULT;
								break;
							case MessageWhatManager.INT_TYPE_SEARCH_REFLASH:
								gifMessage.what = MessageWhatManager.INT_TYPE_SEARCH_REFLASH;
								break;
							case MessageWhatManager.INT_TYPE_SEARCH_MORE:
								gifMessage.what = MessageWhatManager.INT_TYPE_SEARCH_MORE;
								break;
							default:
								break;
							}
						}
						break;
					/** 搜索游戏 */
					case SearchActivity.SEARCH_FROM_GAME:
						/** 游戏搜索 */
						if (searchGameType == 0) {
							temp = server.getGamesSearch(curPage, curPageCount,
									searchText);
						}
						
						// temp is still null here whenever the game search type is not 0.
						if (temp == null || temp.size() <= 0) {
							gameMessage.what = MessageWhatManager.INT_TYPE_SEARCH_KEYWORD_ERROR;
						} else {
							gameMessage.obj = temp;
							switch (type) {
							case MessageWhatManager.INE_TYPE_SEARCH_DAFATULT:
								gameMessage.what = MessageWhatManager.INE_TYPE_SEARCH_DAFATULT;
								break;
							case MessageWhatManager.INT_TYPE_SEARCH_REFLASH:
								gameMessage.what = MessageWhatManager.INT_TYPE_SEARCH_REFLASH;
								break;
							case MessageWhatManager.INT_TYPE_SEARCH_MORE:
								gameMessage.what = MessageWhatManager.INT_TYPE_SEARCH_MORE;
								break;
							default:
								break;
							}
						}
						break;
					}
				} catch (Exception e) {
					/** 36:加载错误 */
					gifMessage.what = MessageWhatManager.INT_TYPE_SEARCH_ERROR;
					// Any exception during the request or the checks gives both messages the error
					// code.
					gameMessage.what = MessageWhatManager.INT_TYPE_SEARCH_ERROR;
				}
				// a pull-up that brought nothing asks for the same page next time
				if (type == MessageWhatManager.INT_TYPE_SEARCH_MORE && gifMessage.obj == null && gameMessage.obj == null) {
					// Example: tempPage 3 brings nothing and drops back to 2, so the next pull-up
					// requests page 3 again.
					tempPage--;
				}
				// A searchType other than 0 or 1 sends no message at all.
				switch (searchType) {
				case SearchActivity.SEARCH_FROM_GIFT:
					gifMessage.sendToTarget();
					break;
				case SearchActivity.SEARCH_FROM_GAME:
					gameMessage.sendToTarget();
					break;
				}
			}
		}).start();
	}

	/**
	 * 刷新数据
	 */
	public void reflashData() {
		// After new data arrives: the list is shown, the spinner hidden, the adapter redrawn, the
		// pull indicator stopped, and retry-by-tap turned off.
		listView.setVisibility(View.VISIBLE);
		loading_progress.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		rl_content.setClickable(false);
	}

	/** 错误显示 */
	public void setDataError() {
		// Shows the empty-data picture, hides the list, and leaves the container tappable for a
		// fresh first-page load.
		rl_content.setBackgroundResource(R.drawable.ic_data_null);
		rl_content.setClickable(true);
		listView.setVisibility(View.GONE);
		loading_progress.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}

	/**
	 * 没有数据的错误
	 */
	public void theKeyWordError() {
		// When nothing has been shown yet for the current type, the calling thread is paused 500
		// ms after the toast and the screen closes; if results are already listed, only the pull
		// indicator is stopped.
		loading_progress.setVisibility(View.GONE);
		Utils.toast(this, "没有数据!!");
		switch (searchType) {
		case SearchActivity.SEARCH_FROM_GIFT:
			if (giftInfoList.size() == 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finish();
			}
			break;
		case SearchActivity.SEARCH_FROM_GAME:
			if (gameInfoList.size() == 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finish();
			}
			break;
		}
		listView.onRefreshComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
