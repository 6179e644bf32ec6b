/*
 * Shows gift packages as list rows with an icon, name, user count, open time and a claim button,
 * and opens GiftContentActivity with the product id and name when a row is tapped. Claiming shows
 * a progress dialog and calls NetServer on a background thread. The response code is mapped to a
 * message what value and posted to a GiftsHandler built on the calling thread. handleMessage
 * dismisses the progress dialog, then shows a result dialog from createGiftsDialog, opens
 * registration when no result came back, or shows a toast. getGift and the handler share the
 * progressDialog field: one sets it, the other dismisses it.
 */
package com.veltafen.app.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.veltafen.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltafen.app.activity.GiftContentActivity;
import com.veltafen.app.activity.SdkActivity;
import com.veltafen.app.activity.UserRegisterActivity;
import com.veltafen.app.bean.GetGiftInfo;
import com.veltafen.app.bean.GiftPackageInfo;
import com.veltafen.app.bean.NetResultInfo;
import com.veltafen.app.dialog.MyProgressDialog;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.JsonParser;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.MyImageLoaderListener;
import com.veltafen.app.utils.TimeUtils;
import com.veltafen.app.utils.Utils;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;

public class GiftCenterAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<GiftPackageInfo> giftInfoList;
	private MyProgressDialog progressDialog;
	/**
	 * Local what codes for the handler: 1 means a code was granted, and 2 means a refusal or a
	 * request that threw. The other outcomes use MessageWhatManager constants.
	 */
	private final int sucessCode = 1;
	private final int failCode = 2;
	
	public GiftCenterAdapter(Context context,List<GiftPackageInfo> giftInfoList){
		this.giftInfoList = giftInfoList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return giftInfoList.size();
	}
	@Override
	public Object getItem(int position) {
		return giftInfoList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.item_giftpackages, null);
			holder.content = (RelativeLayout) convertView.findViewById(R.id.gift_content);
			holder.icon = (ImageView) convertView.findViewById(R.id.gift_item_icon);
			holder.hot = (ImageView) convertView.findViewById(R.id.gift_hot);
			holder.name = (TextView) convertView.findViewById(R.id.gift_item_name);
			holder.opentime = (TextView) convertView.findViewById(R.id.gift_item_opentime);
			holder.users = (TextView) convertView.findViewById(R.id.gift_item_user);
			holder.action = (TextView) convertView.findViewById(R.id.gift_item_action);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final GiftPackageInfo info =giftInfoList.get(position);
        // The icon loads asynchronously through Universal Image Loader, using options from
        // Utils.getImageLoaderOptions(20).
        ImageLoader.getInstance().displayImage(info.getIconUrl(), holder.icon, 
        		Utils.getImageLoaderOptions(20), new MyImageLoaderListener());
		// getUserCount must parse as an integer. A count of 20 or more shows the hot badge ("25"
		// shows it, "19" hides it), and the else branch hides it again on a recycled row.
		if (Integer.valueOf(info.getUserCount()) >= 20) {
			holder.hot.setVisibility(View.VISIBLE);
		} else {
			holder.hot.setVisibility(View.GONE);
		}
		holder.name.setText(info.getName());
		holder.users.setText(info.getUserCount() + "人正在使用");
		String base_str = "开服时间:";
		// An open time that is today shows only HH:mm after the word for today; other days show
		// MM-dd HH:mm. A ParseException is printed and leaves the previous text in place.
		if (TimeUtils.getInst().isToday(info.getOperateTime())) {
			try {
				holder.opentime.setText(base_str + " 今天 "
						+ TimeUtils.getInst().date2Str(info.getOperateTime(), "HH:mm"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			try {
				holder.opentime.setText(base_str + " "+ TimeUtils.getInst().date2Str(info.getOperateTime(), "MM-dd HH:mm"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// A remaining count of zero or less shows the ended label and makes the button
		// unclickable; otherwise the claim label shows and a listener calls getGift. Padding is
		// set again after each setBackgroundResource, because a new background can replace the
		// view's padding.
		int plusCount = Integer.valueOf(info.getSurPlusCount());
		if (plusCount <= 0) {
			holder.action.setText("抢号结束");
			holder.action.setClickable(false);
			holder.action.setBackgroundResource(R.drawable.bg_green_p);
			holder.action.setPadding(10, 15, 10, 15);
		}else {
			holder.action.setText("点击抢号");
			holder.action.setClickable(true);
			holder.action.setBackgroundResource(R.drawable.sel_action_green);
			holder.action.setPadding(10, 15, 10, 15);
			holder.action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getGift(info);
				}
			});
		}
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GiftContentActivity.class);
				intent.putExtra("prodId", info.getProdID());
				intent.putExtra("title", info.getName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Must be called on a thread with a Looper, normally the UI thread from the click, because
	 * GiftsHandler's no-argument Handler constructor binds to the current thread's looper.
	 */
	private void getGift(final GiftPackageInfo giftInfo){
		final GiftsHandler handler = new GiftsHandler(giftInfo);
		progressDialog = new MyProgressDialog(context);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetServer server = new NetServer();
				// The message is obtained before the request, so the catch block can still send it
				// with failCode and no obj.
				Message msg = handler.obtainMessage();
				try {
					NetResultInfo resultInfo = server.getGiftNumber(context, giftInfo.getProdID());
					// A null result is treated as not logged in. Codes "1", "0" and "2" map to
					// success, failure and unbound; any other code maps to unknown error. The
					// result travels as obj.
					if(resultInfo!=null){
						if("1".equals(resultInfo.getCode())){
							msg.what = sucessCode;
						}else if("0".equals(resultInfo.getCode())){
							msg.what = failCode;
						}else if("2".equals(resultInfo.getCode())){
							msg.what = MessageWhatManager.INT_TYPE_GET_GIFT_UNBIND;
						}else {
							msg.what = MessageWhatManager.UNKNOWN_ERROR;
						}
						msg.obj = resultInfo; 
					}else{
						msg.what = MessageWhatManager.INT_TYPE_WITHOUT_LOGIN;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = failCode;
				}
				msg.sendToTarget();
			}
		}).start();
	}
	@SuppressLint("HandlerLeak")
	private class GiftsHandler extends Handler {
		private GiftPackageInfo giftInfo;
		public GiftsHandler(GiftPackageInfo giftInfo){
			this.giftInfo = giftInfo;
		}
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			NetResultInfo resultInfo = (NetResultInfo) msg.obj;
			Dialog dialog = null;
			switch (msg.what) {
			case sucessCode:
				try {
					// The parsed code and message are written onto the package. createGiftsDialog
					// is then called with a null addition, which selects the copy layout that
					// displays them.
					GetGiftInfo info = JsonParser.parseGetGiftCode(resultInfo);
					giftInfo.setGiftNum(info.getCode());
					giftInfo.setMoreMsg(info.getMsg());
					dialog = createGiftsDialog(context, "领取成功",giftInfo, null,false);
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.toast(context, "未知错误");
				}
				break;
			case failCode:
				// 请求异常时没有返回结果; an empty message also keeps the failure layout
				dialog = createGiftsDialog(context, "领取失败",giftInfo, resultInfo != null && !TextUtils.isEmpty(resultInfo.getMsg()) ? resultInfo.getMsg() : "领取失败",false);
				break;
			case MessageWhatManager.INT_TYPE_GET_GIFT_UNBIND:
				dialog = createGiftsDialog(context, "领取失败",giftInfo, !TextUtils.isEmpty(resultInfo.getMsg()) ? resultInfo.getMsg() : "领取失败",true);
				break;
			// This case carries no result object, so the user is sent to UserRegisterActivity
			// instead of seeing a dialog.
			case MessageWhatManager.INT_TYPE_WITHOUT_LOGIN:
				Intent intent = new Intent(context, UserRegisterActivity.class);
				context.startActivity(intent);
				break;
			default:
				Utils.toast(context, "未知错误");
				break;
			}
			// dialog stays null for the login and unknown-error cases and when parsing the granted
			// code failed.
			if(dialog!=null)
				dialog.show();
		}
	}
	/**
	 * A non-empty additonString builds an info dialog; its button dismisses the dialog and, when
	 * needBind is set, shows a toast and opens the bind-phone screen. A null or empty
	 * additonString builds the success dialog with the code, the extra message and a copy button.
	 */
	private Dialog createGiftsDialog(final Context context, String titleString,final GiftPackageInfo giftInfo, String additonString, final boolean needBind) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_get_giftcode, null);
		dialog.setContentView(view);
		
		TextView title = (TextView) view.findViewById(R.id.tvTitle_dlg_normal);
		TextView content = (TextView) view.findViewById(R.id.tvContent_dlg_normal);
		TextView addition = (TextView) view.findViewById(R.id.tvAddition_dlg_normal);
		TextView moreMsg = (TextView) view.findViewById(R.id.more_msg);
		Button action = (Button) view.findViewById(R.id.btnAction_dlg_normal);
		
		title.setText(titleString);
		content.setText(giftInfo.getName());
		if(additonString!=null&&!"".equals(additonString)){
			moreMsg.setVisibility(View.GONE);
			addition.setText(additonString);
			action.setText("确定");
			action.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(needBind) {
						Utils.toast(context, context.getResources().getString(R.string.redirect_bindphone));
						context.startActivity(SdkActivity.createBindPhoneIntent(context));
					}
				}
			});
		}else{
			addition.setText("激活码:"+giftInfo.getGiftNum());
			moreMsg.setText(giftInfo.getMoreMsg());
			action.setText("复制");
			action.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Copies the trimmed code through the legacy android.text ClipboardManager, so
					// " ABC123 " is stored as "ABC123", then confirms with a toast.
					ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					manager.setText(giftInfo.getGiftNum().trim());
					Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});
		}
		return dialog;
	}
	/**
	 * Row views cached in each convertView's tag by getView.
	 */
	static class ViewHolder {
		RelativeLayout content;
		public ImageView icon;
		public ImageView hot;
		public TextView name;
		public TextView opentime;
		public TextView users;
		public TextView action;
	}
}
