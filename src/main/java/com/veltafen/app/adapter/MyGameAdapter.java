/*
 * Shows the user's games as an accordion list. Each row has a header with icon, name and user
 * count, plus an expandable panel holding a grid menu built by MyGameMenuAdapter for that game.
 * Tapping a header toggles the game's open flag, closes every other row, refreshes the list and
 * scrolls to the tapped row. Tapping the action label launches the game through PackageManager and
 * drops it from the list if that fails. Both taps go through clickSum, which bumps the stored
 * click count and, for a logged-in user, reports it to the server on a background thread.
 */
package com.veltafen.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.dao.GameDao;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.SharedPreferenceUtils;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.WrapContentGridView;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 
 * 功能介绍：我的游戏界面
 * 
 */
public class MyGameAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GameInfo> appInfoList;
	private Context context;
	private PackageManager packageManager;
	private ListView listView;
	private GameDao gameDao;
	/**
	 * Static and replaced on each getView, so it ends up referring to the menu adapter of
	 * whichever row was bound last.
	 */
	public static MyGameMenuAdapter adapter;
	/**
	 * Kept as a field rather than a local, so between calls it holds the holder of the most recent
	 * bind.
	 */
	ViewHolder viewHolder = null;

	public MyGameAdapter(Context context, List<GameInfo> appInfoList,
			ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.appInfoList = appInfoList;
		this.context = context;
		this.listView = listView;
		packageManager = context.getPackageManager();
		gameDao = new GameDao(context);
	}

	@Override
	public int getCount() {
		return appInfoList.size();
	}

	@Override
	public Object getItem(int poi) {
		return appInfoList.get(poi);
	}

	@Override
	public long getItemId(int poi) {
		return poi;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_mygames, null);
			viewHolder.ico = (ImageView) view.findViewById(R.id.iv_item_ico);
			viewHolder.appName = (TextView) view
					.findViewById(R.id.tv_item_appname);
			viewHolder.users = (TextView) view.findViewById(R.id.tv_item_user);
			viewHolder.action = (TextView) view
					.findViewById(R.id.tv_item_action_to);
			viewHolder.item = (RelativeLayout) view.findViewById(R.id.rl_item);
			viewHolder.show = (LinearLayout) view.findViewById(R.id.show);
			viewHolder.gridView = (WrapContentGridView) view
					.findViewById(R.id.gridview);
			viewHolder.open = (TextView) view.findViewById(R.id.tv_item_open);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final GameInfo gameInfo = appInfoList.get(position);
		viewHolder.ico.setImageDrawable(gameInfo.getDrawable());
		viewHolder.users.setText(String.valueOf(gameInfo.getUserCount()) + "人正在使用");
		viewHolder.appName.setText(gameInfo.getAppName());
		// The open flag on GameInfo is the only record of expansion, so a recycled view is set
		// back to open or closed here on every bind.
		if (gameInfo.isOpen()) {
			viewHolder.show.setVisibility(View.VISIBLE);
			viewHolder.item.setVisibility(View.VISIBLE);
			// The slide-in animation runs on every bind of an open row, including the rebinds
			// caused by notifyDataSetChanged.
			Animation side_in = AnimationUtils.loadAnimation(context,
					R.anim.mygame_side_in);
			viewHolder.show.startAnimation(side_in);
			viewHolder.open.setText("点击收起");
			viewHolder.open.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_arrow_black_up, 0);
		} else {
			viewHolder.show.setVisibility(View.GONE);
			viewHolder.open.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_arrow_black_down, 0);
			viewHolder.open.setText("点击打开");
		}
		viewHolder.item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After this loop only the tapped row can be open; tapping it again closes it, and
				// either toggle counts as a click.
				for (int poi = 0; poi < appInfoList.size(); poi++) {
					if (poi == position) {
						if (gameInfo.isOpen()) {
							gameInfo.setOpen(false);
						} else {
							gameInfo.setOpen(true);
						}
						clickSum(gameInfo);
					} else {
						appInfoList.get(poi).setOpen(false);
					}
				}
				notifyDataSetChanged();
				// Scrolls so the tapped row is brought into view after the refresh.
				listView.setSelection(position);
			}
		});
		viewHolder.action.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickSum(gameInfo);
				// getLaunchIntentForPackage returns null for a package with no launchable
				// activity. The NullPointerException that startActivity then throws is caught, and
				// the entry is removed and a toast shown.
				Intent intent = packageManager
						.getLaunchIntentForPackage(gameInfo.getPackageName());
				try {
					context.startActivity(intent);
				} catch (NullPointerException e) {
					appInfoList.remove(gameInfo);
					notifyDataSetChanged();
					Utils.toast(context, "该游戏不存在");
				}
			}
		});
		// Each bind creates a new menu adapter for the row's game, so the grid follows that game's
		// current update flag.
		adapter = new MyGameMenuAdapter(context, gameInfo);
		viewHolder.gridView.setAdapter(adapter);
		return view;
	}

	/**
	 * 记录游戏点击次数
	 * 
	 * @param gameInfo
	 */
	private void clickSum(GameInfo gameInfo) {
		// The click count is stored as a string: "4" parses to 4 and is written back as "5", both
		// in memory and through GameDao. A non-numeric value makes Integer.valueOf throw.
		int clikeNum = Integer.valueOf(gameInfo.getClickNum()) + 1;
		String num = String.valueOf(clikeNum);
		gameInfo.setClickNum(num);
		gameDao.updataGameClickNum(gameInfo.getId(), num);
		final String mid = SharedPreferenceUtils.getInstance(context)
				.getUserId();
		final String netId = gameInfo.getId();
		// The report is sent only when a user id is present and not "0"; otherwise the count stays
		// local.
		if (mid != null && !"0".equals(mid)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					NetServer netServer = new NetServer();
					try {
						netServer.addGameClickCount(netId, mid);
					} catch (ClientProtocolException e) {
						// Network and JSON failures are only printed. The local count has already
						// been updated and is not rolled back.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	static class ViewHolder {
		ImageView ico;
		TextView appName;
		TextView users;
		TextView action;
		RelativeLayout item;
		LinearLayout show;
		WrapContentGridView gridView;
		TextView open;
	}

}
