/*
 * Shows the home web page inside a WebView and ties it to the hosting MainActivity, which owns the
 * swipeable ViewPager and forwards back-key and page-change events through the ICallBack set here.
 * onActivityCreated wires everything in a fixed order: find the views, configure settings, install
 * the clients, load the start page, attach listeners. The WebViewClient intercepts gift-code links
 * and mobile-site links, records the current URL in theUrl and picks the start page from the login
 * flag. A gift request runs on a background thread, and its result comes back as a Message to the
 * handler built with this fragment. The shared progress dialog field is shown on request and
 * dismissed by the public result methods.
 */
package com.veltafen.app.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ZoomButtonsController;

import com.app.veltafen.R;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.SdkActivity;
import com.veltafen.app.activity.UserLoginActivity;
import com.veltafen.app.activity.UserRegisterActivity;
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
import com.veltafen.app.utils.SharedPreferenceUtils;
import com.veltafen.app.utils.UserWebViewUtils;
import com.veltafen.app.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

import org.json.JSONException;

/**
 * <p>
 * Description:首页
 * </p>
 */

public class HomeFragment extends Fragment {

	/** 日志标签 */
	private static final String TAG = HomeFragment.class.getSimpleName();

	/** 返回按钮 */
	private TextView tv_goback;

	/** 刷新按钮 */
	private TextView tv_refresh;

	/** 进度条 */
	private ProgressBar progressbar;

	/** WebView */
	private WebView webView;

	/** WebView错误提示布局 */
	private RelativeLayout rl_webview_error;

	/** WiFi开关 */
	private ToggleButton tgb_wifi;

	/** GPRS开关 */
	private ToggleButton tgb_network;

	/** WiFi开关图标 */
	private ImageView img_wifi;

	/** GPRS开关图标 */
	private ImageView img_network;

	/** 进度条对话框 */
	private MyProgressDialog dialog;

	/** 当前所在的Activity */
	private MainActivity mainFragActivity;

	/** 首页布局 */
	private View view;

	/** webView设置工具类 */
	private WebSettings webSettings;

	/** 当前所在的网址 */
	private String theUrl;

	/** 首页ViewPager滑动标识 */
	private boolean isMainViewPagerSliding;

	/**
	 * Read on every navigation and start-page choice for the login flags; it is set in
	 * onActivityCreated before any client or listener can use it.
	 */
	private SharedPreferenceUtils spUtils;

	@Override
	public View onCreateView(LayoutInflater lf, ViewGroup vg, Bundle savedInstanceState) {
		// The inflated root is kept in the field because initViews looks up every child through it
		// later, in onActivityCreated.
		view = lf.inflate(R.layout.fragment_home, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast means this fragment only works inside MainActivity, whose ViewPager and
		// ICallBack hooks are used below.
		mainFragActivity = (MainActivity) getActivity();
		spUtils = SharedPreferenceUtils.getInstance(mainFragActivity);
		// Order matters: setWebView needs webView from initViews, the clients read the webSettings
		// field that setWebView assigns, and loadData needs spUtils and the error layout.
		initViews();
		setWebView();
		initClient();
		loadData();
		setListener();
	}

	/**
	 * 初始化相关布局控件
	 */
	private void initViews() {
		tv_goback = (TextView) view.findViewById(R.id.tv_goback_home_fragment);
		tv_refresh = (TextView) view.findViewById(R.id.tv_refresh_home_fragment);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar_home_fragment);
		webView = (WebView) view.findViewById(R.id.webview_home_fragment);
		rl_webview_error = (RelativeLayout) view.findViewById(R.id.rl_webview_error_home_fragment);
		tgb_wifi = (ToggleButton) view.findViewById(R.id.tgb_wifi_home_fragment);
		tgb_network = (ToggleButton) view.findViewById(R.id.tgb_network_home_fragment);
		img_wifi = (ImageView) view.findViewById(R.id.img_wifi_home_fragment);
		img_network = (ImageView) view.findViewById(R.id.img_network_home_fragment);
	}

