/*
 * Binds a list of GameInfo entries to rows of a hot-games list, caching each row's child views in
 * a ViewHolder stored in the row's tag so recycled rows skip repeated lookups. getView fills the
 * icon through the shared ImageLoader, then the name, the type and a heat count, and wires two
 * click handlers per row. The action label measures the file size and shows a download dialog from
 * a worker thread. A tap on the rest of the row opens GameContentActivity for that game.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltafen.app.activity.GameContentActivity;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.download.DownloadDialog;
import com.veltafen.app.utils.MyImageLoaderListener;
import com.veltafen.app.utils.NetWorkUtils;
import com.veltafen.app.utils.Utils;

import java.util.List;

/**
 * 
 * 功能介绍：热门
 *
 */
public class HeatGameAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Backing list held by reference; count, items and row binding all index into it, so callers
	 * must call notifyDataSetChanged after changing it.
	 */
	private List<GameInfo> gameInfoList;
	
	public HeatGameAdapter(Context context,List<GameInfo> gameInfoList){
		this.inflater=LayoutInflater.from(context);
		this.gameInfoList=gameInfoList;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return gameInfoList.size();
	}

	@Override
	public Object getItem(int poi) {
		return gameInfoList.get(poi);
	}

	@Override
	public long getItemId(int poi) {
		// The position doubles as the id, so ids shift when entries are inserted or removed.
		return poi;
	}

	@Override
	public View getView(int poi, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null view means no recycled row is available: a fresh one is inflated and its children
		// cached in a new ViewHolder tag. Otherwise the holder from the earlier inflation is
		// reused.
		if(view==null){
			viewHolder=new ViewHolder();
			view=inflater.inflate(R.layout.item_hotgames, null);
			viewHolder.item = (RelativeLayout) view.findViewById(R.id.rlParent_item_hotgames);
			viewHolder.icon = (ImageView) view.findViewById(R.id.imgIcon_item_hotgames);
			viewHolder.download = (TextView) view.findViewById(R.id.tvAction_item_hot_games);
			viewHolder.gameName = (TextView) view.findViewById(R.id.tvName_item_hotgames);
			viewHolder.openTime = (TextView) view.findViewById(R.id.tvOperateTime_item_hotgames);
			viewHolder.userCount = (TextView) view.findViewById(R.id.tvUserCount_item_hotgames);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) view.getTag();
		}
		/**
		 * 游戏信息
		 */
		final GameInfo info=gameInfoList.get(poi);
		// The singleton loader must be configured before displayImage; if nothing has done so yet,
		// the application instance registers it here with this context.
		if(!ImageLoader.getInstance().isInited()){
			MyApplication.getInstance().registImageLoader(context);
		}
		ImageLoader.getInstance().displayImage(info.getIconUrl(),viewHolder.icon, Utils.getImageLoaderOptions(20), new MyImageLoaderListener());
		viewHolder.gameName.setText(info.getName());
		viewHolder.openTime.setText(info.getType());
		// Prefixes the count with the 热度 label, e.g. a count of 120 shows as 热度:120.
		viewHolder.userCount.setText("热度:"+info.getUserCount());
		
		// Listeners are set again on every bind, replacing those of the row's previous game, so
		// each click acts on the GameInfo captured for the current position.
		viewHolder.download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String downloadUrl = info.getDownUrl();
				final String fileName =  URLUtil.guessFileName(downloadUrl,"Content-Disposition", "application/vnd.android.package-archive");
				// getFileLength goes over the network, so it runs on a new thread. Looper.prepare
				// gives that thread a message queue so the DownloadDialog can be built and shown
				// there, and Looper.loop keeps the thread dispatching for it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						long fileLength = NetWorkUtils.getFileLength(downloadUrl);
						DownloadDialog dialog = new DownloadDialog(context, downloadUrl, fileName, fileLength);
						dialog.show();
						Looper.loop();
					}
				}).start();
			}
		});
		
		viewHolder.item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the detail screen, passing the game's id under the netid key.
				Intent intent=new Intent(context, GameContentActivity.class);
				intent.putExtra("netid", info.getId());
				context.startActivity(intent);
			}
		});
		return view;
	}
	
	static class ViewHolder {
		RelativeLayout item;
		ImageView icon;
		TextView download;
		TextView gameName;
		TextView openTime;
		TextView userCount;
	}

}
