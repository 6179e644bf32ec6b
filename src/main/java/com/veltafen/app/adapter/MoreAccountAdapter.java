/*
 * Lists saved accounts by their account text and forwards taps on that text to an optional
 * ICallBack registered through setICallBack. Every getView call inflates a fresh row and ignores
 * the recycled view it is given.
 */
package com.veltafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.bean.UserInfo;

import java.util.List;

public class MoreAccountAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<UserInfo> userInfoList;

	/**
	 * Receives the tapped TextView, so the listener can read the chosen account from its text.
	 */
	public interface ICallBack {
		public void setICallBack(View v);
	}

	public MoreAccountAdapter(Context context, List<UserInfo> userInfoList) {
		inflater = LayoutInflater.from(context);
		this.userInfoList = userInfoList;
	}

	@Override
	public int getCount() {
		return userInfoList.size();
	}

	@Override
	public Object getItem(int poi) {
		return userInfoList.get(poi);
	}

	@Override
	public long getItemId(int poi) {
		return poi;
	}

	@Override
	public View getView(int poi, View view, ViewGroup parent) {
		view = inflater.inflate(R.layout.item_more_account, null);
		TextView account_TV = (TextView) view.findViewById(R.id.account_text);
		UserInfo userInfo = userInfoList.get(poi);
		account_TV.setText(userInfo.getAccount());
		account_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until a callback is registered, taps do nothing.
				if (iCallBack != null) {
					iCallBack.setICallBack(v);
				}
			}
		});
		return view;
	}

	private ICallBack iCallBack;

	public void setICallBack(ICallBack iCallBack) {
		this.iCallBack = iCallBack;
	}
}