	/**
	 * 控件监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the two buttons registered in setListener reach here; any other id falls
			// through and does nothing.
			switch (v.getId()) {
			case R.id.tv_goback_home_fragment:
				webView.goBack(); // 网页后退
				break;

			case R.id.tv_refresh_home_fragment:
				webView.reload(); // 网页刷新
				break;
			}

		}

	};

	/**
	 * 配置WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		webSettings = webView.getSettings();
		webView.setVerticalScrollBarEnabled(false); // 关闭纵向滚动条
		webView.setVerticalScrollbarOverlay(false); // 关闭纵向滚动条overlay
		webView.setHorizontalScrollBarEnabled(false); // 关闭横向滚动条
		webView.setHorizontalScrollbarOverlay(false); // 关闭横向滚动条overlay
		webSettings.setJavaScriptEnabled(true); // 支持js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true); // 开启DOM存储
		webSettings.setBuiltInZoomControls(true); // 设置支持缩放
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.LOW); // 渲染优先级
		webSettings.setPluginState(WebSettings.PluginState.ON); // 让webview支持插件
		String ua = webSettings.getUserAgentString();
		// The app identifier is appended straight onto the default agent string with no separator,
		// so pages can spot in-app requests.
		webSettings.setUserAgentString(ua + "com.app.veltafen");
		// Has to run after webSettings is assigned above, because the Honeycomb-and-later branch
		// calls setDisplayZoomControls on it.
		hideZoomControl();

		// 分辨率适配
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int density = displayMetrics.densityDpi;
		// MEDIUM is the default for every density not listed, so a 320 dpi screen stays MEDIUM;
		// 120 dpi maps to CLOSE and 240 dpi maps to FAR.
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (density) {
		case DisplayMetrics.DENSITY_LOW: // 120
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_HIGH: // 240
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		case DisplayMetrics.DENSITY_MEDIUM: // 160
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		// Opens the favicon store in a private app directory called icons.
		WebIconDatabase.getInstance().open(mainFragActivity.getDir("icons", Context.MODE_PRIVATE).getPath());
		// 4.4以下先不自动加载图片，页面加载完成后再加载
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// From 4.4 on images load at once; on older versions they stay blocked until
			// onPageFinished turns them on, so text shows first.
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}
	}

	/**
	 * 初始化WebViewClient,WebChromeClient
	 */
	private void initClient() {

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String theurl) {

				// 获取礼包code的url标识
				if (theurl.startsWith("http://www.gamesite.example/getcode.aspx?id=")) {
					System.out.println(HomeFragment.class.getSimpleName() + " 获取code");
					// 取出url末尾的礼包id
					String[] s = theurl.split("id=");
					// The text after the last "id=" becomes the gift id, so
					// ".../getcode.aspx?id=42" gives "42"; a link ending in "id=" gives an empty
					// id.
					String id = s[s.length - 1];
					getGiftPackage(id);
				} else if (theurl.startsWith("http://m.gamesite.example/")) {// H5页面
					if (theurl.startsWith("http://m.gamesite.example/my")) {
						UserWebViewUtils webViewUtils = new UserWebViewUtils();
						// The personal page URL is used only when it is non-empty and the login
						// flag is set; otherwise a toast appears, the login screen opens and the
						// WebView does not navigate.
						String myPageUrl = webViewUtils.getUserPage(mainFragActivity);
						if (!TextUtils.isEmpty(myPageUrl) && spUtils.getIsLoginSuccess()) {
							wv.loadUrl(myPageUrl);
							theUrl = myPageUrl;
						} else {
							// 尚未登录，跳转到登录界面
							Toast.makeText(mainFragActivity, "尚未登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(mainFragActivity, UserLoginActivity.class);
							startActivity(intent);
						}
					} else if (theurl.equals("http://m.gamesite.example/")) {
						// 首页登陆过后用新接口
						if (spUtils.getIsLoginSuccess()) {
							// A logged-in user asking for the bare site root is sent to the index/
							// path, matching what loadData picks at start.
							wv.loadUrl(theurl + "index/");
							theUrl = theurl + "index/";
						} else {
							wv.loadUrl(theurl);
							theUrl = theurl;
						}
					} else {
						wv.loadUrl(theurl);
						theUrl = theurl;
					}
				} else {
					theUrl = theurl;
					// Any other host is recorded in theUrl and left to the default WebViewClient
					// handling.
					return super.shouldOverrideUrlLoading(wv, theurl);
				}
				// Returning true means this client handled the link; for the mobile-site branches
				// it has already called loadUrl itself, so theUrl always matches what was loaded.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Swiping the ViewPager is off while a page loads; the flag is kept so
				// setViewPagerSlide(0) can restore the same state when the user swipes back to
				// this page.
				mainFragActivity.setViewPagerSlide(false);
				isMainViewPagerSliding = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only true below 4.4, where setWebView turned automatic image loading off; this
				// turns it on once per WebView, after the first page finishes.
				if (!webSettings.getLoadsImagesAutomatically()) {
					webSettings.setLoadsImagesAutomatically(true);
				}
				mainFragActivity.setViewPagerSlide(true);
				isMainViewPagerSliding = true;
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides; any lower value shows it and sets the progress, so it
				// reappears on each new load.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);// 网页加载完成隐藏进度条
				} else {
					progressbar.setVisibility(View.VISIBLE);// 网页加载未完成显示进度条
					progressbar.setProgress(newProgress);
				}

				// The back button is shown only while the WebView has history, and is checked
				// again on every progress update.
				if (webView.canGoBack()) {// 判断是否可以返回
					if (tv_goback.getVisibility() == View.GONE) {
						tv_goback.setVisibility(View.VISIBLE);
					}
				} else {
					if (tv_goback.getVisibility() == View.VISIBLE) {
						tv_goback.setVisibility(View.GONE);
					}
				}

				// Being offline during a load hides the page (INVISIBLE keeps its layout space)
				// and resets both toggles so the user can switch a connection on; reConnectedNet
				// undoes this.
				if (!Utils.isNetWorkAvailable(mainFragActivity)) {// 没有可用网络的情况
					tv_goback.setVisibility(View.GONE);
					rl_webview_error.setVisibility(View.VISIBLE);
					tgb_wifi.setChecked(false);
					tgb_network.setChecked(false);
					webView.setVisibility(View.INVISIBLE);
				}
			}

		});
	}

	private void loadData() {
		// This local shadows the field, so the field is still unset after the first load;
		// reConnectedNet then rebuilds the start page from the login flag.
		String theUrl = "";
		if (Utils.isNetWorkAvailable(mainFragActivity)) {
			rl_webview_error.setVisibility(View.GONE);
			tv_refresh.setVisibility(View.VISIBLE);
			if (spUtils.getIsLoginSuccess()) {
				theUrl = "http://m.gamesite.example/index/";
			} else {
				theUrl = "http://m.gamesite.example/";
			}
			webView.loadUrl(theUrl);
		} else {
			// Offline at start nothing loads; only the error layout with the connection toggles is
			// shown.
			tv_goback.setVisibility(View.GONE);
			tv_refresh.setVisibility(View.GONE);
			rl_webview_error.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 各种监听
	 */
	private void setListener() {
		tv_refresh.setOnClickListener(clickListener); // 刷新
		tv_goback.setOnClickListener(clickListener); // 返回
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Only MIME types listed by ContentTypeUtils, plus application/octet-stream, open
				// the download dialog; any other download is ignored.
				if (ContentTypeUtils.getMIME_TYPE().containsKey(mimetype)
						|| mimetype.equals("application/octet-stream")) {// 下载的文件只捕获指定的content-type
					// The file name comes from the URL, Content-Disposition and MIME type, and is
					// passed to DownloadDialog along with the size the server reported.
					String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
					DownloadDialog dialog = new DownloadDialog(mainFragActivity, url, name, contentLength);
					dialog.show();
				}

			}
		});
		mainFragActivity.setICallBack(new MainActivity.ICallBack() {

			@Override
			public boolean setOnKeyDownListener(int keyCode, KeyEvent event, HomeFragment officalWebFrag) {
				// The back key is consumed only when the WebView has history, this fragment is
				// visible and the ViewPager is on page 0; returning false lets the activity handle
				// the key as usual.
				if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK && officalWebFrag.isVisible() && mainFragActivity.viewPager.getCurrentItem() == 0) {
					webView.goBack(); // 后退
					return true;
				}
				return false;
			}

			@Override
			public void setViewPagerSlide(int position) {
				// Page 0 brings back the swipe state saved by onPageStarted and onPageFinished;
				// any other page can always swipe.
				if (position == 0) {
					mainFragActivity.setViewPagerSlide(isMainViewPagerSliding);
					// The has-logged-in flag is cleared before the reload, so returning to page 0
					// after one login reloads index/ only once.
					if (spUtils.getHasLogined()) {
						// 登录后刷新网页
						spUtils.setHasLogined(false);
						webView.loadUrl("http://m.gamesite.example/index/");
					}
				} else {
					mainFragActivity.setViewPagerSlide(true);
				}
			}
		});
		tgb_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the switch to checked acts; unchecking, including setChecked(false) in
				// onProgressChanged, changes nothing and leaves the connection as it is.
				if (isChecked) {
					Utils.toggleWiFi(mainFragActivity, true);
					img_wifi.setImageResource(R.drawable.anim_wifi);
					// The cast relies on the anim_wifi drawable being an animation list; it starts
					// as soon as it is set.
					AnimationDrawable ad = (AnimationDrawable) img_wifi.getDrawable();
					ad.start();
				}

			}
		});
		tgb_network.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Like the WiFi toggle, this only enables mobile data and starts the
					// animation; unchecking does nothing.
					Utils.toggleMobileData(mainFragActivity, true);
					img_network.setImageResource(R.drawable.anim_network);
					AnimationDrawable ad = (AnimationDrawable) img_network.getDrawable();
					ad.start();
				}

			}
		});
	}

	/**
	 * 隐藏WebView的缩放控件，SDK小于11时通过反射处理
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideZoomControl() {
		// From API 11 a setting hides the zoom buttons while pinch zoom stays on through
		// setBuiltInZoomControls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		} else {

			Class<WebView> c = WebView.class;
			try {
				// Before API 11 there is no such setting, so the WebView's private zoom controller
				// is replaced by one whose controls are already hidden; if the field is missing or
				// blocked the exception is printed and the buttons stay.
				Field field = c.getDeclaredField("mZoomButtonsController");
				field.setAccessible(true);
				ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webView);
				mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
				field.set(webView, mZoomButtonsController);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 网络重连后的对错误页面的处理
	 */
	public void reConnectedNet() {
		// These are null until onActivityCreated has run, so a reconnect event that comes earlier
		// is ignored.
		if (rl_webview_error != null && webView != null) {
			img_wifi.setImageResource(R.drawable.wifi_off); // 重置WiFi图标
			img_network.setImageResource(R.drawable.network_off); // 重置网络图标
			rl_webview_error.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			tv_refresh.setVisibility(View.VISIBLE);
			// theUrl is set only by shouldOverrideUrlLoading, so after only the first load it is
			// empty and the start page is picked again from the login flag.
			if (theUrl != null && !"".equals(theUrl)) {
				webView.loadUrl(theUrl);// 刷新网页
			} else {
				// 还没有记录过网址时，加载最原始的网址
				String theUrl = "";
				if (spUtils.getIsLoginSuccess()) {
					theUrl = "http://m.gamesite.example/index/";
				} else {
					theUrl = "http://m.gamesite.example/";
				}
				webView.loadUrl(theUrl);
			}
		}

	}

	/**
	 * 获取礼包code
	 * 
	 * @param id
	 *            礼包id
	 */
	private void getGiftPackage(final String id) {
		// The progress dialog goes into the field so the result methods below can dismiss it; each
		// of them assumes this call came first.
		dialog = new MyProgressDialog(mainFragActivity);
		dialog.show();
		// Created here on the calling thread and tied to this fragment, so msg.sendToTarget from
		// the worker thread delivers the result to it.
		final NetGetGiftHandler handler = new NetGetGiftHandler(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetServer server = new NetServer();
				NetResultInfo resultInfo = null;
				Message msg = handler.obtainMessage();
				try {
					resultInfo = server.getGiftNumber(mainFragActivity, id);
					if (resultInfo != null) {
						// Server codes map to message types: "1" success, "0" failure, "2" phone
						// not bound, anything else unknown error; the result is attached in all
						// four cases.
						if ("1".equals(resultInfo.getCode())) {
							msg.what = MessageWhatManager.INT_TYPE_HOME_GET_GIFT_SUCESS; // 领取成功
						} else if ("0".equals(resultInfo.getCode())) {
							msg.what = MessageWhatManager.INT_TYPE_HOME_GET_GIFT_ERROR; // 领取失败
						} else if ("2".equals(resultInfo.getCode())) {
							msg.what = MessageWhatManager.INT_TYPE_HOME_UNBIND; // 未绑定手机
						} else {
							msg.what = MessageWhatManager.UNKNOWN_ERROR;
						}
						msg.obj = resultInfo;
					} else {
						// A null result from getGiftNumber is treated as not logged in and carries
						// no object.
						msg.what = MessageWhatManager.INT_TYPE_HOME_WITHOUT_LOGIN; // 未登录
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a network failure, is reported as a plain gift
					// error with no result object attached.
					msg.what = MessageWhatManager.INT_TYPE_HOME_GET_GIFT_ERROR;
				}
				msg.sendToTarget();
			}
		}).start();

	}

	/**
	 * 获取礼包码成功
	 * 
	 * @param netResultInfo
	 *            获取礼包码返回的结果集
	 */
	public void getGiftSucess(NetResultInfo netResultInfo) {
		// 禁用进度条对话框
		dialog.dismiss();
		GiftPackageInfo giftInfo = new GiftPackageInfo();
		try {
			// If parsing the JSON fails, a toast appears and no dialog is shown; the progress
			// dialog is already gone either way.
			GetGiftInfo giftCode = JsonParser.parseGetGiftCode(netResultInfo);
			giftInfo.setName(giftCode.getName());
			giftInfo.setIconUrl(giftCode.getIconUrl());
			giftInfo.setGiftNum(giftCode.getCode());
			giftInfo.setMoreMsg(giftCode.getMsg());
			// Passing null as the extra text tells showGetGiftDialog to build the success layout
			// with the code and a copy button.
			Dialog dialog = showGetGiftDialog(mainFragActivity, "领取成功", giftInfo, null, false);
			dialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.toast(mainFragActivity, "未知错误");
		}
	}

	/**
	 * 获取失败，则弹出错误信息
	 * 
	 * @param netResultInfo
	 *            网络请求返回的结果集
	 */
	public void getGiftFailed(NetResultInfo netResultInfo) {
		// 禁用进度条对话框
		dialog.dismiss();
		GiftPackageInfo giftInfo = new GiftPackageInfo();
		giftInfo.setName("xxxx");
		String infoString = "服务器错误";
		// The server message is used when present; a null result or empty message shows the
		// default server-error text.
		if (netResultInfo != null && !TextUtils.isEmpty(netResultInfo.getMsg())) {
			infoString = netResultInfo.getMsg();
		}
		Dialog dialog = showGetGiftDialog(mainFragActivity, "领取失败", giftInfo, infoString, false);
		dialog.show();
	}

	/**
	 * 未绑定手机，则提示后跳转到绑定手机界面
	 * 
	 * @param netResultInfo
	 *            网络请求传过来的结果集
	 */
	public void handleUnbindPhone(NetResultInfo netResultInfo) {
		// 禁用进度条对话框
		dialog.dismiss();
		GiftPackageInfo giftInfo = new GiftPackageInfo();
		giftInfo.setName("xxxx");
		String infoString = "服务器错误";
		if (netResultInfo != null && !TextUtils.isEmpty(netResultInfo.getMsg())) {
			infoString = netResultInfo.getMsg();
		}
		// Same as getGiftFailed except needBind is true, so tapping confirm also opens the
		// bind-phone screen.
		Dialog dialog = showGetGiftDialog(mainFragActivity, "领取失败", giftInfo, infoString, true);
		dialog.show();
	}

	/**
	 * 未登录，跳转到注册界面
	 */
	public void withoutLogin() {
		// 禁用进度条对话框
		dialog.dismiss();
		// Without a login the registration screen opens rather than the login screen.
		Intent intent = new Intent(mainFragActivity, UserRegisterActivity.class);
		mainFragActivity.startActivity(intent);
	}

	/**
	 * 自定义获取礼包对话框
	 * 
	 * @param context
	 *            上下文
	 * @param titleString
	 *            对话框标题
	 * @param giftInfo
	 *            礼包信息
	 * @param additonString
	 *            备注；为空时显示礼包码
	 * @param needBind
	 *            true,绑定手机否则false
	 * @return Dialog
	 */
	private Dialog showGetGiftDialog(final Context context, String titleString, final GiftPackageInfo giftInfo, String additonString, final boolean needBind) {
		// Built fresh on each call; the caller must show it, and the returned dialog is the one
		// the button listeners dismiss.
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_get_giftcode, null);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog is 90% of the screen width in pixels, so a 1080 px wide screen gives 972.
		lp.width = (int) (Utils.getWidthPixels(context) * 0.9);
		dialog.getWindow().setAttributes(lp);
		TextView title = (TextView) view.findViewById(R.id.tvTitle_dlg_normal); // 标题
		TextView content = (TextView) view.findViewById(R.id.tvContent_dlg_normal); // 礼包信息
		TextView addition = (TextView) view.findViewById(R.id.tvAddition_dlg_normal); // 礼包码或备注
		TextView moreMsg = (TextView) view.findViewById(R.id.more_msg);// 其他提示信息
		Button action = (Button) view.findViewById(R.id.btnAction_dlg_normal); // 操作按钮
		title.setText(titleString);
		// A null or empty extra text picks the success layout; any other text hides the gift name
		// and extra message and shows only that text with a confirm button.
		if (additonString == null || "".equals(additonString)) {
			content.setText(giftInfo.getName());
			moreMsg.setText(giftInfo.getMoreMsg());
			addition.setText("激活码:" + giftInfo.getGiftNum());
			action.setText("复制");
			action.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 复制激活码
					ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					// The code is trimmed before copying, so stray spaces from the server are not
					// pasted.
					cmb.setText(giftInfo.getGiftNum().trim());
					Utils.toast(context, "复制成功");
					dialog.dismiss();
				}
			});

		} else {
			content.setVisibility(View.GONE);
			moreMsg.setVisibility(View.GONE);
			addition.setText(additonString);
			action.setText("确定");
			action.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog closes first; the bind-phone screen opens only for the not-bound
					// case.
					if (needBind) {
						Utils.toast(context, getString(R.string.redirect_bindphone));
						startActivity(SdkActivity.createBindPhoneIntent(context));
					}
				}
			});
		}
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking starts on resume and ends on pause under the same TAG, so the
		// two calls stay paired.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
