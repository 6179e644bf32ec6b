/*
 * Lists the gift packages the user has claimed; each row shows the gift's icon, name and
 * redemption code, plus a copy button. Rows are recycled through a ViewHolder tag and the icon is
 * loaded by the shared ImageLoader. Tapping copy puts the trimmed code on the clipboard and
 * confirms with a toast.
 */
package com.veltafen.app.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.GiftPackageInfo;
import com.veltafen.app.utils.MyImageLoaderListener;
import com.veltafen.app.utils.Utils;

import java.util.List;

/**
 * 
 * 功能介绍：已领取礼包适配器
 *
 */
public class MyGiftsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<GiftPackageInfo> giftInfoList;

	public MyGiftsAdapter(Context context, List<GiftPackageInfo> giftInfoList,ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.giftInfoList = giftInfoList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return giftInfoList.size();
	}

	@Override
	public Object getItem(int poi) {
		return giftInfoList.get(poi);
	}

	@Override
	public long getItemId(int poi) {
		// The position is used as the id, so ids shift when the list changes.
		return poi;
	}

	@Override
	public View getView(int poi, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null view means inflating a new row and caching its children in a ViewHolder tag;
		// otherwise the tag from the earlier inflation is reused.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_mygiftpackages, null);

			viewHolder.item = (RelativeLayout) view
					.findViewById(R.id.rl_item);
			viewHolder.icon = (ImageView) view
					.findViewById(R.id.mygifts_icon);
			viewHolder.name = (TextView) view
					.findViewById(R.id.mygifts_name);
			viewHolder.code = (TextView) view
					.findViewById(R.id.mygifts_code);
			viewHolder.copy = (ImageView) view
					.findViewById(R.id.mygifts_copy);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final GiftPackageInfo giftInfo = giftInfoList.get(poi);
		viewHolder.name.setText(giftInfo.getName());
		viewHolder.code.setText(giftInfo.getGiftNum());
		// The listener is replaced on every bind, so a recycled row copies the code of the gift it
		// now shows.
		viewHolder.copy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
				// Uses the android.text ClipboardManager, which holds plain text. Surrounding
				// whitespace is trimmed from the copied code, while the displayed code keeps it.
				cm.setText(giftInfo.getGiftNum().trim());
				Utils.toast(context, "复制成功");
			}
		});
		// The loader singleton must be configured before displayImage; if it is not yet, the
		// application instance configures it with this context.
		if(!ImageLoader.getInstance().isInited()){
			MyApplication.getInstance().registImageLoader(context);
		}
		ImageLoader.getInstance().displayImage(giftInfo.getIconUrl(),viewHolder.icon, Utils.getImageLoaderOptions(20), new MyImageLoaderListener());
		return view;
	}

	static class ViewHolder {
		RelativeLayout item;
		ImageView icon;
		ImageView copy;
		TextView name;
		TextView code;

	}
}
