/*
 * Shows stored push messages in a pull-to-refresh list that grows page by page. onActivityCreated
 * loads the first defaultCount rows from PushDao into pushInfos, the list the adapter renders, and
 * onResume reloads that same count. Pulling up from the end waits on a background thread, then
 * messages handler, which queries a larger count and refreshes the list.
 */
package com.veltafen.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.adapter.PushHistroyAdapter;
import com.veltafen.app.bean.PushInfo;
import com.veltafen.app.dao.PushDao;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MessageFragment extends Fragment{
	private  View view;
	private PullToRefreshListView listView;
	private TextView emptyView;
	private PushHistroyAdapter adapter;
	private ArrayList<PushInfo> pushInfos = new ArrayList<PushInfo>();
	private PushDao dao;
	/**
	 * defaultCount is how many rows are shown, moreCount is how many each pull-up adds, and
	 * tempCount holds their sum during one load.
	 */
	private int defaultCount = 20,moreCount = 20,tempCount;
	private static final String TAG = MessageFragment.class.getSimpleName();
	private MainActivity mainFragActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.fragment_systempush, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainFragActivity = (MainActivity) getActivity();
		dao = new PushDao(mainFragActivity);
		initView();
		// Needs dao and initView first; the adapter wraps this same list, so later clear, addAll
		// and notifyDataSetChanged update the view.
		pushInfos.addAll(dao.query(defaultCount));
		adapter = new PushHistroyAdapter(mainFragActivity,pushInfos);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		setMyViewsListener();

	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Reloads with defaultCount, so a page size grown by earlier pull-ups survives a return to
		// this screen.
		pushInfos.clear();
		pushInfos.addAll(dao.query(defaultCount));
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				tempCount = defaultCount+moreCount;
				pushInfos.clear();
				ArrayList<PushInfo> tempList = dao.query(tempCount);
				if (tempList.size() == tempCount) {  
					defaultCount = tempCount;
				}
				pushInfos.addAll(tempList);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		};
	};
	
	private void initView(){
		listView = (PullToRefreshListView)view.findViewById(R.id.listview);
		emptyView   = (TextView)view.findViewById(R.id.empty_view);
	}
	
	private void setMyViewsListener() {

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only the sleep runs off the handler's thread; the query and view updates wait
				// for handler to receive what 0.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(0);
					}
				});
				thread.start();
			}
		});
	}

}
