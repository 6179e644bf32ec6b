/*
 * Feeds a chat list in which each CustomerInfo row becomes either a service bubble (type 0) or a
 * user bubble (type 1). Rows are recycled through a ViewHolder stored in the view tag. Service
 * rows also load a game icon whose address CustomerEifDao looks up by gameId. Both row types turn
 * a millisecond timestamp string into "今天 HH:mm" when it falls on the current day, and into
 * "yyyy-MM-dd" otherwise.
 */
package com.veltafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.CustomerInfo;
import com.veltafen.app.dao.CustomerEifDao;
import com.veltafen.app.utils.MyImageLoaderListener;
import com.veltafen.app.utils.TimeUtils;
import com.veltafen.app.utils.Utils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * 咨询界面的adapter
 */
public class CustomerEifAdapter extends BaseAdapter {
	private Context context;// 应用的上下文
	/**
	 * Held by reference, not copied, so getCount and getItem always read the caller's current
	 * list.
	 */
	private List<CustomerInfo> chatUserList;// 聊天内容信息
	private LayoutInflater inflater;

	private String gameId;

	public CustomerEifAdapter(Context context, List<CustomerInfo> chatUserList, String gameId) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.chatUserList = chatUserList;
		this.gameId = gameId;
	}

	@Override
	public int getCount() {
		return chatUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a new row and caches its child views only when there is no recycled view to
		// reuse.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_customereif, null);
			holder.rl_other = (RelativeLayout) view.findViewById(R.id.rl_other);
			holder.rl_mine = (RelativeLayout) view.findViewById(R.id.rl_mine);
			holder.kefu_name = (TextView) view.findViewById(R.id.item_other_name);
			holder.kefu_msg = (TextView) view.findViewById(R.id.item_other_msg);
			holder.user_msg = (TextView) view.findViewById(R.id.item_mine_msg);
			holder.gameIcon = (ImageView) view.findViewById(R.id.item_other_ico);
			holder.kefu_date = (TextView) view.findViewById(R.id.itme_other_date);
			holder.user_date = (TextView) view.findViewById(R.id.itme_mine_date);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Both halves are reset to visible before the switch hides one. A type other than 0 or 1
		// therefore shows both halves, with whatever text a recycled view last held.
		holder.rl_other.setVisibility(View.VISIBLE);
		holder.rl_mine.setVisibility(View.VISIBLE);

		CustomerInfo users = chatUserList.get(position);

		switch (users.getType()) {
		case 0:// 客服
			holder.rl_other.setVisibility(View.VISIBLE);
			holder.rl_mine.setVisibility(View.GONE);
			holder.kefu_name.setText(users.getUsername() + "精灵");
			holder.kefu_msg.setText(users.getMessage());

			// The image loader must be initialised before displayImage; otherwise the application
			// sets it up with this context.
			if (!ImageLoader.getInstance().isInited()) {
				MyApplication.getInstance().registImageLoader(context);
			}
			CustomerEifDao dao = new CustomerEifDao(context);

			if (!ImageLoader.getInstance().isInited()) {
				MyApplication.getInstance().registImageLoader(context);
			}
			ImageLoader.getInstance().displayImage(dao.queryGameIcon(gameId), holder.gameIcon,
					Utils.getImageLoaderOptions(), new MyImageLoaderListener());

			// 设置消息的时间
			try {
				// getMilltime is parsed as a Long count of milliseconds. If it is not numeric,
				// NumberFormatException is caught and the date text keeps its previous content,
				// which may be stale on a recycled row.
				if (TimeUtils.getInst().isToday(
						new Date(Long.valueOf(users.getMilltime())))) {
					holder.kefu_date.setText("今天 "
							+ TimeUtils.getInst().date2Str(
									new Date(Long.valueOf(users
											.getMilltime())), "HH:mm"));
				} else {
					holder.kefu_date.setText(TimeUtils.getInst().date2Str(
							new Date(Long.valueOf(users.getMilltime())),
							"yyyy-MM-dd"));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		// User rows show only the message and time, with no name or icon.
		case 1:// 用户
			holder.rl_other.setVisibility(View.GONE);
			holder.rl_mine.setVisibility(View.VISIBLE);
			holder.user_msg.setText(users.getMessage());
			// 设置消息的时间
			try {
				if (TimeUtils.getInst().isToday(
						new Date(Long.valueOf(users.getMilltime())))) {
					holder.user_date.setText("今天 "
							+ TimeUtils.getInst().date2Str(
									new Date(Long.valueOf(users
											.getMilltime())), "HH:mm"));
				} else {
					holder.user_date.setText(TimeUtils.getInst().date2Str(
							new Date(Long.valueOf(users.getMilltime())),
							"yyyy-MM-dd"));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		}

		return view;
	}

	/**
	 * Caches the findViewById results so a recycled row skips the view lookups.
	 */
	private static class ViewHolder {
		ImageView gameIcon;
		RelativeLayout rl_other;
		RelativeLayout rl_mine;
		TextView kefu_name;
		TextView kefu_msg;
		TextView kefu_date;

		TextView user_msg;
		TextView user_date;
	}

}
