/*
 * Runs the personal tab: a header that switches between a visitor panel and a logged-in panel, and
 * a content area holding four child fragments, each chosen by a tab. onActivityCreated binds the
 * views, builds the child list, attaches the games fragment and wires the clicks, in that order.
 * onResume rebuilds the header from preferences and the user table, then refreshes whichever child
 * is visible. Tab clicks go through setFragment, which adds the child if needed and then calls
 * showFragment to show it and hide the rest, and through setSelected, which recolours the tabs.
 * The INT_MYGAMES through INT_DOWNLOAD constants index both the tab array and the fragment list,
 * so the two must stay in the same order.
 */
package com.veltafen.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.MoreContentActivity;
import com.veltafen.app.activity.SdkActivity;
import com.veltafen.app.activity.UserDetailActivity;
import com.veltafen.app.activity.UserLoginActivity;
import com.veltafen.app.activity.UserRegisterActivity;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.dao.UserDao;
import com.veltafen.app.utils.AppLocalFileUtils;
import com.veltafen.app.utils.BitmapUtils;
import com.veltafen.app.utils.SharedPreferenceUtils;
import com.veltafen.app.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 个人fragment，主要为个人、用户、跟个人有关系的
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = PersonalFragment.class.getSimpleName();
	private View view;
	private ImageView btn_more;
	/**
	 * Tab labels, indexed by the INT_MYGAMES through INT_DOWNLOAD constants; initView fills every
	 * slot, and setMyViewListener and setSelected loop over all four.
	 */
	private TextView[] textViews = new TextView[4];

	public MyGameFragment myGameFrag = new MyGameFragment();
	private MyGiftFragment myGiftsFrag = new MyGiftFragment();
	public MessageFragment myPushFrag = new MessageFragment();
	private DownloadFragment myDownloadFrag = new DownloadFragment();

	private RelativeLayout hadUser;
	private RelativeLayout withoutUser;
	/**
	 * Filled by initData in the order games, gifts, push, download, so that fragments.get(INT_x)
	 * returns the child matching tab x.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	private TextView visitorName;
	private TextView register;
	private TextView login;
	private TextView userName;

	public static final int INT_MYGAMES = 0;
	public static final int INT_MYGIFTS = 1;
	public static final int INT_SYSTEM_PUSH = 2;
	public static final int INT_DOWNLOAD = 3;

	//用户图像
	public ImageView user_icon;

	private File photoDirFile;
	private String userLocalIcon;
	private SharedPreferenceUtils manager;

	public static final int INT_STATUS_MAINACTIVITY = 0;
	public static final int INT_STATUS_MINEFRAG = 1;
	private MainActivity mainActivity;

	public static final int INT_USER_ICON_CAMERA = 0;
	public static final int INT_USER_ICON_IMGS = 1;
	public static final int INT_USER_PHOTO_ROOM = 2;

	//更新提示图片
	private ImageView system_point;
	public ImageView download_point;
	private TextView tv_bindphone;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept in a field because initView looks up its children later, in
		// onActivityCreated.
		view = inflater.inflate(R.layout.fragment_personal, null);

		System.out.println("碎片创建:................");

		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		mainActivity = (MainActivity) getActivity();
		// manager must be set before initView, which reads isBindPhone, and before onResume reads
		// the login state.
		manager = SharedPreferenceUtils.getInstance(mainActivity);
		initView();
		// initData sets photoDirFile and fragmentManager, which onResume and the tab clicks depend
		// on.
		initData();
		setMyViewListener();
	}

	public void onResume() {
		System.out.println(".....主页............onResume..................");
		MobclickAgent.onPageStart(TAG);

		// Skips the header refresh if the views were never bound.
		if (null != withoutUser && null != hadUser) {
			UserDao userDao = new UserDao(mainActivity);

			// Not logged in: show the visitor panel and make sure a type-0 visitor row exists,
			// creating it on first run so that later resumes reuse the same visitor name.
			if (!manager.getIsLoginSuccess()) {
				withoutUser.setVisibility(View.VISIBLE);
				hadUser.setVisibility(View.INVISIBLE);

				/**
				 * 本地数据没有用户类型为0的游客
				 */
				if (!userDao.HadThisTypeUser(0)) {
					// The visitor row uses "0" as its account, password and mid; only the
					// generated nickname varies.
					UserInfo userInfo = new UserInfo();
					userInfo.setType(0);
					userInfo.setAccount("0");
					userInfo.setPassword("0");
					userInfo.setMid("0");

					//数据库没有游客用户，则生成一个新的游客用户
					String name = (new Utils()).getVisitorName();
					userInfo.setNickName(name);
					userDao.insertUser(userInfo);

					visitorName.setText(name);
				} else {
					visitorName.setText(userDao.queryVisitorName());
				}

			} else {//账号已登录
				//存放用户图片的本地路基
				userLocalIcon = photoDirFile.getAbsolutePath() + "/"
						+ manager.getUserId() + ".png";
				withoutUser.setVisibility(View.GONE);
				hadUser.setVisibility(View.VISIBLE);
				userName.setText(manager.getUserNickName());

				File file = new File(userLocalIcon);
				//判断该图片是否存在，存在则直接显示
				if (file.exists()) {
					// Decodes the file only once its size reaches the stored photo length; for
					// example, a 10000-byte file against a stored 20480 is skipped, and user_icon
					// keeps whatever image it had before.
					if (file.length() >= manager.getUserPhotoLength()) {
						Bitmap bm = BitmapFactory.decodeFile(userLocalIcon);

						// The decoded bitmap is drawn with rounded corners, using 2 as the corner
						// argument.
						user_icon.setImageBitmap(BitmapUtils
								.getRoundedCornerBitmap(mainActivity, bm, 2));
					}
				} else {//否则设置为默认图片
					user_icon
							.setImageResource(R.drawable.ic_defualt_avatar);
				}
			}

			// Closed after both branches, because a new DAO is opened on every resume.
			userDao.close();
		}

		// Children live in the activity's fragment manager under relative_content; the visible one
		// is refreshed by calling its onResume directly.
		if (null != fragments) {
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);

				// Viewing the download or message page clears that page's update dot.
				if (fragment.isVisible()) {//当前显示的Frag
					if (i == INT_DOWNLOAD) {//当前是下载页面
						setDownloadPoint(false);
					} else if (i == INT_SYSTEM_PUSH) {//消息中心页面
						setPushPoint(false);
					}

					//刷新页面
					fragment.onResume();
				}

			}
		}
		super.onResume();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	public void onClick(View v) {
		// A single Intent is reused, and only the matching case gives it a target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_icon:
			intent.setClass(mainActivity, UserDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_bindphone:
			startActivity(new Intent(mainActivity, SdkActivity.class));
			break;
		case R.id.btn_more:
			intent.setClass(mainActivity, MoreContentActivity.class);
			startActivity(intent);
			break;
		case R.id.register:
			intent.setClass(mainActivity, UserRegisterActivity.class);
			startActivity(intent);
			break;

		case R.id.login:
			intent.setClass(mainActivity, UserLoginActivity.class);
			startActivity(intent);
			break;

		// Each tab shows its child and highlights its label; the push and download tabs also clear
		// their update dots.
		case R.id.user_mygames:
			setFragment(fragments.get(INT_MYGAMES));
			setSelected(INT_MYGAMES);
			break;
		case R.id.user_mygifts:
			setFragment(fragments.get(INT_MYGIFTS));
			setSelected(INT_MYGIFTS);
			break;
		case R.id.user_systempush:
			setFragment(fragments.get(INT_SYSTEM_PUSH));
			setSelected(INT_SYSTEM_PUSH);
			setPushPoint(false);
			break;
		case R.id.user_download:
			setFragment(fragments.get(INT_DOWNLOAD));
			setSelected(INT_DOWNLOAD);
			setDownloadPoint(false);
			break;
		}
	}

	// 初始化界面
	private void initView() {
		btn_more = (ImageView) view.findViewById(R.id.btn_more);
		textViews[INT_MYGAMES] = (TextView) view.findViewById(R.id.user_mygames);
		textViews[INT_MYGIFTS] = (TextView) view.findViewById(R.id.user_mygifts);
		textViews[INT_SYSTEM_PUSH] = (TextView) view.findViewById(R.id.user_systempush);
		textViews[INT_DOWNLOAD] = (TextView) view.findViewById(R.id.user_download);

		hadUser = (RelativeLayout) view.findViewById(R.id.haduser);
		withoutUser = (RelativeLayout) view.findViewById(R.id.withoutuser);

		visitorName = (TextView) view.findViewById(R.id.nicheng);
		register = (TextView) view.findViewById(R.id.register);
		login = (TextView) view.findViewById(R.id.login);
		userName = (TextView) view.findViewById(R.id.user_name);
		tv_bindphone = (TextView) view.findViewById(R.id.tv_bindphone);

		//用户图标
		user_icon = (ImageView) view.findViewById(R.id.user_icon);
		system_point = (ImageView) view.findViewById(R.id.system_point);
		download_point = (ImageView) view.findViewById(R.id.download_point);

		System.out.println("是否绑定手机:" + manager.isBindPhone());
		if (manager.isBindPhone()) {
			// setCompoundDrawables draws using the drawable's own bounds, so the bounds must be
			// set first, here to 50x50.
			Drawable d = getResources().getDrawable(R.drawable.icon_home);
			d.setBounds(0, 0, 50, 50);
			tv_bindphone.setCompoundDrawables(d, null, null, null);
			tv_bindphone.setText(R.string.user_home);
		}

	}

	// 初始化数据
	private void initData() {
		// Must be set before onResume takes its logged-in branch, which builds userLocalIcon from
		// this directory.
		photoDirFile = new File(
				AppLocalFileUtils.getInstance(mainActivity).APP_USER_PHOTO_PATH);

		// 创建fragment
		fragments.add(myGameFrag);
		fragments.add(myGiftsFrag);
		fragments.add(myPushFrag);
		fragments.add(myDownloadFrag);
		// 显示默认页面
		fragmentManager = mainActivity.getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		// Only the games fragment is added here; the other children are added the first time
		// setFragment receives them.
		transaction.add(R.id.relative_content, myGameFrag);
		transaction.show(myGameFrag);
		transaction.commit();
	}

	// 设置监听
	private void setMyViewListener() {
		btn_more.setOnClickListener(this);
		// 注册
		register.setOnClickListener(this);
		login.setOnClickListener(this);
		tv_bindphone.setOnClickListener(this);

		user_icon.setOnClickListener(this);

		// Assumes initView found all four tab views; a missing id would throw here.
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setOnClickListener(this);
		}
	}

	/**
	 * 设置显示的Fragment
	 * 
	 * @param fragment
	 */
	private void setFragment(Fragment fragment) {
		// A hidden fragment does not get onResume when it is shown again, so one that is already
		// added but not visible gets it called manually to refresh.
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		//该Fragment已经存在,不需要再添加
		if (fragment.isAdded()) {
			//当前不可复用，fragment的生命周期过了后台，则不能自动回调onResume()
			if (!fragment.isVisible()) {
				fragment.onResume();
			}
		} else {//添加该fragment
			transaction.add(R.id.relative_content, fragment);
		}
		// This transaction only adds the fragment; showing and hiding happen in a second
		// transaction inside showFragment.
		transaction.commit();

		//显示该Fragment，隐藏其他Fragment
		showFragment(fragment);
	}

	/**
	 * 显示Fragment，隐藏其他的Fragment
	 * 
	 * @param fragment
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		//适配的简单的补间动画
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		for (int i = 0; i < fragments.size(); i++) {
			// Compares by reference, so the same instance stored in fragments must be passed in.
			if (fragments.get(i) == fragment) {//显示fragment
				transaction.show(fragment);
			} else {//隐藏非显示的fragment
				transaction.hide(fragments.get(i));
			}
		}
		transaction.commit();
	}

	// 设置哪个textview被点击
	private void setSelected(int index) {
		// The selected index turns green_sel and every other tab turns black; an index outside 0
		// to 3 leaves all four black.
		for (int i = 0; i < textViews.length; i++) {
			if (i == index) {
				textViews[i].setTextColor(getResources().getColor(
						R.color.green_sel));
			} else {
				textViews[i].setTextColor(getResources().getColor(
						android.R.color.black));
			}
		}
	}

	/**
	 * 设置下载中心是否存在update
	 * 
	 * @param show为true显示，为false隐藏
	 */
	public void setDownloadPoint(boolean show) {
		// Does nothing at all unless both download_point and MainActivity's shared mine_point
		// exist.
		if (null != download_point && null != MainActivity.mine_point) {
			if (show) {
				download_point.setVisibility(View.VISIBLE);
			} else {
				// Hiding this dot also hides MainActivity's mine_point, whatever state the message
				// dot is in.
				download_point.setVisibility(View.GONE);
				if (null != MainActivity.mine_point)
					MainActivity.mine_point.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置消息中心是否存在update
	 * @param visable为true显示，为false隐藏
	 */
	public void setPushPoint(boolean visable) {
		// Same rule as setDownloadPoint: nothing changes unless both dots exist, and hiding also
		// hides mine_point.
		if (null != system_point && null != MainActivity.mine_point) {
			if (visable) {
				system_point.setVisibility(View.VISIBLE);
			} else {
				system_point.setVisibility(View.GONE);
				if (null != MainActivity.mine_point)
					MainActivity.mine_point.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * 显示下载列表
	 */
	public void showDownloadPager() {
		// Lets other classes jump straight to the download tab; the cast relies on index
		// INT_DOWNLOAD holding myDownloadFrag.
		DownloadFragment fragment = (DownloadFragment) fragments.get(INT_DOWNLOAD);
		setFragment(fragment);
		showFragment(fragment);
		setSelected(INT_DOWNLOAD);
	}

}
