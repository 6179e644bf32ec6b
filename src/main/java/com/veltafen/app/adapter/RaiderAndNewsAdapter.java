/*
 * Binds a list of RaiderNewsInfo articles to rows of item_raiderandnews, each row showing the
 * category, the title and the add time in brackets, and opens RaiderNewsContentActivity when a row
 * is tapped. getView reuses recycled rows through a ViewHolder kept as the view's tag, so
 * findViewById runs only when a row is first inflated. The name given to the constructor is shared
 * by every row and, when it is non-empty, becomes the title passed to the content screen.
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
import com.veltafen.app.activity.RaiderNewsContentActivity;
import com.veltafen.app.bean.RaiderNewsInfo;

import java.util.List;

//游戏关联的攻略新闻列表适配器
public class RaiderAndNewsAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<RaiderNewsInfo> raiderNewsList;
	private Context context;
	private String name;
	public RaiderAndNewsAdapter(Context context, List<RaiderNewsInfo> raiderNewsList, String name){
		inflater = LayoutInflater.from(context);
		this.raiderNewsList = raiderNewsList;
		this.context = context;
		this.name = name;
	}
	@Override
	public int getCount() {
		return raiderNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return raiderNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_raiderandnews, null);

			holder.item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.type = (TextView) convertView.findViewById(R.id.tv_raidernews_type);
			holder.title = (TextView) convertView.findViewById(R.id.tv_raidernews_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_raidernews_time);

			convertView.setTag(holder);
		}else{
			// A recycled row already carries the ViewHolder that was stored in its tag when it was
			// first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		
		final RaiderNewsInfo info = raiderNewsList.get(position);
		holder.type.setText(info.getClassName());
		holder.title.setText(info.getTitle());
		// The add time is shown wrapped in brackets, as "[" + value + "]".
		holder.time.setText("["+info.getAddTime()+"]");
		// The listener is set again on each bind, so a recycled row opens the article now at this
		// position and not the one it showed before.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RaiderNewsContentActivity.class);
				// A non-empty adapter-wide name wins for every row; with a null or empty name the
				// tapped article's own title is sent instead, so a name of "" sends
				// info.getTitle().
				if(!"".equals(name) && name!=null){
					intent.putExtra("name", name);
				}else{
					intent.putExtra("name", info.getTitle());
				}
				intent.putExtra("articleid", info.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	static class ViewHolder{
		RelativeLayout item;
		TextView type;
		TextView title;
		TextView time;
	}
}
