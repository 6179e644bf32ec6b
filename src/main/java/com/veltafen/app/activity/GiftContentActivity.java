/*
 * Shows one gift package's details and lets the user grab its activation code, then copy it. Setup
 * reads the product id and title from the launching intent, and loadData fetches the content on a
 * worker thread that posts the result to a GiftContentHandler. The public methods setContentSucess
 * and setContentError fill or blank the screen. Clicking the action label runs getGiftPackageCode,
 * whose thread turns the server's result code into a message for a second handler. Each of the
 * public outcome methods below handles one result, and each of them dismisses the shared progress
 * dialog.
 */
package com.veltafen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.GetGiftInfo;
import com.veltafen.app.bean.GiftContentInfo;
import com.veltafen.app.bean.NetResultInfo;
import com.veltafen.app.dialog.MyProgressDialog;
import com.veltafen.app.download.DownloadDialog;
import com.veltafen.app.handler.GiftContentHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.ContentTypeUtils;
import com.veltafen.app.utils.JsonParser;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.MyImageLoaderListener;
import com.veltafen.app.utils.TimeUtils;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;

public class GiftContentActivity extends BaseFinishActivity{
	private static final String TAG = GiftContentActivity.class.getSimpleName();
	public static final String INTETN_KEY_TITLE = "title";
	public static final String INTENT_KEY_PRODID = "prodId";

	/** 返回按钮 */
	private ImageView back;
	/** 顶部标题 */
	private TextView title;
	/** icon图片 */
	private ImageView icon;
	/** 游戏名称 */
	private TextView gameName;
	/** 开服时间 */
	private TextView openTime;
	/** 开抢时间  */
	private TextView pickTime;
	/** 激活状态 */
	private TextView action;
	/** 礼包描述 */
	private WebView webView;
	/** 全部内容布局 */
	private LinearLayout all_info;
	/** 加载布局 */
	private RelativeLayout rl_loading;
	/** 全部界面 */
	private RelativeLayout ll_all;
	
	private String prodId;
	
	private String titleString;
	private GiftContentHandler handler;
	/**
	 * These two constants select which label setDate fills: 1 is the server-open time and 2 is the
	 * grab-start time.
	 */
	private final int type_opentime = 1;
	private final int type_picktime = 2;

	/**
	 * The dialog is created only in getGiftPackageCode, and every grab-outcome method dismisses
	 * it, so those methods rely on a grab having started first.
	 */
	private MyProgressDialog dialog;
	@Override
	public void setContentView(SlidingFinishView summary_slideFinishLayout) {
		setContentView(R.layout.activity_gift_content);
		MyApplication.getInstance().addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		//启动推送服务
		mPushAgent.onAppStart();
		
		Intent intent = getIntent();
		// getExtras() returns null when the intent has no extras, so the launching intent must
		// carry them or this line throws.
		prodId = intent.getExtras().getString(INTENT_KEY_PRODID);
		titleString = intent.getExtras().getString(INTETN_KEY_TITLE);
		handler = new GiftContentHandler(this);
	}

	@Override
	public void initViews() {
		back = (ImageView) findViewById(R.id.giftcontent_back);
		title = (TextView) findViewById(R.id.giftcontent_title);
		icon = (ImageView) findViewById(R.id.giftcontent_icon);
		gameName = (TextView) findViewById(R.id.giftcontent_gamename);
		openTime = (TextView) findViewById(R.id.giftcontent_opentime);
		pickTime = (TextView) findViewById(R.id.giftcontent_picktime);
		action = (TextView) findViewById(R.id.giftcontent_action);
		webView = (WebView) findViewById(R.id.giftcontent_webview);
		all_info = (LinearLayout) findViewById(R.id.all_info);
		rl_loading = (RelativeLayout) findViewById(R.id.loading_progress);
		ll_all = (RelativeLayout) findViewById(R.id.ll_all);
	}

	@Override
	public void loadDefaultData() {
		title.setText(titleString);
		// The screen starts in a loading state, with the spinner shown, the content hidden and the
		// action label inert, until setContentSucess reverses all three.
		rl_loading.setVisibility(View.VISIBLE);
		all_info.setVisibility(View.INVISIBLE);
		action.setClickable(false);
		loadData();
	}

