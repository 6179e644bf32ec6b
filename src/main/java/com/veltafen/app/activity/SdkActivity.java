/*
 * Hosts a WebView with JavaScript enabled that opens the user page of a payment SDK portal,
 * passing the stored user id and auth token as query parameters. createBindPhoneIntent sets the
 * bind-phone action, and initViews adds a redirect parameter only when that action is present. A
 * progress bar follows page loads, the back key walks the page history, and leaving the screen
 * removes every stored WebView cookie.
 */
package com.veltafen.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.veltafen.R;
import com.veltafen.app.utils.SharedPreferenceUtils;

/**
 * @Description:SDK页面<br>
 */

public class SdkActivity extends Activity {
	/** 绑定手机ACTION */
	public static final String ACTION_BINDPHONE = "bindphone";

	private ProgressBar pb_loading;
	private WebView wv_sdk;

	/** 点击事件监听 */
	private final View.OnClickListener view_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/** 返回 */
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 绑定手机Intent
	 * 
	 * @param context
	 * @return
	 */
	public static Intent createBindPhoneIntent(Context context) {
		Intent intent = new Intent(context, SdkActivity.class);
		// The action is the only thing initViews checks to choose the bind-phone redirect.
		intent.setAction(ACTION_BINDPHONE);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdk);
		initViews();
		setListener();
	}

	/**
	 * 退出时清除Cookie
	 */
	@Override
	protected void onDestroy() {
		// CookieSyncManager must be created before getInstance() may be called. removeAllCookie
		// clears every cookie held by the app's WebViews, not only this portal's, and sync() then
		// writes that state to storage.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The code is read from the event rather than the keyCode argument; both name the same
		// key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && wv_sdk.canGoBack()) {
			wv_sdk.goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 初始化页面控件信息
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		wv_sdk = (WebView) findViewById(R.id.wv_sdk);
		wv_sdk.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings ws = wv_sdk.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);
		ws.setSupportZoom(true);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);

		// The bar is shown when a page starts and hidden when it finishes, while onProgressChanged
		// below sets its value from 0 to 100.
		wv_sdk.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb_loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pb_loading.setVisibility(View.GONE);
			}
		});

		wv_sdk.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_loading.setProgress(newProgress);
			}
		});

		// Id and token are appended without URL encoding; a null value is concatenated as the text
		// "null".
		String mid = SharedPreferenceUtils.getInstance(this).getUserId();
		String authtoken = SharedPreferenceUtils.getInstance(this)
				.getAuthToken();
		String url = "http://pay.sdk-portal.example/paysdk/user?mid=" + mid
				+ "&authtoken=" + authtoken;

		String action = getIntent().getAction();
		if (ACTION_BINDPHONE.equals(action)) {
			// Only the bind-phone action adds redirectUrl; every other launch opens the plain user
			// page.
			url += "&redirectUrl=http://pay.sdk-portal.example/paysdk/user/bindphone";
		}
		wv_sdk.loadUrl(url);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		findViewById(R.id.iv_back).setOnClickListener(view_onClick);
	}

}
