/*
 * Screen that shows a site in a WebView with a title, a close button and an in-page back link, all
 * driven by the name, URL and type extras. Link taps are intercepted: a gift-code link starts a
 * background request whose result is sent as a Message through NetGetGiftHandler, a personal-page
 * link is swapped for the signed-in user's page or opens login, and any other link loads in the
 * same WebView. Five public methods each dismiss the progress dialog created by
 * getGiftPackageCode, so they rely on a request having started; those that show results build them
 * with createGiftsDialog. Type 1 returns to MainActivity on exit, while type 0 just closes with a
 * slide.
 */
package com.veltafen.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.app.veltafen.R;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.GetGiftInfo;
import com.veltafen.app.bean.GiftPackageInfo;
import com.veltafen.app.bean.NetResultInfo;
import com.veltafen.app.dialog.MyProgressDialog;
import com.veltafen.app.download.DownloadDialog;
import com.veltafen.app.handler.NetGetGiftHandler;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.ContentTypeUtils;
import com.veltafen.app.utils.JsonParser;
import com.veltafen.app.utils.MessageWhatManager;
import com.veltafen.app.utils.UserWebViewUtils;
import com.veltafen.app.utils.Utils;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;

import org.json.JSONException;

public class OfficialWebPageActivity extends BaseFinishActivity implements
		View.OnClickListener {

	private WebView webView;// 网页显示
	private ProgressBar progressWeb;// 加载进度
	private static final String TAG = OfficialWebPageActivity.class
			.getSimpleName();
	private String siteUrl;
	private String titleName;
	/**
	 * Any value other than 0 or 1 makes the close button, and the back key once history is used
	 * up, do nothing; getInt yields 0 when the extra is absent, so closing is the default.
	 */
	private int type = 0;// 1返回主界面 0关闭该界面
	public static final String INTENT_KEY_NAME = "name";
	public static final String INTENT_KEY_SITEURL = "siteUrl";
	public static final String INTENT_KEY_TYPE = "type";

	/**
	 * Created by getGiftPackageCode; the result methods dismiss it and so rely on a gift request
	 * having set it.
	 */
	private MyProgressDialog dialog;
	private TextView uiTitle;
	private TextView webGoBack;
	private ImageView uiBack;

	@Override
	public void setContentView(SlidingFinishView slidingFinishView) {
		setContentView(R.layout.activity_official_webpage);
		// 统一管理该页面
		MyApplication.getInstance().addActivity(OfficialWebPageActivity.this);
		// 开始统计应用打开次数
		PushAgent.getInstance(this).onAppStart();

		// getExtras must be non-null, so callers have to supply extras; a missing type becomes 0
		// and missing strings become null.
		type = this.getIntent().getExtras().getInt(INTENT_KEY_TYPE);
		titleName = this.getIntent().getExtras()
				.getString(INTENT_KEY_NAME);
		siteUrl = this.getIntent().getExtras()
				.getString(INTENT_KEY_SITEURL);
	}

	@Override
	public void initViews() {
		uiBack = (ImageView) findViewById(R.id.ui_back);// 返回
		uiTitle = (TextView) findViewById(R.id.ui_title);// 标题
		webGoBack = (TextView) findViewById(R.id.web_goback);// 返回上一页
		progressWeb = (ProgressBar) findViewById(R.id.progress);// 进度条
		// 网页显示
		webView = (WebView) findViewById(R.id.webview);
		

	}

	@Override
	public void loadDefaultData() {

		// Shows the extra name followed by a fixed suffix.
		uiTitle.setText(titleName + "官网");
		setWebViewData();

	}

	@Override
	public void initMyViewListener() {
		uiBack.setOnClickListener(this);
		webGoBack.setOnClickListener(this);
	}

	// 设置webView数据
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewData() {
		WebSettings webSettings = webView.getSettings();
		setWebview(webSettings);
		webView.loadUrl(siteUrl);
		// 点击下载按钮响应的稀奇古怪的方法
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {

				// Only MIME types listed in ContentTypeUtils or the generic binary type open a
				// download dialog; any other download is ignored.
				if (ContentTypeUtils.getMIME_TYPE().containsKey(mimetype)
						|| mimetype.equals("application/octet-stream")) {
					// 跳转到文件下载
					String name = URLUtil.guessFileName(url, contentDisposition,
							mimetype);
					// The file name is guessed from the URL, the Content-Disposition header and
					// the MIME type.
					DownloadDialog downloadDialog = new DownloadDialog(
							OfficialWebPageActivity.this, url, name, contentLength);
					downloadDialog.show();

				}
			}

		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://www.gamesite.example/getcode.aspx?id=")) {
					// 获取礼包激活码
					System.out.println(OfficialWebPageActivity.class
							.getSimpleName() + " 获取code");
					// The id is the text after the last id= in the url; for a link ending in id=42
					// the last part is 42.
					String[] parts = url.split("id=");
					String id = parts[parts.length - 1];
					// 执行礼包获取操作
					getGiftPackageCode(id);

				} else if (url.startsWith("http://m.gamesite.example/my")) {

					// A null or empty user page URL counts as logged out; the current page then
					// stays and the login screen opens.
					String userUrl = new UserWebViewUtils()
							.getUserPage(OfficialWebPageActivity.this);
					if (userUrl == null || userUrl.equals("")) {
						Utils.toast(OfficialWebPageActivity.this, "尚未登录..");
						Intent intent = new Intent(OfficialWebPageActivity.this,
								UserLoginActivity.class);
						startActivity(intent);
					} else {
						view.loadUrl(userUrl);
					}

				} else {
					// Other links load in this same WebView instead of an outside browser.
					webView.loadUrl(url);
				}
				// Each branch has handled the url itself, so true keeps the WebView from loading it
				// again.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 页面加载完成后再开启图片自动加载

				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 设置加载进度
				super.onProgressChanged(view, newProgress);
				// The bar hides at 100 and shows the current percent otherwise; for example, 45
				// sets progress 45 and keeps it visible.
				if (newProgress == 100) {
					progressWeb.setVisibility(View.GONE);
				} else {
					progressWeb.setVisibility(View.VISIBLE);
					progressWeb.setProgress(newProgress);
				}
				// History can change with each navigation, so the back link's visibility is
				// refreshed on every progress event; INVISIBLE keeps its space in the layout.
				if (webView.canGoBack()) {
					webGoBack.setVisibility(View.VISIBLE);
				} else {
					webGoBack.setVisibility(View.INVISIBLE);
				}
			}

		});

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebview(WebSettings webSettings) {
		// 4.4以下先不自动加载图片, 页面加载完成后再开启
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Below KitKat images are held back until onPageFinished turns them on.
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);// js储存
		webSettings.setJavaScriptEnabled(true);
		// Lets page scripts open windows without a user gesture.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Pinch zoom stays enabled while hideZoomControl removes the on-screen zoom buttons.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		// 设置自定义浏览器标写
		String ua = webSettings.getUserAgentString();
		// The suffix is appended with no separator. For example, "...Safari/537.36" becomes
		// "...Safari/537.36com.app.veltafen".
		webSettings.setUserAgentString(ua + "com.app.veltafen");
		// hide button zoom default 3.0
		hideZoomControl(webSettings);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ui_back:
			// Type 1 starts MainActivity in a new task and then finishes; type 0 only finishes
			// with the slide-out.
			if (type == 1) {
				Intent intent = new Intent(OfficialWebPageActivity.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				this.finish();
			} else if (type == 0) {
				this.finish();
				overridePendingTransition(0, R.anim.anim_translate_to_right);
			}
			break;
		case R.id.web_goback:
			// The check skips goBack when there is no history.
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideZoomControl(WebSettings webSettings) {
		// From Honeycomb a setting hides the zoom buttons; older versions lack it and take the
		// reflection path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		} else {
			// Reflection replaces WebView's private zoom controller with one whose controls are
			// hidden; if the field is not found, the exception is printed and the default buttons
			// remain.
			Class<WebView> c = WebView.class;
			Field field;
			try {
				field = c.getDeclaredField("mZoomButtonsController");
				field.setAccessible(true);
				ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
						webView);
				mZoomButtonsController.getZoomControls().setVisibility(
						View.GONE);
				field.set(webView, mZoomButtonsController);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* ------------------------------网页获取礼包操作----------------------------------- */

	/**
	 * 网页获取礼包
	 * 
	 * @param id
	 */
	private void getGiftPackageCode(final String id) {
		dialog = new MyProgressDialog(OfficialWebPageActivity.this);
		dialog.show();

		// The worker thread never touches views; it only fills in and sends a message obtained
		// from this handler.
		final NetGetGiftHandler handler = new NetGetGiftHandler(
				OfficialWebPageActivity.this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				NetServer server = new NetServer();
				// Obtained up front so every path below, the exception path included, sends
				// exactly one message.
				Message msg = handler.obtainMessage();
				try {
					NetResultInfo resultInfo = server.getGiftNumber(
							OfficialWebPageActivity.this, id);
					if (resultInfo != null) {
						// Server code 1 means success, 0 failure and 2 an unbound phone; any other
						// code is unknown, and all four cases carry resultInfo as obj.
						if ("1".equals(resultInfo.getCode())) {
							msg.what = MessageWhatManager.INT_TYPE_OFFICAL_GET_GIFT_SUCESS;
						} else if ("0".equals(resultInfo.getCode())) {
							msg.what = MessageWhatManager.INT_TYPE_OFFICAL_GET_GIFT_ERROR;
						} else if ("2".equals(resultInfo.getCode())) {
							msg.what = MessageWhatManager.INT_TYPE_GET_GIFT_UNBIND;
						} else {
							msg.what = MessageWhatManager.UNKNOWN_ERROR;
						}
						msg.obj = resultInfo;
					} else {
						// A null result is treated as not logged in.
						msg.what = MessageWhatManager.INT_TYPE_OFFICAL_WITHOUT_LOGIN;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An exception is reported with the failure code and no obj.
					msg.what = MessageWhatManager.INT_TYPE_OFFICAL_GET_GIFT_ERROR;
				}
				msg.sendToTarget();
			}
		}).start();
	}

	public void getGiftSucess(NetResultInfo resultInfo) {
		dialog.dismiss();
		// Parsed fields are copied into a GiftPackageInfo because createGiftsDialog reads only
		// that type.
		GiftPackageInfo giftInfo = new GiftPackageInfo();
		try {
			GetGiftInfo getGiftInfo = JsonParser.parseGetGiftCode(resultInfo);
			giftInfo.setName(getGiftInfo.getName());
			giftInfo.setIconUrl(getGiftInfo.getIconUrl());
			giftInfo.setGiftNum(getGiftInfo.getCode());
			giftInfo.setMoreMsg(getGiftInfo.getMsg());

			Dialog contentDialog = createGiftsDialog(
					OfficialWebPageActivity.this, "领取成功", giftInfo, null, false);
			contentDialog.show();

		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse failure the progress dialog is already gone and only a toast is shown.
			Utils.toast(OfficialWebPageActivity.this, "未知错误");
		}
	}

	public void getGiftError(NetResultInfo resultInfo) {
		dialog.dismiss();
		Dialog contentDialog = createGiftsDialog(OfficialWebPageActivity.this,
				"领取失败", null, resultInfo.getMsg(), false);
		contentDialog.show();
	}

	public void withoutLogin() {
		dialog.dismiss();
		// A missing login leads to the registration screen rather than the login screen.
		Intent intent = new Intent(OfficialWebPageActivity.this,
				UserRegisterActivity.class);
		startActivity(intent);
	}

	public void handleUnbindPhone(NetResultInfo resultInfo) {
		dialog.dismiss();
		Dialog contentDialog = createGiftsDialog(OfficialWebPageActivity.this,
				"领取失败", null, resultInfo.getMsg(), true);
		contentDialog.show();
	}

	public void handleUnknownError() {
		dialog.dismiss();
		Utils.toast(OfficialWebPageActivity.this, "未知错误");
	}

	/**
	 * 创建一个礼包弹出窗
	 * 
	 * @param context
	 * @param info
	 * @return
	 */
	private Dialog createGiftsDialog(final Context context, String titleString,
									 final GiftPackageInfo info, String additonString, final boolean needBind) {

		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_get_giftcode, null);
		dialog.setContentView(view);
		// 弹窗大小
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog spans 90% of the screen width, truncated to an int; a 1080-pixel screen gives
		// 972, a 721-pixel one gives 648 from 648.9.
		lp.width = (int) (Utils.getWidthPixels(context) * 0.9);
		dialog.getWindow().setAttributes(lp);

		TextView title = (TextView) view.findViewById(R.id.tvTitle_dlg_normal);
		TextView content = (TextView) view
				.findViewById(R.id.tvContent_dlg_normal);
		TextView addition = (TextView) view
				.findViewById(R.id.tvAddition_dlg_normal);
		TextView moreMsg = (TextView) view.findViewById(R.id.more_msg);
		Button action = (Button) view.findViewById(R.id.btnAction_dlg_normal);

		title.setText(titleString);

		// A failure (no gift info) or a non-empty addition switches to the error layout. Only then
		// can needBind send the user to phone binding.
		if (info == null || (additonString != null && !"".equals(additonString))) {
			addition.setText(additonString);
			action.setText("确定");
			content.setVisibility(View.GONE);
			moreMsg.setVisibility(View.GONE);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (needBind) {
						Utils.toast(context, OfficialWebPageActivity.this
								.getString(R.string.redirect_bindphone));
						OfficialWebPageActivity.this.startActivity(SdkActivity
								.createBindPhoneIntent(context));
					}
				}
			});
		} else {
			content.setText(info.getName());
			addition.setText("激活码:" + info.getGiftNum());
			action.setText("复制");
			moreMsg.setText(info.getMoreMsg());
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager c = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// The code is trimmed before copying, so " AB12 " reaches the clipboard as
					// "AB12".
					c.setText(info.getGiftNum().trim());
					Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});
		}
		return dialog;
	}

	// 点击返回上一页面而不是退出浏览器
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when none is left does type decide the exit,
		// and the key is consumed either way, even when type matches neither value.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				if (type == 1) {
					Intent intent = new Intent(OfficialWebPageActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					this.finish();
				} else if (type == 0) {
					this.finish();
					overridePendingTransition(0,
							R.anim.anim_translate_to_right);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
		super.onDestroy();
		// Releases the WebView after the base teardown; nothing may use webView after this.
		webView.destroy();
	}

}
