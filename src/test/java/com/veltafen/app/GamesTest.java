package com.veltafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.veltafen.app.activity.GameContentActivity;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.OfficialWebPageActivity;
import com.veltafen.app.activity.SearchActivity;
import com.veltafen.app.activity.UserLoginActivity;
import com.veltafen.app.activity.UserRegisterActivity;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.download.DownloadDialog;
import com.veltafen.app.fragment.HeatGameFragment;
import com.veltafen.app.utils.SharedPreferenceUtils;
import com.veltafen.app.view.AnimationViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Games: the hot-games tab, game search, a game's details and its official site, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	@Before
	public void setUp() {
		TestSupport.freshStart();
	}

	// ---- the hot-games tab ----

	private MainActivity main;
	private HeatGameFragment heat;
	private PullToRefreshListView heatList;

	/** builds the main screen, selects tab 1 and waits for the first page of the ranking */
	private void openHotGames() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_giftpackage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.viewPager.getCurrentItem());
		heat = (HeatGameFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.fl_content + ":1");
		heatList = (PullToRefreshListView) heat.getView().findViewById(R.id.game_listview);
		TestSupport.waitFor(() -> heat.gameInfoList.size() == 20);
	}

	/** drags the list to its end (up) or its start (down) */
	private static void scroll(PullToRefreshListView ptr, boolean up) {
		ListView list = ptr.getRefreshableView();
		for (int i = 0; i < 20; i++) {
			if (up ? list.getLastVisiblePosition() >= list.getCount() - 1 : list.getFirstVisiblePosition() == 0)
				return;
			TestSupport.drag(ptr, up ? -250 : 250);
		}
		throw new AssertionError("the list never reached its edge");
	}

	/** pulls past the end (up: load more) or the start (down: reload) of the list */
	private static void pull(PullToRefreshListView ptr, boolean up) {
		scroll(ptr, up);
		TestSupport.drag(ptr, up ? -250 : 250);
	}

	private static List<String> row(ListView list, int position) {
		return TestSupport.visibleTexts(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	@Test
	public void hotGamesPageByPullingAndARowOpensItsGame() {
		openHotGames();
		ListView list = heatList.getRefreshableView();
		GameInfo first = heat.gameInfoList.get(0);
		assertEquals(list.getHeaderViewsCount() + 20 + 1, list.getCount());
		assertEquals(Arrays.asList("下载", first.getName(), first.getType(), "热度:" + first.getUserCount()),
				row(list, list.getHeaderViewsCount()));

		pull(heatList, true); // the next page: the last 5 games
		TestSupport.waitFor(() -> heat.gameInfoList.size() == 25);
		pull(heatList, true); // an empty page
		TestSupport.waitFor(() -> "抱歉,没有更多数据!!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(25, heat.gameInfoList.size());
		pull(heatList, false); // page 1 again
		TestSupport.waitFor(() -> heat.gameInfoList.size() == 20);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // settles at the top
		list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(GameContentActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(heat.gameInfoList.get(0).getId(), details.getStringExtra("netid"));
	}

	@Test
	public void toTopIconNeedsMoreThanFortyGamesAndTakesTheListBack() {
		openHotGames();
		View toTop = heat.getView().findViewById(R.id.to_top);
		ListView list = heatList.getRefreshableView();
		pull(heatList, true);
		TestSupport.waitFor(() -> heat.gameInfoList.size() == 25);
		assertEquals(View.GONE, toTop.getVisibility()); // the server's 25 games are too few

		// a ranking longer than 40: past its 35th row the icon shows once the list settles
		for (int i = 0; i < 20; i++)
			heat.gameInfoList.add(heat.gameInfoList.get(i));
		heat.flashDataSucess(true);
		scroll(heatList, true);
		assertTrue(list.getFirstVisiblePosition() > 35);
		assertEquals(View.VISIBLE, toTop.getVisibility());
		toTop.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() <= list.getHeaderViewsCount()); // the first game's row
	}

	@Test
	public void searchFromTheHotGamesBoxBySpokenWordsListsTheMatches() {
		openHotGames();
		EditText box = (EditText) heat.getView().findViewById(R.id.gamesEdit);
		heat.getView().findViewById(R.id.gamesok).performClick(); // an empty box asks for a word
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		heat.getView().findViewById(R.id.games_voice).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		assertTrue(voice instanceof RecognizerDialog && voice.isShowing());
		ViewGroup words = (ViewGroup) voice.findViewById(android.R.id.content);
		EditText said = findFirst(words, EditText.class);
		said.setText("三国");
		findFirst(words, Button.class).performClick();
		assertFalse(voice.isShowing());
		assertEquals("三国", box.getText().toString());

		heat.getView().findViewById(R.id.gamesok).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(SearchActivity.SEARCH_FROM_GAME, search.getIntExtra(SearchActivity.SEARCH_TYPE, -1));
		assertEquals("", box.getText().toString());

		SearchActivity result = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		TestSupport.waitFor(() -> result.gameInfoList.size() == 1);
		assertEquals("游戏查询结果", ((TextView) result.findViewById(R.id.search_gamename)).getText().toString());
		ListView list = ((PullToRefreshListView) result.findViewById(R.id.search_listview)).getRefreshableView();
		assertEquals("三国风云录", row(list, list.getHeaderViewsCount()).get(1));
	}

	private static <T extends View> T findFirst(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = findFirst(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	// ---- game search rules ----

	private SearchActivity search(int type, String keyword) {
		Intent intent = new Intent().putExtra(SearchActivity.SEARCH_TYPE, type)
				.putExtra(SearchActivity.INTENT_SEARCHTEXT, keyword).putExtra(SearchActivity.SEARCH_GAME_TYPE, 0);
		intent.setClassName("com.app.veltafen", SearchActivity.class.getName());
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	@Test
	public void gameSearchPagesOnUntilNoMoreAndANoMatchClosesTheSearch() {
		SearchActivity found = search(SearchActivity.SEARCH_FROM_GAME, "角色扮演");
		TestSupport.waitFor(() -> found.gameInfoList.size() == 5);
		pull((PullToRefreshListView) found.findViewById(R.id.search_listview), true); // page 2 is empty
		TestSupport.waitFor(() -> "没有数据!!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, found.gameInfoList.size());
		assertFalse(found.isFinishing());

		ShadowToast.reset();
		SearchActivity none = search(SearchActivity.SEARCH_FROM_GAME, "没有这个游戏");
		TestSupport.waitFor(() -> none.isFinishing());
		assertEquals("没有数据!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchTypeZeroSearchesGiftsNotGames() {
		SearchActivity gifts = search(SearchActivity.SEARCH_FROM_GIFT, "三国");
		TestSupport.waitFor(() -> !gifts.giftInfoList.isEmpty());
		assertEquals("礼包查询结果", ((TextView) gifts.findViewById(R.id.search_gamename)).getText().toString());
		assertTrue(gifts.gameInfoList.isEmpty());
	}

	// ---- a game's details ----

	private GameContentActivity details(String netid) {
		Intent intent = new Intent().putExtra(GameContentActivity.INTETN_KEY_EETID, netid);
		intent.setClassName("com.app.veltafen", GameContentActivity.class.getName());
		GameContentActivity activity = Robolectric.buildActivity(GameContentActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> activity.findViewById(R.id.all_content).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void gameDetailsShowTheGameItsScreenshotsAndOfferTheDownload() {
		GameContentActivity activity = details("50");
		assertEquals(Arrays.asList("游戏详情", "星河战纪", "类型:  角色扮演", "公测", "官网", "下载",
				"浩瀚星海中驾驶战舰与外星文明对抗，组建舰队，争夺星域霸权。"),
				TestSupport.visibleTexts(activity.findViewById(android.R.id.content)));
		AnimationViewPager shots = (AnimationViewPager) activity.findViewById(R.id.content_viewpager);
		assertEquals(3, shots.getAdapter().getCount());
		ImageView icon = (ImageView) activity.findViewById(R.id.content_icon);
		TestSupport.waitFor(() -> "RoundedDrawable".equals(icon.getDrawable().getClass().getSimpleName()));

		activity.findViewById(R.id.content_download).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
		Dialog download = ShadowDialog.getLatestDialog();
		assertEquals("文件名：xinghe.apk", ((TextView) download.findViewById(R.id.tv_download_file_name)).getText().toString());
		assertEquals("大小：" + Formatter.formatFileSize(activity, 204800),
				((TextView) download.findViewById(R.id.tv_download_file_size)).getText().toString());
	}

	@Test
	public void aGameWithoutScreenshotsShowsNone() {
		GameContentActivity activity = details("58");
		assertEquals("萌宠大作战", ((TextView) activity.findViewById(R.id.content_gamename)).getText().toString());
		assertEquals(0, ((AnimationViewPager) activity.findViewById(R.id.content_viewpager)).getAdapter().getCount());
	}

	// ---- the official site ----

	@Test
	public void officialSiteFromTheDetailsLoadsTheSiteAndRoutesItsLinks() {
		GameContentActivity game = details("50");
		game.findViewById(R.id.content_officalweb).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(OfficialWebPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra(OfficialWebPageActivity.INTENT_KEY_TYPE, -1));

		OfficialWebPageActivity site = Robolectric.buildActivity(OfficialWebPageActivity.class, intent).setup().get();
		assertEquals("星河战纪官网", ((TextView) site.findViewById(R.id.ui_title)).getText().toString());
		WebView web = (WebView) site.findViewById(R.id.webview);
		ShadowWebView shadowWeb = shadowOf(web);
		assertEquals("http://m.gamesite.example/game/50/", shadowWeb.getLastLoadedUrl());
		WebViewClient client = shadowWeb.getWebViewClient();

		// a link in the page opens in the page (the stand-in WebView keeps no history by itself),
		// and the previous-page button takes it back
		shadowWeb.pushEntryToHistory("http://m.gamesite.example/game/50/");
		shadowWeb.performSuccessfulPageLoadClientCallbacks();
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.gamesite.example/game/50/news/")); // loaded once, by the page
		assertEquals("http://m.gamesite.example/game/50/news/", shadowWeb.getLastLoadedUrl());
		shadowWeb.pushEntryToHistory("http://m.gamesite.example/game/50/news/");
		shadowOf(Looper.getMainLooper()).idle();
		View goBack = site.findViewById(R.id.web_goback);
		assertEquals(View.VISIBLE, goBack.getVisibility());
		goBack.performClick();
		assertEquals(1, shadowWeb.getGoBackInvocations());

		// '/my' while logged out: login
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.gamesite.example/my"));
		assertEquals("尚未登录..", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());
		// logged in: the user's own page
		SharedPreferenceUtils.getInstance(site).setUserId("10001");
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.gamesite.example/my")); // the WebView does not load '/my' over it
		assertEquals("http://m.gamecenter.example/my/?userid=10001", shadowWeb.getLastLoadedUrl());

		// a gift-code link grabs that gift: not logged in with the server, so it asks for an account
		SharedPreferenceUtils.getInstance(site).setUserId("0");
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.gamesite.example/getcode.aspx?id=101"));
		TestSupport.waitFor(() -> shadowOf(site).peekNextStartedActivity() != null);
		assertEquals(UserRegisterActivity.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());

		site.findViewById(R.id.ui_back).performClick();
		assertTrue(site.isFinishing());
	}
}
