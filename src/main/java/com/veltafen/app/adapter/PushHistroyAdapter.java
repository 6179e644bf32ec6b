/*
 * Binds PushInfo records to message rows that show title, content and time. Tapping a row whose
 * url is usable opens that page in OfficialWebPageActivity. getView reuses rows through a
 * ViewHolder kept in the view tag. It sets the click listener again on every bind, so the listener
 * always captures the record for the current position.
 */
package com.veltafen.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.activity.OfficialWebPageActivity;
import com.veltafen.app.bean.PushInfo;

import java.util.ArrayList;

/**
 * 消息中心（推送历史）列表适配器
 */
public class PushHistroyAdapter extends BaseAdapter {
	/**
	 * Kept so a row click can start the web page activity.
	 */
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<PushInfo> pushInfos;

	public PushHistroyAdapter(Context context, ArrayList<PushInfo> pushInfos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.pushInfos = pushInfos;
	}

	@Override
	public int getCount() {
		return pushInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return pushInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_push_histroy, null);
			holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			// Storing the holder in the tag lets a recycled row skip its findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PushInfo info = pushInfos.get(position);
		holder.title.setText(info.getTitle());
		holder.content.setText(info.getContent());
		holder.time.setText(info.getTime());
		// 有网页的消息点击打开网页，url为"0"表示没有网页
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = info.getUrl();
				// Null, empty and "0" all mean there is no page, so the tap does nothing for them.
				if (url != null && !"".equals(url) && !"0".equals(url)) {
					Intent intent = new Intent(context, OfficialWebPageActivity.class);
					// Sends type 0 and an empty name along with the url, under the key names
					// defined by OfficialWebPageActivity.
					intent.putExtra(OfficialWebPageActivity.INTENT_KEY_TYPE, 0);
					intent.putExtra(OfficialWebPageActivity.INTENT_KEY_NAME, "");
					intent.putExtra(OfficialWebPageActivity.INTENT_KEY_SITEURL, url);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout item;
		TextView title;
		TextView content;
		TextView time;
	}
}
