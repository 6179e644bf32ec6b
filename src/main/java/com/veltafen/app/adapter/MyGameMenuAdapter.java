/*
 * Builds the grid menu shown under an expanded game row. The constructor fixes the labels once,
 * from the game's id and its update flag. getView puts each label on a cell with an icon looked up
 * by that label, and a click listener maps the label text back to an action. Most labels open a
 * screen with the game's id or name as extras; 更新 fetches the package size and shows a
 * DownloadDialog from a worker thread. The label strings appear in the constructor, in the onClick
 * comparisons and as icon lookup keys, so a rename must change all three.
 */
package com.veltafen.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.activity.CustomerServiceActivity;
import com.veltafen.app.activity.OfficialWebPageActivity;
import com.veltafen.app.activity.SearchActivity;
import com.veltafen.app.activity.StrategyAndNewsActivity;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.download.DownloadDialog;
import com.veltafen.app.utils.NetWorkUtils;
import com.veltafen.app.utils.RequestParamsManager;
import com.veltafen.app.utils.Utils;

/**
 * 我的游戏子菜单Adapter
 *
 */
public class MyGameMenuAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private GameInfo gameInfo;
	/**
	 * Labels in display order; the grid's count and item lookup both read this array.
	 */
	private String[] menuItems;
	private StringBuilder builder;

	public MyGameMenuAdapter(Context context, GameInfo gameInfo) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.gameInfo = gameInfo;
		// The id string must parse as an integer. Id 57 gets the extra 小精灵 entry in second place.
		if (Integer.valueOf(gameInfo.getId()) == 57) {
			builder = new StringBuilder("官网,小精灵,礼包,攻略,新闻");
		} else {
			builder = new StringBuilder("官网,礼包,攻略,新闻");
		}
		// For example, a game other than 57 that needs an update gets "官网,礼包,攻略,新闻,更新", which
		// splits into five cells.
		if (gameInfo.isNeedUpdata()) {
			builder.append(",更新");
		}
		menuItems = builder.toString().split(",");
	}

	@Override
	public int getCount() {
		return menuItems.length;
	}

	@Override
	public Object getItem(int poi) {
		return menuItems[poi];
	}

	@Override
	public long getItemId(int poi) {
		return poi;
	}

	@Override
	public View getView(int poi, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_mygames_menu, null);
			viewHolder.title = (TextView) view
					.findViewById(R.id.tv_mygame_menu_item);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.title.setText(menuItems[poi]);
		// Utils.allMenu is filled on first use, before the label text serves as its key for the
		// cell's top drawable.
		if (!Utils.isGameMenusInit()) {
			Utils.initGameMenusInfo();
		}
		int drawable = Utils.allMenu.get(viewHolder.title.getText().toString());
		viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
		// A new listener per bind captures this adapter's game. The label is read back from the
		// clicked view, not from poi.
		ViewClickListener viewClickListener = new ViewClickListener(gameInfo);
		viewHolder.title.setOnClickListener(viewClickListener);
		return view;
	}

	class ViewClickListener implements OnClickListener {
		private GameInfo gameInfo;

		public ViewClickListener(GameInfo gameInfo) {
			this.gameInfo = gameInfo;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Only title views carry this listener, so the first case always matches. The label
			// text then picks the action, and an unknown label does nothing.
			switch (v.getId()) {
			
			case R.id.tv_mygame_menu_item:
				String indexMenu = ((TextView)v).getText().toString();
				if("官网".equals(indexMenu)){
					intent.setClass(context, OfficialWebPageActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("name", gameInfo.getAppName());
					intent.putExtra("siteUrl", gameInfo.getSiteUrl());
					context.startActivity(intent);
				}else if("小精灵".equals(indexMenu)){
					intent.setClass(context, CustomerServiceActivity.class);
					intent.putExtra("gameId", gameInfo.getId());
					intent.putExtra("gameName", gameInfo.getAppName());
					context.startActivity(intent);
				}else if("礼包".equals(indexMenu)){
					intent.setClass(context, SearchActivity.class);
					// 通过游戏名称来搜索
					intent.putExtra("searchText", gameInfo.getAppName());
					intent.putExtra("searchType", SearchActivity.SEARCH_FROM_GIFT);
					context.startActivity(intent);
				}else if("攻略".equals(indexMenu)){
					intent.setClass(context, StrategyAndNewsActivity.class);
					intent.putExtra("gameid", gameInfo.getId());
					intent.putExtra("gameName", gameInfo.getAppName());
					// 攻略或新闻的标识
					intent.putExtra("raiderOrNews", RequestParamsManager.INT_RAIDER);
					context.startActivity(intent);
				}else if("新闻".equals(indexMenu)){
					intent.setClass(context, StrategyAndNewsActivity.class);
					intent.putExtra("gameid", gameInfo.getId());
					intent.putExtra("gameName", gameInfo.getAppName());
					// 攻略或新闻的标识
					intent.putExtra("raiderOrNews", RequestParamsManager.INT_NEWS);
					context.startActivity(intent);
				}else if("更新".equals(indexMenu)){
					final String downloadUrl = gameInfo.getDownUrl();
					final String fileName = URLUtil.guessFileName(downloadUrl,"Content-Disposition",
									"application/vnd.android.package-archive");
					// The size lookup is a network call, so it runs on a new thread.
					// Looper.prepare lets that thread create and show the dialog, and Looper.loop
					// keeps it dispatching.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							long fileLength = NetWorkUtils.getFileLength(downloadUrl);
							DownloadDialog dialog = new DownloadDialog(
									context, downloadUrl, fileName, fileLength);
							dialog.show();
							Looper.loop();
						}
					}).start();
				}
				break;
			default:
				break;
			}
		}
	}

	static class ViewHolder {
		TextView title;
	}
}
