/*
 * Robolectric tests that start MainActivity and drive its home-tab WebView: the page it loads, the
 * links its WebViewClient intercepts, the offline pane and the download listener. setUp writes
 * logged-out values into the same SharedPreferenceUtils instance the activity reads, so every test
 * begins as a guest unless it logs in itself. startMain idles the main looper after setup, so work
 * posted during start-up has run before any assertion.
 */
package com.veltafen.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.TestSupport;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.UserLoginActivity;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.download.DownloadDialog;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * Robolectric's application, used to reach system services and to send the connectivity
	 * broadcast.
	 */
	private Application app;
	private SharedPreferenceUtils sp;

	@Before
	public void setUp() {
		// freshStart runs before the application and preferences are fetched, then the four login
		// fields are forced to a guest state: not logged in, user id "0", login time 0, not logged
		// out.
		TestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		sp = SharedPreferenceUtils.getInstance(app);
		sp.setIsLoginSuccess(false);
		sp.setUserId("0");
		sp.setLoginSuccessTime(0L);
		sp.setIsLogout(false);
	}

	/**
	 * setup() takes the activity through create, start and resume; the idle then runs anything
	 * those steps posted.
	 */
	private MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private WebView webView(MainActivity main) {
		return (WebView) main.findViewById(R.id.webview_home_fragment);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void guestGetsTheStartPageAndMyLinksGoToLogin() {
		MainActivity main = startMain();
		WebView web = webView(main);
		assertEquals("http://m.gamesite.example/", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, main.findViewById(R.id.rl_webview_error_home_fragment).getVisibility());

		// A true return means the client handled the link itself. For a guest the personal page is
		// not loaded: a toast is shown and UserLoginActivity is started, so the last loaded URL is
		// still the start page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.gamesite.example/my/"));
		assertEquals("尚未登录", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://m.gamesite.example/", shadowOf(web).getLastLoadedUrl());

		// from another page, the link to the bare home page brings it back
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.gamesite.example/game/50/"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.gamesite.example/"));
		assertEquals("http://m.gamesite.example/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void afterLoginTheHomeTabShowsTheIndexPageAndTheUsersOwnPage() throws Exception {
		MainActivity main = startMain();
		WebView web = webView(main);
		UserInfo user = new UserInfo();
		user.setType(1);
		user.setAccount("player01");
		user.setPassword("abc123456");
		assertTrue(new NetServer().loginUser(app, user).isSucess());
		// Leaving for the gift tab and coming back through tv_mygame makes the home tab load
		// again, and for a logged-in user that load is the index page rather than the bare start
		// page.
		main.findViewById(R.id.tv_giftpackage).performClick();
		main.findViewById(R.id.tv_mygame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://m.gamesite.example/index/", shadowOf(web).getLastLoadedUrl());

		// For a logged-in user the personal-page link is rewritten to the game-center host with
		// the user id as a query parameter, and no login activity is started.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.gamesite.example/my/");
		assertEquals("http://m.gamecenter.example/my/?userid=" + sp.getUserId(), shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(main).getNextStartedActivity());

		// the next start logs the user in again and goes straight to the index page
		MainActivity next = startMain();
		assertEquals("http://m.gamesite.example/index/", shadowOf(webView(next)).getLastLoadedUrl());
		// The test does not end until the second activity's tryLogin reads false, that is, until
		// the login that this start began has finished.
		TestSupport.waitFor(() -> !next.tryLogin);
	}

	@Test
	public void offlinePaneTurnsNetworksOnAndThePageComesBack() {
		NetworkInfo online = connectivity().getActiveNetworkInfo();
		// With no active network the activity starts offline: the error pane shows, the refresh
		// text stays hidden and nothing is loaded.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		MainActivity main = startMain();
		WebView web = webView(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_webview_error_home_fragment).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_refresh_home_fragment).getVisibility());
		assertNull(shadowOf(web).getLastLoadedUrl());

		// Each toggle both turns its radio on and swaps its icon for an animation; the wifi
		// animation must also be running.
		main.findViewById(R.id.tgb_wifi_home_fragment).performClick();
		main.findViewById(R.id.tgb_network_home_fragment).performClick();
		assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		ImageView wifiIcon = (ImageView) main.findViewById(R.id.img_wifi_home_fragment);
		assertTrue(((AnimationDrawable) wifiIcon.getDrawable()).isRunning());
		assertTrue(((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
		assertTrue(((ImageView) main.findViewById(R.id.img_network_home_fragment)).getDrawable() instanceof AnimationDrawable);

		// Restoring the network alone changes nothing visible. The CONNECTIVITY_ACTION broadcast,
		// delivered by the idle, hides the pane, shows the WebView, loads the start page and sets
		// the wifi icon back to wifi_off.
		shadowOf(connectivity()).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.rl_webview_error_home_fragment).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://m.gamesite.example/", shadowOf(web).getLastLoadedUrl());
		assertEquals(R.drawable.wifi_off, shadowOf(wifiIcon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fileLinkOffersTheDownload() {
		MainActivity main = startMain();
		// Arguments are URL, user agent, content disposition, MIME type and length; the dialog's
		// file name is the last path segment of the URL, here 57.apk.
		shadowOf(webView(main)).getDownloadListener().onDownloadStart("http://dl.gamecenter.example/games/57.apk",
				"ua", "", "application/vnd.android.package-archive", 2048);
		DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("文件名：57.apk", ((TextView) dialog.findViewById(R.id.tv_download_file_name)).getText().toString());
	}
}
