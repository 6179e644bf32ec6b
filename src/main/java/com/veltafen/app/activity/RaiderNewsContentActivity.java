/*
 * Shows one guide or news article by reading its id and title from the launching Intent, fetching
 * the article on a worker thread through NetServer, and handing the result to the activity's
 * Handler, which renders the HTML in the WebView. loadDefaultData needs
 * setContentView(SlidingFinishView) and initViews to have run first, because it uses the title, id
 * and views they set. contentData and isLoadData are shared between the fetch and the WebView
 * callbacks: after the reader follows a link and comes back to the first history entry, the saved
 * HTML is loaded again. Any failure switches the container to an empty-data picture that refetches
 * when tapped.
 */
package com.veltafen.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.application.MyApplication;
import com.veltafen.app.bean.RaiderNewsContentInfo;
import com.veltafen.app.download.DownloadDialog;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.view.SlidingFinishView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * @Description:攻略,新闻详情页面<br>
 */
public class RaiderNewsContentActivity extends BaseFinishActivity {

	/** 跳转参数 */
	public static final String INTENT_KEY_ARTICLEID = "articleid";
	public static final String INTENT_KEY_NAME = "name";
	/** LOG标签 */
	private static final String TAG = RaiderNewsContentActivity.class
			.getSimpleName();
	/** 页面数据加载 */
	private static final int TYPE_LOAD_DATA = 0;
	/** 页面错误加载 */
	private static final int TYPE_LOAD_ERROR = 1;
	/** 返回按钮 */
	private ImageView back;
	/** 标题名称 */
	private TextView name;
	/** 网页 */
	private WebView webView;
	/** 加载进度 */
	private RelativeLayout layout_progress;
	/** 容器 */
	private RelativeLayout rl_content;
	/** 文章ID */
	private String articleid;
	/** 标题名称 */
	private String titleName;
	/** 网页的data数据 */
	private String contentData;
	/** WebView返回按钮 */
	private TextView web_back;

	/** 是否加载数据 */
	private boolean isLoadData = true;

	@Override
	public void setContentView(SlidingFinishView finishView) {
		setContentView(R.layout.ui_raidernews_content);
		MyApplication.getInstance().addActivity(this);
		// 友盟推送
		PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		// The launching Intent must carry extras, or getExtras() is null here; a missing key gives
		// a null id, which is then sent to the server as is.
		articleid = intent.getExtras().getString(INTENT_KEY_ARTICLEID);
		titleName = intent.getExtras().getString(INTENT_KEY_NAME);
	}

	@Override
	public void initViews() {
		back = (ImageView) findViewById(R.id.content_back);
		name = (TextView) findViewById(R.id.content_gamename);
		webView = (WebView) findViewById(R.id.content_webview);
		layout_progress = (RelativeLayout) findViewById(R.id.loading_progress);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		web_back = (TextView) findViewById(R.id.web_goback);
	}

	@Override
	public void loadDefaultData() {
		name.setText(titleName);
		// The title is shown at once, while the article body arrives later through the handler.
		loadData(TYPE_LOAD_DATA, articleid);
	}

