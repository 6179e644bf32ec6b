/*
 * Fills a game list screen from a server catalog or stored data, and matches installed apps
 * against stored game records. Network fetches and package scans run on background threads and
 * report back through GamesHandler with the INT_ codes below. GamesHandler is given this fragment,
 * whose public methods getFlashAllGameInfo, flashGameData and getGamesFromDB serve callers holding
 * it. The adapter is bound to the static myGamesList, so notifyDataSetChanged shows whatever that
 * list holds. addUpUserGames separately uploads an installed-game list while a stored has-counted
 * flag is false.
 */
package com.veltafen.app.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.adapter.MyGameAdapter;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.dao.GameDao;
import com.veltafen.app.handler.GamesHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.SharedPreferenceUtils;
import com.veltafen.app.utils.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MyGameFragment extends Fragment {
	private final static String TAG = MyGameFragment.class.getSimpleName();
	
	/** 拉取全部游戏 ***/
	public static final int TYPE_GET_ALL_GAME = 50;
	/** 刷新全部游戏 ***/
	public static final int TYPE_REFLASH_ALL_GAME = 51;
	
	/** 刷新全部游戏数据 **/
	public static final int INT_GAME_REFLASH = 1000;
	/** 拉到全部游戏 **/
	public static final int INT_GAMELIST = 999;
	/** 获取全部游戏失败 **/
	public static final int INT_GAME_GET_ERROR = 1001;
	/**
	 * Message code for installed games; the message's obj carries the sorted, de-duplicated List
	 * of GameInfo built by getGamesFromDB.
	 */
	public static final int INT_GAME_SHOW_MYGAMES = 1002;
	/** 我的游戏 **/
	public static List<GameInfo> myGamesList = new ArrayList<GameInfo>();
	/**
	 * Overwritten from a background thread by getGamesFromDB with each scan result.
	 */
	private List<GameInfo> mygames = new ArrayList<GameInfo>();
	
	private GameDao gameDao;
	private ListView listView;
	private TextView emptyView;
	private MyGameAdapter adapter;
	
	private MainActivity mainAty;
	private View view;
	private UpdateManager updataServer;
	private SharedPreferenceUtils manager;
	private GamesHandler handler;
	private RelativeLayout loading_progress;
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mygame, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainAty = (MainActivity)getActivity();
		// The handler, manager, updataServer and views must all be set before setAllGamesInfo,
		// which may post a message at once.
		handler = new GamesHandler(mainAty, this);
		updataServer = new UpdateManager(mainAty);
		gameDao = new GameDao(mainAty);
		manager = SharedPreferenceUtils.getInstance(mainAty);
		initView();
		setViewListener();
		
		setAllGamesInfo();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	private void initView() {
		listView = (ListView)view.findViewById(R.id.lv_mygame_content);
		loading_progress = (RelativeLayout)view.findViewById(R.id.loading_progress);
		emptyView = (TextView)view.findViewById(R.id.listview_empty);
		// Binds the static list shared by every instance, not mygames.
		adapter = new MyGameAdapter(mainAty, myGamesList, listView);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
	}
	
	/**
	 * 判断是否有缓存数据
	 */
	private void setAllGamesInfo(){
		// Three paths: a first run fetches the full catalog with type 50, a stale cache fetches a
		// refresh with type 51, and otherwise INT_GAMELIST is posted at once so the handler works
		// from stored data.
		if(manager.getFirstTimeGetGameData()){
			getGameInfoFromNet(mainAty, TYPE_GET_ALL_GAME);
		}else{
			if(updataServer.needUpdateAllGame(mainAty)){
				getGameInfoFromNet(mainAty, TYPE_REFLASH_ALL_GAME);
			}else{
				Message msg = handler.obtainMessage();
				msg.what = INT_GAMELIST;
				msg.sendToTarget();
			}
		}
	}
	
	private void setViewListener(){
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap retries the load: it shows the spinner and disables further taps;
				// getFlashAllGameInfo makes the view clickable again when no stored catalog is
				// found.
				loading_progress.setVisibility(View.VISIBLE);
				setAllGamesInfo();
				emptyView.setClickable(false);
			}
		});
	}


	
	/*********************************************拉取网络中的游戏********************************************/
	/** 从网络获得所有的游戏 ***/
	private void getGameInfoFromNet(final Context context, final int type){
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetServer server = new NetServer();
				// If the list comes back null or empty and nothing throws, msg.what keeps the
				// value obtainMessage gave it, which is 0 for a fresh Message.
				Message msg = handler.obtainMessage();
				try {
					List<GameInfo> gameInfoList = server.getVeltafenGames(context, type);
					if(gameInfoList != null && gameInfoList.size() > 0){
						// 如果已获得服务器的游戏信息，就不再询问数据
						manager.setFirstTimeGetGameData(false);
						updataServer.updateVeltafenInfoSuccess(mainAty, System.currentTimeMillis());
						msg.what = INT_GAMELIST;
					}
				} catch (ClientProtocolException e) {
					msg.what = INT_GAME_GET_ERROR;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = INT_GAME_GET_ERROR;
					e.printStackTrace();
				} catch (JSONException e) {
					msg.what = INT_GAME_GET_ERROR;
					e.printStackTrace();
				}
				// Sent after success, an empty result, or any of the three caught exceptions, so
				// the handler gets a reply in each of those cases.
				msg.sendToTarget();
			}
		}).start();
	}
	
	/** 刷新数据 **/
	public void getFlashAllGameInfo(){
		// Posts INT_GAMELIST only when the database already holds the catalog; otherwise it hides
		// the spinner and turns the empty view back into a retry button. The null checks cover a
		// call made before initView has run.
		boolean haveGameInfo = gameDao.queryHadAllGameInfo();
		if(haveGameInfo){
			Message msg = handler.obtainMessage();
			msg.what = INT_GAMELIST;
			msg.sendToTarget();
		}else{
			if(loading_progress != null){
				loading_progress.setVisibility(View.GONE);
			}
			if(emptyView != null){
				emptyView.setClickable(true);
			}
		}
	}
	
	/** 拉取到数据之后调用 **/
	public void flashGameData(boolean hasData){
		// Hides the spinner, redraws from myGamesList and keeps the empty view unclickable.
		loading_progress.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		emptyView.setClickable(false);
	}
	
	
	/******************************************展示用户本地游戏********************************************/
	/**
	 * 取得本地已安装的游戏
	 */
	public void getGamesFromDB(final Context context) {
		// 开启线程取得本地游戏
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts nothing when no installed game matches, so the handler hears from this
				// scan only when there is something to show.
				mygames = initData(context);
				if (mygames.size() > 0) {
					Message msg = handler.obtainMessage();
					msg.what = INT_GAME_SHOW_MYGAMES;
					msg.obj = removeSamePackage(mygames);
					msg.sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * 根据包名检索数据
	 * @param context 应用环境
	 * @return  返回检索到的数据
	 */
	private List<GameInfo> initData(Context context) {
		List<GameInfo> myGameList = new ArrayList<GameInfo>();
		List<PackageInfo> packageInfoList = context.getPackageManager()
				.getInstalledPackages(0);
		if (packageInfoList != null && packageInfoList.size() > 0) {
			for (int i = 0; i < packageInfoList.size(); i++) {
				PackageInfo packageInfo = packageInfoList.get(i);
				// Keeps only packages without the system flag, and of those only ones GameDao
				// already has a record for; a new GameDao is opened for each such package.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					String appName = packageInfo.applicationInfo.loadLabel(
							context.getPackageManager()).toString();
					String packageName = packageInfo.packageName;
					String versionName = packageInfo.versionName;
					int versionCode = packageInfo.versionCode;
					Drawable drawable = packageInfo.applicationInfo
							.loadIcon(context.getPackageManager());
					GameDao dao = new GameDao(context);
					if (dao.queryHadGame(packageName)) {
						GameInfo gameInfo = dao.queryGameInfo(packageName);
						gameInfo.setAppName(appName);
						gameInfo.setPackageName(packageName);
						// 设置升级
						String versionInSQL = replacePoint(gameInfo.getVersionName());
						// Marks an update when either the version name with dots removed or the
						// version code differs from the stored record; an installed 1.2.0 against
						// a stored 1.2.0 with equal codes gives false.
						if (!replacePoint(versionName).equals(versionInSQL)
								|| versionCode != Integer.valueOf(gameInfo.getVersionCode())) {
							gameInfo.setNeedUpdata(true);
						} else {
							gameInfo.setNeedUpdata(false);
						}
						
						gameInfo.setDrawable(drawable);
						gameInfo.setOpen(false);
						myGameList.add(gameInfo);
					}
				}
			}
		}
		// Sorted by click count before returning, so the list posted later is already ordered.
		sequence(myGameList);
		return myGameList;
	}
	
	private String replacePoint(String version){
		return version.replace(".", "");
	}
	
	/**
	 * 移除相同包名的数据（只是在展示界面，不影响数据库）
	 * @param tempList  原数据
	 * @return 移除好后的数据
	 */
	private List<GameInfo> removeSamePackage(List<GameInfo> tempList){
		// Keeps the first entry for each package name and deletes later ones, scanning j downward
		// so a removal never shifts an index still to be checked; packages a, b, a, a become a, b.
		// The list is changed in place and returned.
		for(int i=0; i<tempList.size(); i++){
			String packageName = tempList.get(i).getPackageName();
			for(int j=tempList.size()-1; j>i; j--){
				String tempPackageName = tempList.get(j).getPackageName();
				if(packageName.equals(tempPackageName)){
					tempList.remove(j);
				}
			}
		}
		return tempList;
	}

	/**
	 * 根据受欢迎程度排列
	 * @param list
	 */
	private void sequence(List<GameInfo> list) {
		// Swaps any later item with more clicks into slot i, leaving the list in descending click
		// order; click counts 3, 5, 4 become 5, 3, 4 after i = 0 and 5, 4, 3 after i = 1. Click
		// counts are parsed as decimal integers.
		for (int i = 0; i < list.size(); i++) {
			for (int j = i; j < list.size(); j++) {
				if (Integer.valueOf(list.get(j).getClickNum()) > Integer.valueOf(list.get(i).getClickNum())) {
					GameInfo temp = list.get(j);
					list.set(j, list.get(i));
					list.set(i, temp);
				}
			}
		}
	}
	
	/**************************************增加用户安装的游戏**********************************/
	public void addUpUserGames(final String gameList){
		final String mid = manager.getUserId();
		// Uploads only when a stored user id other than "0" exists, the game list is non-empty and
		// the has-counted flag is false; the flag is not set here, and failures are only logged.
		if(mid != null && !"0".equals(mid) && gameList != null && !"".equals(gameList) && !manager.getHasCountUserGame()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					NetServer server = new NetServer();
					try {
						server.addUserInstallGames(mainAty, mid, gameList);
					} catch (ClientProtocolException e) {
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
	
}
