/*
 * Robolectric tests for the My games list under the Mine tab. Each test registers fake packages,
 * with launcher entries, in the shadow package manager, starts MainActivity, switches to Mine and
 * waits until the list shows the expected number of rows. Helpers find a row by its shown app
 * name, tap it open and read its menu grid's labels, so every check goes by visible text rather
 * than by position. The tests cover which packages count as installed games, which menu items
 * appear and what each starts, and how opens are counted locally and on the server. They also
 * cover the once-a-day refresh of the stored game list, and every expected game id comes from the
 * game server's data.
 */
package com.veltafen.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.TestSupport;
import com.veltafen.app.activity.CustomerServiceActivity;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.OfficialWebPageActivity;
import com.veltafen.app.activity.SearchActivity;
import com.veltafen.app.activity.StrategyAndNewsActivity;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.dao.GameDao;
import com.veltafen.app.download.DownloadDialog;
import com.veltafen.app.net.NetGetResult;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.SharedPreferenceUtils;
import com.veltafen.app.utils.UpdateManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so that every listed game's row is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyGameFragmentTest {

	/**
	 * The Robolectric application, whose package manager the install helper fills through its
	 * shadow.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		// as on a fresh install
		SharedPreferenceUtils sp = SharedPreferenceUtils.getInstance(app);
		// Each test starts as a logged-out guest with user id "0", and the user's games not yet
		// reported; the logged-in test waits for that last flag to turn true.
		sp.setFirstTimeGetGameData(true);
		sp.setUserId("0");
		sp.setIsLoginSuccess(false);
		sp.setHasCountUserGame(false);
	}

	/**
	 * Adds the package with the given version name, version code and system flag, plus a launcher
	 * ResolveInfo for an ACTION_MAIN and CATEGORY_LAUNCHER intent limited to that package, so the
	 * app can both list it and launch it; the label is set as a non-localized label and shown
	 * exactly as given.
	 */
	private void install(String pkg, String label, String version, int code, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.versionCode = code;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// A package flagged FLAG_SYSTEM is left out of My games even when the server lists it, as
		// the third test checks.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".MainActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	/** Starts the app afresh on the Mine tab and waits until My games lists the given number of games. */
	private ActivityController<MainActivity> openMyGames(final int games) {
		// Both the fragment reference and the game list are static, so they are reset here;
		// otherwise rows from an earlier test or activity would carry into this one.
		MainActivity.personalFrag = new PersonalFragment();
		MyGameFragment.myGamesList.clear();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		activity.findViewById(R.id.tv_mine).performClick();
		// The count must match exactly, and the tall-screen qualifier makes sure every game's row
		// is laid out, so the child count equals the number of listed games.
		TestSupport.waitFor(() -> {
			ListView list = (ListView) activity.findViewById(R.id.lv_mygame_content);
			return list != null && list.getChildCount() == games;
		});
		return controller;
	}

	/**
	 * Taps the row's header and then waits until its hidden panel is shown and the menu grid holds
	 * items, because the menu is filled after the tap rather than during it.
	 */
	private static void expand(final MainActivity activity, final String name) {
		row(activity, name).findViewById(R.id.rl_item).performClick();
		TestSupport.waitFor(() -> row(activity, name).findViewById(R.id.show).getVisibility() == View.VISIBLE
				&& ((GridView) row(activity, name).findViewById(R.id.gridview)).getChildCount() > 0);
	}

	private static View menuItem(View row, String label) {
		GridView grid = (GridView) row.findViewById(R.id.gridview);
		// The label's index in the grid's label list picks the grid child; a label that is not in
		// the menu gives index -1, so getChildAt returns null and the call fails with a
		// NullPointerException.
		return grid.getChildAt(menu(row).indexOf(label)).findViewById(R.id.tv_mygame_menu_item);
	}

	private int serverUserCount(String id) throws Exception {
		// The server returns the count as a string; a non-numeric value makes parseInt throw,
		// which fails the test.
		return Integer.parseInt(new NetServer().getGameContent(id).getUserCount());
	}

	/**
	 * Searches only the laid-out children, matching the app name exactly; the AssertionError names
	 * the missing game so a failure reads clearly.
	 */
	private static View row(MainActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.lv_mygame_content);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tv_item_appname)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/**
	 * Labels come back in grid order, which is the order the menu assertions compare against.
	 */
	private static List<String> menu(View row) {
		GridView grid = (GridView) row.findViewById(R.id.gridview);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_mygame_menu_item)).getText().toString());
		}
		return labels;
	}

	@Test
	public void myGamesListsTheInstalledGamesWithTheirMenus() {
		// Version 1.1.8 (code 18) differs from the server's version of this game, so its menu
		// offers an update; version 1.2.2 of the second game matches the server's, so its menu
		// offers none.
		install("com.example.games.xiantu", "仙途问道", "1.1.8", 18, false);
		install("com.example.games.xinghe", "星河战纪", "1.2.2", 22, false);
		final MainActivity activity = openMyGames(2).get();

		View xinghe = row(activity, "星河战纪");
		// A collapsed row shows the name, the start action and a hint to open it, has a loaded
		// icon, and keeps its menu panel hidden until tapped.
		assertTrue(TestSupport.visibleTexts(xinghe).containsAll(Arrays.asList("星河战纪", "启动", "点击打开")));
		assertTrue(((ImageView) xinghe.findViewById(R.id.iv_item_ico)).getDrawable() != null);
		assertEquals(View.GONE, xinghe.findViewById(R.id.show).getVisibility());

		// a tap opens the game's menu; the helper is offered for 仙途问道, the update for its older version
		expand(activity, "仙途问道");
		assertEquals(Arrays.asList("官网", "小精灵", "礼包", "攻略", "新闻", "更新"), menu(row(activity, "仙途问道")));
		// Each entry holds a menu label, the activity class it must start, the name of the extra
		// to check and that extra's expected value.
		String[][] opens = { { "官网", OfficialWebPageActivity.class.getName(), "siteUrl", "http://m.gamesite.example/game/57/" },
				{ "小精灵", CustomerServiceActivity.class.getName(), "gameId", "57" },
				{ "礼包", SearchActivity.class.getName(), "searchText", "仙途问道" },
				{ "攻略", StrategyAndNewsActivity.class.getName(), "gameid", "57" },
				{ "新闻", StrategyAndNewsActivity.class.getName(), "gameName", "仙途问道" } };
		for (String[] open : opens) {
			menuItem(row(activity, "仙途问道"), open[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the intent from its own tap.
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(open[1], next.getComponent().getClassName());
			assertEquals(open[3], next.getStringExtra(open[2]));
			if (open[0].equals("礼包")) {
				assertEquals(SearchActivity.SEARCH_FROM_GIFT, next.getIntExtra("searchType", -1));
			} else if (open[0].equals("攻略") || open[0].equals("新闻")) {
				// 攻略 must send raiderOrNews 2 and 新闻 must send 1; the default of 0 fails either
				// check.
				assertEquals(open[0].equals("攻略") ? 2 : 1, next.getIntExtra("raiderOrNews", 0));
			}
		}
		// the update asks to download the game's file
		menuItem(row(activity, "仙途问道"), "更新").performClick();
		// The download dialog may appear only after other work, so the test waits for it instead
		// of checking at once.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
		assertEquals("文件名：xiantu.apk", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tv_download_file_name)).getText().toString());
		// Opening a second game's menu collapses the first, so only one row is expanded at a time;
		// this game's menu has no helper item and no update.
		expand(activity, "星河战纪");
		assertEquals(View.GONE, row(activity, "仙途问道").findViewById(R.id.show).getVisibility());
		assertEquals(Arrays.asList("官网", "礼包", "攻略", "新闻"), menu(row(activity, "星河战纪")));

		// 'open' launches the game; the tap and the open are counted for it
		row(activity, "星河战纪").findViewById(R.id.tv_item_action_to).performClick();
		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.games.xinghe", launch.getComponent().getPackageName());
		// Only row taps and game opens are counted, not menu-item taps: 星河战纪 was expanded once and
		// opened once, giving "2", while 仙途问道 was expanded once and its menu items were tapped,
		// giving "1".
		assertEquals("2", new GameDao(app).queryGameInfo("com.example.games.xinghe").getClickNum());
		assertEquals("1", new GameDao(app).queryGameInfo("com.example.games.xiantu").getClickNum());
	}

	@Test
	public void aLoggedInUsersGamesGoToTheServerAndOpeningOneCountsThere() throws Exception {
		// A nanoTime-based account name gives each run a new server user with no recorded games.
		UserInfo user = new UserInfo();
		user.setAccount("mygames" + System.nanoTime());
		user.setPassword("abc123456");
		user.setNickName("我的游戏");
		String mid = new NetServer().registerUser(app, user).getMid();
		SharedPreferenceUtils sp = SharedPreferenceUtils.getInstance(app);
		sp.setUserId(mid);
		sp.setIsLoginSuccess(true);
		install("com.example.games.xiantu", "仙途问道", "1.1.9", 19, false);
		install("com.example.games.sanguo", "三国风云录", "1.1.0", 10, false);
		// Read before the app starts, so that opening the game later can be checked as exactly one
		// more user.
		int users = serverUserCount("57");

		MainActivity activity = openMyGames(2).get();
		// The app sets this flag once it has reported the installed games to the server, so the
		// server query below runs only after that report.
		TestSupport.waitFor(() -> sp.getHasCountUserGame());
		List<NameValuePair> ask = new ArrayList<NameValuePair>();
		ask.add(new BasicNameValuePair("mid", mid));
		// An empty netIdList asks the server for every game it recorded for this mid; the two
		// installed games must come back as ids 57 and 52.
		ask.add(new BasicNameValuePair("netIdList", ""));
		JSONArray recorded = new JSONArray(new NetGetResult().build4Result(
				"http://api.gamecenter.example/v1/netgame/installgame", ask).getResult());
		assertEquals(2, recorded.length());
		assertTrue(recorded.toString().contains("\"57\"") && recorded.toString().contains("\"52\""));

		row(activity, "仙途问道").findViewById(R.id.tv_item_action_to).performClick();
		// Opening the game must raise its server user count by exactly one over the count read
		// before.
		TestSupport.waitFor(() -> serverUserCount("57") == users + 1);
	}

	@Test
	public void installedMeansANonSystemPackageOnTheServersListAndUpdateMeansAnotherVersion() {
		// Of these five packages only three are listed: the system app and the package the server
		// does not list are dropped.
		install("com.example.games.xiantu", "仙途问道", "1.1.9", 19, false); // as on the server
		install("com.example.games.xinghe", "星河战纪", "1.2.1", 21, false); // older
		install("com.example.games.sanguo", "三国风云录", "1.1.0", 9, false); // same name, older build
		install("com.example.games.longcheng", "龙城霸业", "1.1.6", 16, true); // a system app
		install("com.example.notagame", "计算器", "1.0", 1, false); // not on the server's list
		MainActivity activity = openMyGames(3).get();

		for (String name : new String[] { "仙途问道", "星河战纪", "三国风云录" }) {
			expand(activity, name);
			// Only the game whose version matches the server's gets no update; 三国风云录 shares the
			// server's version name with an older build and is still offered one, so a differing
			// build alone is enough.
			assertEquals(!name.equals("仙途问道"), menu(row(activity, name)).contains("更新"));
		}
	}

	@Test
	public void theGameListIsFetchedOnceADay() {
		install("com.example.games.xiantu", "仙途问道", "1.1.9", 19, false);
		ActivityController<MainActivity> first = openMyGames(1);
		expand(first.get(), "仙途问道");
		assertFalse(menu(row(first.get(), "仙途问道")).contains("更新"));
		// The first activity is fully torn down before the next one is built, so only one
		// MainActivity uses the shared state at a time.
		first.pause().stop().destroy();

		// the same day the stored list is used, even if it says the server has a newer version
		new GameDao(app).updataGameInfo("com.example.games.xiantu", "57", "仙途问道", "", "", "0",
				"http://api.gamecenter.example/files/apk/xiantu.apk", "1.2.0", "20", "xiantu.apk", "");
		ActivityController<MainActivity> second = openMyGames(1);
		expand(second.get(), "仙途问道");
		assertTrue(menu(row(second.get(), "仙途问道")).contains("更新"));
		second.pause().stop().destroy();

		// a day later the list is fetched again and the stored one updated
		new UpdateManager(app).updateVeltafenInfoSuccess(app, System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		MainActivity third = openMyGames(1).get();
		expand(third, "仙途问道");
		assertFalse(menu(row(third, "仙途问道")).contains("更新"));
	}
}