	@Override
	public void initMyViewListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.anim_translate_to_right);
			}
		});

		// Setting a click listener also makes the container clickable, so until loadWebView turns
		// this off, a tap refetches the article; setErrorData turns it on again for retry.
		rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(TYPE_LOAD_DATA, articleid);
			}
		});

		web_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// web_back is visible only while the WebView has history, so this always has a
				// page to return to.
				webView.goBack();
			}
		});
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
		webView.destroy();
	}

	/**
	 * Handler监听
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		/**
		 * @Description:Handler监听
		 */
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the looper of the thread that builds the activity,
			// the main thread, so these cases may touch views even though loadData sends from a
			// worker.
			switch (msg.what) {
			/** 数据状态 */
			case TYPE_LOAD_DATA:
				RaiderNewsContentInfo info = (RaiderNewsContentInfo) msg.obj;
				// The HTML is kept so the progress callback can reload it after in-page
				// navigation.
				contentData = info.getContent();
				loadWebView(info.getContent());
				break;
			case TYPE_LOAD_ERROR:
				setErrorData();
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first walks the WebView's history; only on the first entry does the base class
		// handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 加载数据
	 * 
	 * @param type
	 * @param articleid
	 */
	private void loadData(final int type, final String articleid) {
		// The spinner and a white background replace the error picture before every fetch,
		// including retries.
		layout_progress.setVisibility(View.VISIBLE);
		rl_content.setBackgroundResource(android.R.color.white);
		// Network work runs off the main thread, and the outcome goes back as exactly one Message,
		// sent at the end of run whether the fetch worked or not.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetServer server = new NetServer();
				/** UI线程Handler消息处理 */
				Message msg = handler.obtainMessage();
				// On success what keeps the caller's type and obj holds the info; any of the three
				// caught exceptions sends TYPE_LOAD_ERROR with obj left null.
				try {
					RaiderNewsContentInfo info = new RaiderNewsContentInfo();
					info = server.getRaiderOrNewsContent(articleid);
					msg.obj = info;
					msg.what = type;
					isLoadData = true;
				} catch (ClientProtocolException e) {
					/** 服务错误 */
					msg.what = TYPE_LOAD_ERROR;
					e.printStackTrace();
				} catch (IOException e) {
					/** 网络错误 */
					msg.what = TYPE_LOAD_ERROR;
					e.printStackTrace();
				} catch (JSONException e) {
					/** 服务错误(解析错误) */
					msg.what = TYPE_LOAD_ERROR;
					e.printStackTrace();
				}

				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 加载网页
	 * 
	 * @param data
	 * 
	 */
	private void loadWebView(String data) {
		// An empty content string is treated as a failed load.
		if (!"".equals(data)) {
			webView.setVisibility(View.VISIBLE);
			rl_content.setClickable(false);
			layout_progress.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			WebSettings webSettings = webView.getSettings();
			webSettings.setDomStorageEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setLoadsImagesAutomatically(true);

			// With a null base URL the HTML is loaded as UTF-8 text/html with no page address
			// behind it, so relative links in it have nothing to resolve against.
			webView.loadDataWithBaseURL(null, data, "text/html",
					"utf-8", null);

			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// Any download link inside the article opens a DownloadDialog with the link, a
					// file name guessed from the URL and Content-Disposition (the APK MIME type is
					// the fallback), and the reported size.
					String fileName = URLUtil.guessFileName(url,
							contentDisposition, "application/vnd.android.package-archive");
					DownloadDialog downloadDialog = new DownloadDialog(RaiderNewsContentActivity.this, url, fileName,contentLength);
					downloadDialog.show();
				}
			});

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Following any link marks the article as replaced, so returning to the start
					// triggers a reload. Returning super's result keeps the default handling.
					isLoadData = false;
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					/** 判断 WebView显示界面是否可以返回 */
					if (webView.canGoBack()) {
						web_back.setVisibility(View.VISIBLE);
					} else {
						web_back.setVisibility(View.GONE);
						/** 回到首页后重新加载文章内容 */
						if (newProgress == 100) {
							if (contentData != null && contentData.length() > 0
									&& !isLoadData) {
								webView.loadDataWithBaseURL(null, contentData,
										"text/html", "utf-8", null);
								isLoadData = true;
							}
						}
					}
				}
			});
		} else {
			setErrorData();
		}
	}

	/** 加载错误数据的显示 */
	private void setErrorData() {
		// Spinner and WebView are hidden, the empty-data picture is shown, and the container
		// becomes tappable so a tap calls loadData again.
		layout_progress.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		rl_content.setBackgroundResource(R.drawable.ic_data_null);
		rl_content.setClickable(true);
	}
}
