/*
 * Shows a paged list of gift packages with pull-down refresh, pull-up load-more, a keyword search,
 * voice input and a back-to-top button. initData fetches a page on a new thread through NetServer
 * and sends GiftHandler a Message; the Message's what names the load type, or the error type if
 * the fetch threw. setReflashData and setErrorData switch the screen between the list and a
 * tappable error view. moreCurPage tracks the last page asked for by load-more and is rolled back
 * when that load brings nothing.
 */
package com.veltafen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.veltafen.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.SearchActivity;
import com.veltafen.app.adapter.GiftCenterAdapter;
import com.veltafen.app.bean.GiftPackageInfo;
import com.veltafen.app.handler.GiftHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.MyVoiceDialogListener;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.utils.VoiceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包Fragment
 */
public class GiftCenterFragment extends Fragment {
	/**
	 * Used as the page name reported to MobclickAgent in onResume and onPause.
	 */
	private static final String TAG = GiftCenterFragment.class.getSimpleName();
	private MainActivity mainAty;
	private View view;
	// 礼包中心listview视图
	private PullToRefreshListView listView;
	// 刷新布局视图
	private RelativeLayout rl_progress, rl_content, data_content, searchBar;
	// 礼包适配器
	private GiftCenterAdapter adapter;
	// 初始化页码为1
	public int curPage = 1;
	// 更多页码初始化为1
	public int moreCurPage = 1;
	// 每页条数为20
	public int curPageCount = 20;
	/**
	 * Takes this fragment and receives the Message that initData's worker thread sends.
	 */
	private GiftHandler handler = new GiftHandler(this);
	// 存放礼包信息的list
	public List<GiftPackageInfo> giftInfoList = new ArrayList<GiftPackageInfo>();
	// 存放临时内容
	public List<GiftPackageInfo> tempData = new ArrayList<GiftPackageInfo>();
	// 搜索框
	private EditText searchEdit;
	// 搜索确定、回到顶部、语音按钮
	private ImageView deterMine, toTop, voice;
	/**
	 * itemsEnoughToTop turns true once the list holds more than 40 items and nothing here resets
	 * it. firstEnoughToTop records whether the first visible row is past 35.
	 */
	private boolean itemsEnoughToTop = false, firstEnoughToTop = false;
	private RecognizerDialog voiceDialog;
	private MyVoiceDialogListener voiceListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_giftcenter, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainAty = (MainActivity) getActivity();
		initView();
		setViewClickListener();
		initData(MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA, curPage, curPageCount);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	private void initView() {
		listView = (PullToRefreshListView) view.findViewById(R.id.gift_listview);
		searchBar = (RelativeLayout) view.findViewById(R.id.search_bar);
		rl_progress = (RelativeLayout) view.findViewById(R.id.loading_progress);
		rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
		data_content = (RelativeLayout) view.findViewById(R.id.data_content);
		searchEdit = (EditText) view.findViewById(R.id.giftEdit);
		deterMine = (ImageView) view.findViewById(R.id.giftok);
		toTop = (ImageView) view.findViewById(R.id.to_top);
		voice = (ImageView) view.findViewById(R.id.gift_voice);
		// rl_content is made clickable only by setErrorData, where a tap retries the load.
		rl_content.setClickable(false);
		adapter = new GiftCenterAdapter(mainAty, giftInfoList);
		listView.setAdapter(adapter);
		// BOTH enables pull-down (refresh) and pull-up (load more).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		voiceListener = new MyVoiceDialogListener(searchEdit);
		voiceDialog = new RecognizerDialog(mainAty, voiceListener);
		VoiceUtils utils = new VoiceUtils();// 语音识别的配置
		// Applies the speech recognizer settings that the voice dialog uses.
		utils.setParameter(mainAty);
	}

