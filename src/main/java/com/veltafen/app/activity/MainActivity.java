/*
 * Hosts the app's four main tabs in a swipeable pager with a bottom bar of four labels. onCreate
 * registers the activity, starts push, schedules an update check 1.5 seconds later, tries an
 * automatic login, registers a connectivity receiver and builds the views. The static mine_point,
 * personalFrag and pointHandler let other code toggle the red dot on the "mine" tab: message 0
 * mirrors DownloadDialog.hadDownload, and message 1 carries a Boolean push flag. Back-key presses
 * and page changes go first to an optional ICallBack, and pressing back twice within 3 seconds
 * quits the app.
 */
package com.veltafen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.app.veltafen.R;
import com.veltafen.app.adapter.MyFragmentPageAdapter;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.bean.UserNetInfo;
import com.veltafen.app.dao.UserDao;
import com.veltafen.app.dialog.MyDialog;
import com.veltafen.app.download.DownloadDialog;
import com.veltafen.app.fragment.GiftCenterFragment;
import com.veltafen.app.fragment.HeatGameFragment;
import com.veltafen.app.fragment.HomeFragment;
import com.veltafen.app.fragment.PersonalFragment;
import com.veltafen.app.handler.UpdateHandler;
import com.veltafen.app.handler.UserHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.receiver.NetWorkReceiver;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.NetWorkUtils;
import com.veltafen.app.utils.SharedPreferenceUtils;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.MainContentViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
	/**
	 * The dot is static so that the static handler can reach it; it is null until initViews runs.
	 */
	public static ImageView mine_point; // 显示“我的”后面的红点
	private TextView[] textView = new TextView[4];
	public MainContentViewPager viewPager;

	/**
	 * The fragments are created with the activity, and personalFrag is static, so every
	 * MainActivity instance shares one personal fragment.
	 */
	public HomeFragment homeFrag = new HomeFragment();
	private HeatGameFragment heatGameFrag = new HeatGameFragment();
	private GiftCenterFragment giftCenterFrag = new GiftCenterFragment();
	public static PersonalFragment personalFrag = new PersonalFragment();

	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	/**
	 * This flag is true for 3 seconds after the first back press; a second press within that
	 * window quits the app.
	 */
	private boolean canQuit = false;
	private ICallBack iCallBack;

	private UserHandler handler;
	private SharedPreferenceUtils spMgr;
	/**
	 * The receiver is registered in setNetWorkListener and unregistered in onDestroy.
	 */
	private NetWorkReceiver netWorkReceiver = new NetWorkReceiver(MainActivity.this);
	/**
	 * It is set true by each loginUser call and cleared only at the end of a login thread, so it
	 * stays true when no login thread is started.
	 */
	public boolean tryLogin = false;

	/**
	 * Message 0 reads DownloadDialog.hadDownload, and message 1 must carry a Boolean obj; a
	 * different type throws ClassCastException, and null fails when unboxed.
	 */
	public static Handler pointHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				setDownloadPoint(DownloadDialog.hadDownload);
			} else if (msg.what == 1) {
				boolean visable = (Boolean) msg.obj;
				setPushPoint(visable);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_translate_from_left_for_home, R.anim.anim_translate_from_right_for_home);
		setContentView(R.layout.activity_main);
		spMgr = SharedPreferenceUtils.getInstance(MainActivity.this);
		MyApplication.getInstance().addActivity(this);

		PushAgent mPushAgent = PushAgent.getInstance(this);
		// 启动推送服务
		mPushAgent.onAppStart();

		handler = new UserHandler();
		// The update check waits 1500 ms, so it starts after the rest of onCreate has run.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 开始检测是否需要更新
				checkUpdate();
			}
		}, 1500);
		loginUser(MainActivity.this, true);

		setNetWorkListener();
		initViews();
		setListener();
	}

	private void initViews() {
		mine_point = (ImageView) findViewById(R.id.mine_point);
		viewPager = (MainContentViewPager) findViewById(R.id.fl_content);

		mine_point.setVisibility(View.GONE);
		textView[0] = (TextView) findViewById(R.id.tv_mygame);
		textView[1] = (TextView) findViewById(R.id.tv_giftpackage);
		textView[2] = (TextView) findViewById(R.id.tv_raider);
		textView[3] = (TextView) findViewById(R.id.tv_mine);
		textView[0].setSelected(true);
		textView[0].setTextColor(getResources().getColor(R.color.green_sel));
		// The order of the list fixes each tab's index: home 0, hot games 1, gift center 2,
		// personal 3. Both setBottomSelect and onNewIntent depend on these indexes.
		fragmentList.add(homeFrag);
		fragmentList.add(heatGameFrag);
		fragmentList.add(giftCenterFrag);
		fragmentList.add(personalFrag);
		viewPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), fragmentList));
		viewPager.setScroll(true);
	}

	private void setListener() {
		MyClickListener listener = new MyClickListener();
		for (int i = 0, length = textView.length; i < length; i++) {
			textView[i].setOnClickListener(listener);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setBottomSelect(position);
				// On every selection the fragment's onResume is called directly, on top of any
				// lifecycle call, and the callback then learns the new position.
				fragmentList.get(position).onResume();
				if (iCallBack != null) {
					iCallBack.setViewPagerSlide(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/** 检查更新 */
	private void checkUpdate() {
		final UpdateHandler uifServer = UpdateHandler.getInstance(MainActivity.this);
		// Runs only with a network and when UpdateHandler asks for a check. The thread prepares a
		// Looper so the dialog built on it has a message loop, and Looper.loop() then keeps the
		// thread alive for the dialog and for the handler of the download that its OK starts; it is
		// quit otherwise. If checkUpdate throws, no check time is stored.
		if (NetWorkUtils.isNetworkAvailable(MainActivity.this) && uifServer.needCheckApkVersion()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					final Looper looper = Looper.myLooper();
					try {
						boolean isToUpdate = uifServer.checkUpdate();
						if (isToUpdate) {
							// Each completed check stores its time, whether or not a newer version
							// was found.
							uifServer.setLastCheckUpdate(System.currentTimeMillis());
							uifServer.setHasNewUpdate(true);

							final MyDialog dialog = new MyDialog(MainActivity.this);
							dialog.setContentText(uifServer.updateInfoBean.getContent());
							dialog.setMyOnClickListener(new MyDialog.MyViewClickListener() {
								@Override
								public void setOkOnClickListener() {
									uifServer.doUpdate();
									dialog.dismiss();
								}

								@Override
								public void setNoOnClickListener() {
									dialog.dismiss();
									looper.quit();
								}
							});
							dialog.show();
						} else {
							uifServer.setLastCheckUpdate(System.currentTimeMillis());
							looper.quit();
						}
					} catch (Exception e) {
						e.printStackTrace();
						looper.quit();
					}
					Looper.loop();
				}
			}).start();
		}
	}

	/** 设置底部显示 */
	private void setBottomSelect(int position) {
		// Only the label at index position matches by reference, so it alone turns green and
		// selected; position must be between 0 and 3, or indexing textView throws.
		for (int i = 0, length = textView.length; i < length; i++) {
			if (textView[i] == textView[position]) {
				textView[i].setSelected(true);
				textView[i].setTextColor(getResources().getColor(R.color.green_sel));
			} else {
				textView[i].setSelected(false);
				textView[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
		viewPager.setCurrentItem(position);
	}

	private void setNetWorkListener() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkReceiver, intentFilter);
	}

	/** 自动登陆上次登陆的用户 */
	public void loginUser(final Context context, final boolean isReLogin) {
		tryLogin = true;
		System.out.println("是否已登陆:" + spMgr.getIsLoginSuccess());
		// An automatic login needs three things: the preferences say a login is due, a stored user
		// of type 1 exists, and the user has not logged out.
		if (spMgr.needLogin()) {
			System.out.println("yes登陆...");
			UserDao dao = new UserDao(MainActivity.this);
			if (dao.HadThisTypeUser(1) && !spMgr.getIsLogout()) {
				// The stored user id selects the local user record whose credentials are sent to
				// the server.
				UserInfo info = dao.queryLastLoginUser(spMgr.getUserId());
				loginThread(context, info, isReLogin);
			}
		} else {
			System.out.println("no登陆...");
		}
	}

	private void loginThread(final Context context, final UserInfo userinfo, final boolean isReLogin) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetServer netServer = new NetServer();
				Message msg = handler.obtainMessage();
				try {
					UserNetInfo info = netServer.loginUser(context, userinfo);
					// This flag is cleared after any login reply that does not throw, whether the
					// reply is a success or not.
					spMgr.setHasLogined(false);
					// A message is sent only when a relogin succeeds; a failed reply or an
					// exception sends nothing, and a null reply throws and is caught.
					if (info.isSucess() && isReLogin) {
						msg.what = MessageWhatManager.INT_TYPE_RELOGIN_SUCESS;
						msg.sendToTarget();
						System.out.println("设置登陆成功时间戳...");
						spMgr.setLoginSuccessTime(System.currentTimeMillis());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tryLogin = false;
			}
		}).start();
	}

	/**
	 * Clearing the download state hides only the tab dot; the personal fragment's own download
	 * point is left as it is.
	 */
	private static void setDownloadPoint(boolean hadDownload) {
		if (hadDownload) {
			mine_point.setVisibility(View.VISIBLE);
			personalFrag.setDownloadPoint(true);
		} else {
			mine_point.setVisibility(View.GONE);
		}
	}

	private static void setPushPoint(boolean visable) {
		// Unlike the download path, this returns early when the views or the fragment are not set
		// yet.
		if ((mine_point == null) || personalFrag == null) {
			return;
		}
		// Hiding the dot does not clear the personal fragment's push point.
		if (visable) {
			mine_point.setVisibility(View.VISIBLE);
			personalFrag.setPushPoint(true);
		} else {
			mine_point.setVisibility(View.GONE);
		}
	}

	/** 设置ViewPager是否可以滑动 */
	public void setViewPagerSlide(boolean isScroll) {
		if (viewPager != null) {
			viewPager.setScroll(isScroll);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When a callback is set, it sees every key first, and a true return consumes the key.
		// Back then needs a double press, while other keys go to the default handling, as all keys
		// do when no callback is set.
		boolean flag = true;
		if (iCallBack != null) {
			boolean isToFinish = iCallBack.setOnKeyDownListener(keyCode, event, homeFrag);
			if (isToFinish) {
				return flag;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (canQuit) {
					MyApplication.getInstance().quit();
				} else {
					canQuit = true;
					Utils.toast(MainActivity.this, "再按一次退出");
					// Each first press schedules a new Timer that clears canQuit after 3000 ms.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							canQuit = false;
						}
					}, 3000);
				}
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 设置回调接口 */
	public void setICallBack(ICallBack iCallBack) {
		this.iCallBack = iCallBack;
	}

	/**
	 * A fragment registers an implementation through setICallBack to take back-key handling and to
	 * hear which page is shown.
	 */
	public interface ICallBack {
		boolean setOnKeyDownListener(int keyCode, KeyEvent event, HomeFragment homeFrag);

		void setViewPagerSlide(int item);
	}

	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_mygame:
				// Each bottom label maps to its fragment's index in fragmentList.
				setBottomSelect(0);
				break;
			case R.id.tv_giftpackage:
				setBottomSelect(1);
				break;
			case R.id.tv_raider:
				setBottomSelect(2);
				break;
			case R.id.tv_mine:
				setBottomSelect(3);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Opening the activity again with a new intent always lands on the personal tab and shows
		// its download page.
		if (viewPager.getCurrentItem() != 3) {
			viewPager.setCurrentItem(3);
		}
		personalFrag.showDownloadPager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ShareSDK is stopped first, and then the connectivity receiver registered in onCreate is
		// released.
		ShareSDK.stopSDK();
		if(netWorkReceiver != null){
			unregisterReceiver(netWorkReceiver);
		}
	}
}
