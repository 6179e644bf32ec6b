/*
 * Turns a list of category names into popup-menu rows, one text view per row. Recycled rows are
 * reused through a ViewHolder stored in the view tag.
 */
package com.veltafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.veltafen.R;

import java.util.ArrayList;

/**
 * 攻略、新闻分类弹出菜单的适配器，每行一个分类名称
 */
public class RaiderAndNewsMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> keyStrings;

	public RaiderAndNewsMenuAdapter(Context context, ArrayList<String> keyStrings) {
		this.inflater = LayoutInflater.from(context);
		this.keyStrings = keyStrings;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the caller's changes show after notifyDataSetChanged.
		return keyStrings.size();
	}

	/**
	 * @return 分类名称
	 */
	@Override
	public Object getItem(int position) {
		return keyStrings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.popupwindow_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is set on every bind, because a recycled row still shows the category it last held.
		holder.text.setText(keyStrings.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView text;
	}
}