	private void setViewClickListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh starts paging over, so the next load-more asks for page 2.
				moreCurPage = 1;
				initData(MessageWhatManager.INT_TYPE_REFLASH_DATA, curPage, curPageCount);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// After the first page moreCurPage is 1, so the first pull-up asks for page 2.
				moreCurPage = moreCurPage + 1;
				initData(MessageWhatManager.INT_TYPE_LOAD_MORE_DATA, moreCurPage, curPageCount);
			}
		});
		rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData(MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA, curPage, curPageCount);
			}
		});
		deterMine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchaText = searchEdit.getText().toString();
				if ("".equals(searchaText) || searchaText == null) {
					Utils.toast(mainAty, "请输入关键字");
					return;
				}
				// 携带值放到搜索页面
				Intent intent = new Intent(mainAty, SearchActivity.class);
				intent.putExtra("searchText", searchEdit.getText()
						.toString());
				intent.putExtra("searchType", SearchActivity.SEARCH_FROM_GIFT);
				mainAty.startActivity(intent);
				// The box is cleared once the search screen has been started.
				searchEdit.setText("");
			}
		});
		toTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.getRefreshableView().setSelection(0);
			}
		});
		// 给listview 绑定滚动监听器
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// True while the user drags or the list flings; the button stays hidden during that
			// time.
			boolean isScroll = false;

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if (itemsEnoughToTop) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						isScroll = false;
						// When scrolling stops, the button shows only if the list is past the
						// threshold.
						if (firstEnoughToTop) {
							toTop.setVisibility(View.VISIBLE);
						} else {
							toTop.setVisibility(View.GONE);
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						isScroll = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						isScroll = true;
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (itemsEnoughToTop) {
					int firstItem = firstVisibleItem;
					// For example, first visible row 36 shows the button when not scrolling; row
					// 35 hides it.
					if (firstItem > 35) {
						firstEnoughToTop = true;
						if (isScroll) {
							toTop.setVisibility(View.GONE);
						} else {
							toTop.setVisibility(View.VISIBLE);
						}
					} else {
						firstEnoughToTop = false;
						toTop.setVisibility(View.GONE);
					}
				}
			}
		});
		voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voiceDialog.setListener(voiceListener);
				voiceDialog.show();
			}
		});
	}

	/**
	 * The parameters hide the fields of the same names. Only the default load swaps the list for
	 * the progress view; refresh and load-more keep the list visible while the pull indicator
	 * runs.
	 */
	public void initData(final int loadType, final int curPage, final int curPageCount) {
		if (loadType == MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA) {
			rl_progress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		rl_content.setBackgroundResource(android.R.color.white);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 使用线程获取礼包数据，并发送消息通知主线程
				NetServer server = new NetServer();
				// The message is taken before the fetch so that a failed fetch can still send the
				// error type.
				Message msg = handler.obtainMessage();
				try {
					tempData = server.getAllGifts(curPage, curPageCount);
					msg.obj = tempData;
					// For the three known load types what equals loadType; any other type leaves
					// the value obtainMessage gave.
					switch (loadType) {
					case MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA:
						msg.what = MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA;
						break;
					case MessageWhatManager.INT_TYPE_REFLASH_DATA:
						msg.what = MessageWhatManager.INT_TYPE_REFLASH_DATA;
						break;
					case MessageWhatManager.INT_TYPE_LOAD_MORE_DATA:
						msg.what = MessageWhatManager.INT_TYPE_LOAD_MORE_DATA;
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// 没有网络或者是其他问题
					msg.what = MessageWhatManager.INT_TYPE_LOAD_ERROR;
				}
				// a load-more that failed or brought nothing asks for the same page next time
				if (loadType == MessageWhatManager.INT_TYPE_LOAD_MORE_DATA && (msg.what == MessageWhatManager.INT_TYPE_LOAD_ERROR || tempData == null || tempData.size() == 0)) {
					// For example, a pull-up that takes moreCurPage to 3 and fails sets it back to
					// 2, so the next pull-up asks for 3 again.
					moreCurPage--;
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 刷新listview数据
	 */
	public void setReflashData() {
		data_content.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.VISIBLE);
		// The adapter was built on giftInfoList itself, so this redraw shows whatever that list
		// holds now.
		adapter.notifyDataSetChanged();
		rl_progress.setVisibility(View.GONE);
		rl_content.setClickable(false);
		listView.onRefreshComplete();
		int numSize = giftInfoList.size();
		// More than 40 items turns on the back-to-top logic in the scroll listener; otherwise the
		// button is hidden.
		if (numSize > 40) {
			itemsEnoughToTop = true;
		} else {
			toTop.setVisibility(View.GONE);
		}
	}

	/**
	 * 网络异常时的显示视图
	 */
	public void setErrorData() {
		searchBar.setVisibility(View.GONE);
		data_content.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		rl_progress.setVisibility(View.GONE);
		rl_content.setBackgroundResource(R.drawable.ic_data_null);
		// Makes the error view tappable so a tap reloads the default page.
		rl_content.setClickable(true);
		// Stops the pull indicator even when the load failed.
		listView.onRefreshComplete();
	}
}
