/*
 * Shows the user's claimed gift codes from a static list that outlives any single fragment
 * instance. initView binds that list to a MyGiftsAdapter and stores the adapter statically.
 * addMyGift, which may run on a worker thread, can then put a new gift at the top and refresh
 * whatever list is on screen. The list itself only changes on the main thread, through a Handler
 * on the main looper.
 */
package com.veltafen.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.adapter.MyGiftsAdapter;
import com.veltafen.app.bean.GetGiftInfo;
import com.veltafen.app.bean.GiftPackageInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼包：显示用户已领取的礼包码
 */
public class MyGiftFragment extends Fragment {
	private static final String TAG = MyGiftFragment.class.getSimpleName();
	/** 我的礼包，登录时由NetServer填充，退出登录时清空 **/
	public static List<GiftPackageInfo> giftInfoList = new ArrayList<GiftPackageInfo>();
	/** 当前显示列表的适配器，领取新礼包后刷新 **/
	private static MyGiftsAdapter adapter;

	private View view;
	private ListView listView;
	private TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root view gets no layout params from a container.
		view = inflater.inflate(R.layout.fragment_mygift, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here, after onCreateView has set view.
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// 登录、退出后列表数据已变，显示时刷新
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	private void initView() {
		listView = (ListView) view.findViewById(R.id.listview);
		emptyView = (TextView) view.findViewById(R.id.listview_empty);
		// The adapter gets the shared list itself, so changes to giftInfoList show after
		// notifyDataSetChanged.
		adapter = new MyGiftsAdapter(getActivity(), giftInfoList, listView);
		listView.setAdapter(adapter);
		// The empty text shows on its own whenever the list has no gifts.
		listView.setEmptyView(emptyView);
	}

	/**
	 * 添加新领取的礼包（在子线程中调用），在主线程加入列表并刷新
	 * 
	 * @param getGiftInfo 领取礼包返回的礼包码信息
	 */
	public static void addMyGift(GetGiftInfo getGiftInfo) {
		// The fields are copied on the calling thread; only the change to the list is posted.
		final GiftPackageInfo giftPack = new GiftPackageInfo();
		giftPack.setName(getGiftInfo.getName());
		giftPack.setGiftNum(getGiftInfo.getCode());
		giftPack.setIconUrl(getGiftInfo.getIconUrl());
		// Posted to the main looper because giftInfoList backs a ListView adapter and must change
		// on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// 新领取的礼包显示在最前面
				giftInfoList.add(0, giftPack);
				// adapter is null until a fragment has built its views. The gift is still added
				// and shows once initView binds the list.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