	@Override
	public void initMyViewListener() {
		back.setOnClickListener(new MyListener());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}

	private void loadData() {
		// The fetch runs off the UI thread, and its outcome returns through the handler as exactly
		// one message: either the content as obj, or a load error with no obj.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetServer netServer = new NetServer();
				Message msg = handler.obtainMessage();
				try {
					GiftContentInfo giftContentInfo = netServer.getGiftContent(prodId);
					msg.what = MessageWhatManager.INT_TYPE_LOAD_DEAFULT_DATA;
					msg.obj = giftContentInfo;
				} catch (Exception e) {
					msg.what = MessageWhatManager.INT_TYPE_LOAD_ERROR;
				}
				msg.sendToTarget();
			}
		}).start();
	}

	public void setContentSucess(final GiftContentInfo info) {
		rl_loading.setVisibility(View.GONE);
		all_info.setVisibility(View.VISIBLE);
		// The image loader is set up lazily here if the application has not done so yet, because
		// displayImage needs an initialised instance.
		if (!ImageLoader.getInstance().isInited()) {
			MyApplication.getInstance().registImageLoader(this);
		}
		ImageLoader.getInstance().displayImage(info.getIconUrl(), icon, Utils.getImageLoaderOptions(20), new MyImageLoaderListener());
		gameName.setText(info.getGameName());
		action.setClickable(true);
		setDate(type_opentime, info.getOperateTime());
		setDate(type_picktime, info.getBeginRobTime());
		// When the intro is null, nothing is loaded and the WebView stays blank; otherwise the
		// intro is treated as an HTML string with no base URL.
		if (info.getGiftIntro() != null) {
			webView.loadDataWithBaseURL(null, info.getGiftIntro(), "text/html", "utf-8", null);
		}
		
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Only MIME types listed in ContentTypeUtils, or a generic binary stream, open the
				// download dialog; any other download request is ignored.
				if (ContentTypeUtils.getMIME_TYPE().containsKey(mimetype) || mimetype.equals("application/octet-stream")) {
					String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
					DownloadDialog dialog = new DownloadDialog(GiftContentActivity.this, url, fileName, contentLength);
					dialog.show();
				}
			}
		});
		
		// The action listener is built with the loaded info, so that a later grab knows which
		// product to request; the back button's listener carries none.
		MyListener listener = new MyListener(info);
		action.setOnClickListener(listener);
	}

	/**
	 * For a time that falls on today, the label reads "开服时间:今天   14:05"; on another day, such as 3
	 * March 09:30, it reads "开服时间:03-03  09:30". On a ParseException the label is left as it was,
	 * and an unknown type does nothing.
	 */
	private void setDate(int type, Date time) {
		switch (type) {
		case type_opentime:
			String base_str = "开服时间:";
			try {
				if (TimeUtils.getInst().isToday(time)) {
					this.openTime.setText(base_str +  "今天   " + TimeUtils.getInst().date2Str(time, "HH:mm"));
				}else{
					this.openTime.setText(base_str +  TimeUtils.getInst().date2Str(time, "MM-dd  HH:mm"));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case type_picktime:
			String base_pick = "开抢时间:";
			try {
				if (TimeUtils.getInst().isToday(time)) {
					pickTime.setText(base_pick +  "今天   " + TimeUtils.getInst().date2Str(time, "HH:mm"));
				}else{
					pickTime.setText(base_pick +  TimeUtils.getInst().date2Str(time, "MM-dd  HH:mm"));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One listener class serves both buttons; info stays null in the instance built for the back
	 * button.
	 */
	class MyListener implements View.OnClickListener{
		private GiftContentInfo info;
		
		public MyListener() {
			
		}
		public MyListener(GiftContentInfo giftContentInfo) {
			this.info = giftContentInfo;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.giftcontent_back:
				finish();
				overridePendingTransition(0, R.anim.anim_translate_to_right);
				break;
			case R.id.giftcontent_action:
				// The label text picks the mode: exactly "立即抢号" starts a grab, and any other text
				// is treated as the copy form that getGiftSucess writes.
				String actionName = action.getText().toString().trim();
				if ("立即抢号".equals(actionName)) {
					getGiftPackageCode(info);
				}else{
					//复制激活码到剪切板
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// The text after the first colon is the code, so "点击复制  激活码:AB12" copies
					// "AB12".
					cmb.setText(action.getText().toString().trim().split(":")[1]);
					Utils.toast(GiftContentActivity.this, "复制成功");
				}
				break;
			default:
				break;
			}
		}
	}

	private void getGiftPackageCode(final GiftContentInfo giftContentInfo) {
		// A fresh handler is made for each grab and carries the content info, so the success path
		// gets it back alongside the server result.
		final GiftContentHandler giftHandler = new GiftContentHandler(GiftContentActivity.this, giftContentInfo);
		dialog = new MyProgressDialog(GiftContentActivity.this);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetServer netServer = new NetServer();
				Message msg = giftHandler.obtainMessage();
				try {
					NetResultInfo info = netServer.getGiftNumber(GiftContentActivity.this ,giftContentInfo.getProdId());
					// A null result is treated as not logged in. Otherwise code "1" means success,
					// "0" an error and "2" an unbound phone, and anything else is unknown; the
					// result rides along as obj in every case.
					if (info != null) {
						if ("1".equals(info.getCode())) {
							msg.what = MessageWhatManager.INT_TYPE_GET_GIFT_SUCESS;
						}else if ("0".equals(info.getCode())) {
							msg.what = MessageWhatManager.INT_TYPE_GET_GIFT_ERROR;
						}else if ("2".equals(info.getCode())) {
							msg.what = MessageWhatManager.INT_TYPE_GET_GIFT_UNBIND;
						}else{
							msg.what = MessageWhatManager.UNKNOWN_ERROR;
						}
						msg.obj = info;
					}else {
						msg.what = MessageWhatManager.INT_TYPE_WITHOUT_LOGIN;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MessageWhatManager.INT_TYPE_GET_GIFT_ERROR;
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * On a load error the spinner and content are both removed, and the whole screen's background
	 * shows the empty-data image instead.
	 */
	public void setContentError() {
		rl_loading.setVisibility(View.GONE);
		all_info.setVisibility(View.GONE);
		ll_all.setBackgroundResource(R.drawable.ic_data_null);
	}

	public void getGiftSucess(NetResultInfo info, GiftContentInfo contentInfo) {
		dialog.dismiss();
		// On success the label becomes the copy form, so further clicks copy instead of grabbing.
		// On JSONException the label stays "立即抢号" and an unknown error is shown.
		try {
			// The server result is parsed into a gift code and a message; the code goes onto the
			// label, and the message is shown as a toast.
			GetGiftInfo giftInfo = JsonParser.parseGetGiftCode(info);
			//显示激活码
			action.setText("点击复制" + "  激活码:" + giftInfo.getCode());
			//弹出领取成功提示
			Utils.toast(this, giftInfo.getMsg());
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.toast(this, "未知错误");
		}
	}

	public void getGiftError(NetResultInfo info) {
		dialog.dismiss();
		Utils.toast(GiftContentActivity.this, info.getMsg());
	}
	
	/** 
	 * 未绑定手机处理
	 */
	public void handleUnbindPhone(NetResultInfo info) {
		dialog.dismiss();
		Utils.toast(this, info.getMsg());
		// After the server's message is shown, the user is sent to the phone-binding screen built
		// by SdkActivity.
		Intent intent = SdkActivity.createBindPhoneIntent(this);
		startActivity(intent);
	}

	/** 
	 * 未知错误处理
	 */
	public void handleUnknownError(NetResultInfo info) {
		dialog.dismiss();
		// The server message is appended only when a result exists, so a null result still gives a
		// plain "未知错误:" toast.
		Utils.toast(this, "未知错误:" + (info != null ? info.getMsg() : ""));
	}

	/** 
	 * 设置没有进行注册处理
	 */
	public void setWithoutLogin() {
		dialog.dismiss();
		// The registration screen is opened after the progress dialog is closed; this activity
		// stays underneath it.
		Intent intent = new Intent(GiftContentActivity.this, UserRegisterActivity.class);
		startActivity(intent);
	}
}
