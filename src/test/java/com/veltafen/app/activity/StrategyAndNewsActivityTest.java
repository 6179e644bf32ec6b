/*
 * Tests the game article screen opened for a game and a kind: listing, paging by pulling up,
 * filtering by the server's categories, keyword search and opening an article. open builds the
 * screen and waits until its loading indicator is gone, and articles reads the laid-out rows of
 * the pull-to-refresh widget's inner ListView. categories opens the category popup, and pick taps
 * a name in it. Each filter, search or page arrives asynchronously, so later checks poll with
 * waitFor.
 */
package com.veltafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.veltafen.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltafen.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StrategyAndNewsActivityTest {

	@Before
	public void setUp() {
		TestSupport.freshStart();
	}

	/**
	 * raiderOrNews selects the kind: the title checks below show 2 gives the strategy title and 1
	 * the news title.
	 */
	private static StrategyAndNewsActivity open(String gameId, String gameName, int raiderOrNews) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrategyAndNewsActivity.class)
				.putExtra("gameid", gameId).putExtra("gameName", gameName).putExtra("raiderOrNews", raiderOrNews);
		final StrategyAndNewsActivity activity = Robolectric.buildActivity(StrategyAndNewsActivity.class, intent)
				.setup().get();
		// loading_progress turning GONE is the sign that the first load has finished.
		TestSupport.waitFor(() -> activity.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
		return activity;
	}

	private static ListView list(StrategyAndNewsActivity activity) {
		// The pull-to-refresh widget wraps the actual ListView; rows, children and header counts
		// all come from getRefreshableView.
		return ((PullToRefreshListView) activity.findViewById(R.id.gamenews_listview)).getRefreshableView();
	}

	/** Each shown article as "category|title|[date]". */
	private static List<String> articles(StrategyAndNewsActivity activity) {
		ListView list = list(activity);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Children without a title view are skipped, so only article rows are counted.
			if (row.findViewById(R.id.tv_raidernews_title) != null) {
				shown.add(((TextView) row.findViewById(R.id.tv_raidernews_type)).getText() + "|"
						+ ((TextView) row.findViewById(R.id.tv_raidernews_title)).getText() + "|"
						+ ((TextView) row.findViewById(R.id.tv_raidernews_time)).getText());
			}
		}
		return shown;
	}

	private static List<String> titles(StrategyAndNewsActivity activity) {
		List<String> titles = new ArrayList<String>();
		for (String article : articles(activity)) {
			// split takes a regex, so the bar is escaped; index 1 is the title between the first
			// two bars.
			titles.add(article.split("\\|")[1]);
		}
		return titles;
	}

	/** The user drags the list up past its end and lets go. */
	private static void pullUp(StrategyAndNewsActivity activity) {
		PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.gamenews_listview);
		long t = SystemClock.uptimeMillis();
		// Down at y 300, then 60 moves from 290 to -300 in 10 px steps with times from t+10 to
		// t+600, then up at -300 at t+700: a 600 px upward drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 290; y >= -300; y -= 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, -300, 0));
	}

	/** Opens the category popup and gives its list. */
	private static ListView categories(StrategyAndNewsActivity activity) {
		activity.findViewById(R.id.gamenews_type).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup is taken right after the click, then the idle lays out its list so that names
		// can read the children.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) popup.getContentView().findViewById(R.id.more_type);
	}

	private static List<String> names(ListView categories) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < categories.getChildCount(); i++) {
			names.add(((TextView) categories.getChildAt(i)).getText().toString());
		}
		return names;
	}

	private static void pick(ListView categories, String name) {
		int i = names(categories).indexOf(name);
		// The child at the name's index is clicked, with that index serving as both position and
		// id.
		categories.performItemClick(categories.getChildAt(i), i, i);
	}

	@Test
	public void theGamesStrategyIsListedFilteredByCategoryAndSearched() {
		final StrategyAndNewsActivity activity = open("57", "仙途问道", 2);
		assertEquals("仙途问道攻略", ((TextView) activity.findViewById(R.id.gamenews_gamename)).getText().toString());
		// Articles are listed newest first, each with its category, title and bracketed time.
		TestSupport.waitFor(() -> articles(activity).size() == 3);
		assertEquals(Arrays.asList("高手进阶|高手进阶：法宝炼化与洗练技巧|[2025-07-22 20:00:00]",
				"新手攻略|新手前三天快速升级路线|[2025-07-17 11:00:00]", "新手攻略|新手入门：门派选择指南|[2025-07-16 14:00:00]"),
				articles(activity));

		// pulling up asks for the next page; there is none, and the list stays
		final PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.gamenews_listview);
		pullUp(activity);
		// Right after the drag the list is refreshing; once refreshing ends with no further page,
		// it still shows the same three articles.
		assertTrue(view.isRefreshing());
		TestSupport.waitFor(() -> !view.isRefreshing());
		assertEquals(3, articles(activity).size());

		// the category popup lists the server's categories and filters the list
		ListView categories = categories(activity);
		assertEquals(Arrays.asList("全部", "新手攻略", "高手进阶"), names(categories));
		pick(categories, "新手攻略");
		// Picking a category closes the popup and shows the category's name on the type button.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		TextView type = (TextView) activity.findViewById(R.id.gamenews_type);
		assertEquals("新手攻略", type.getText().toString());
		TestSupport.waitFor(() -> titles(activity).size() == 2);
		assertEquals(Arrays.asList("新手前三天快速升级路线", "新手入门：门派选择指南"), titles(activity));

		// a keyword search within the game's articles of that category
		((EditText) activity.findViewById(R.id.gamenews_edit)).setText("升级");
		// The keyword and the chosen category combine: of the two articles in that category, only
		// the one containing the keyword is left.
		activity.findViewById(R.id.gamenews_ok).performClick();
		TestSupport.waitFor(() -> titles(activity).size() == 1);
		assertEquals(Arrays.asList("新手前三天快速升级路线"), titles(activity));

		// a row opens the article, with the game's name
		list(activity).getChildAt(list(activity).getHeaderViewsCount()).findViewById(R.id.rl_item).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RaiderNewsContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1005", next.getStringExtra("articleid"));
		assertEquals("仙途问道", next.getStringExtra("name"));
	}

	@Test
	public void categoriesAreTheServersForThatKindAndAllBringsEveryArticleBack() {
		final StrategyAndNewsActivity news = open("57", "仙途问道", 1);
		assertEquals("仙途问道新闻", ((TextView) news.findViewById(R.id.gamenews_gamename)).getText().toString());
		TestSupport.waitFor(() -> titles(news).size() == 3);
		pick(categories(news), "活动");
		TestSupport.waitFor(() -> titles(news).size() == 1);
		assertEquals(Arrays.asList("暑期活动：炼丹大赛火热进行中"), titles(news));
		// Reopening the popup lists the all entry first and then the kind's own categories;
		// picking the all entry brings back all three articles.
		ListView categories = categories(news);
		assertEquals(Arrays.asList("全部", "公告", "活动"), names(categories));
		pick(categories, "全部");
		TestSupport.waitFor(() -> titles(news).size() == 3);

		// a search with no match keeps the list and says so; an empty one asks for a keyword
		news.findViewById(R.id.gamenews_ok).performClick();
		// An empty keyword is rejected with a toast.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((EditText) news.findViewById(R.id.gamenews_edit)).setText("赛车");
		news.findViewById(R.id.gamenews_ok).performClick();
		TestSupport.waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		// A keyword with no match leaves the three shown articles in place.
		assertEquals(3, titles(news).size());

		// a game with no articles of the kind: an empty list and only 全部
		StrategyAndNewsActivity none = open("60", "绿茵经理", 2);
		// For game 60 with kind 2, the list stays visible but empty, and the popup offers only the
		// all entry.
		assertEquals(View.VISIBLE, none.findViewById(R.id.gamenews_listview).getVisibility());
		assertEquals(0, titles(none).size());
		assertEquals(Arrays.asList("全部"), names(categories(none)));
	}

	/** The user drags the list to its end and past it; it waits until the page has come. */
	private static void pullUpAtTheEnd(StrategyAndNewsActivity activity) {
		// After TestSupport.pull the wait for refreshing to end lets the caller read the list size
		// once the page has been handled.
		final PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.gamenews_listview);
		TestSupport.pull(view, true);
		TestSupport.waitFor(() -> !view.isRefreshing());
	}

	@Test
	public void anotherCategoryPagesOnFromItsFirstPage() {
		final StrategyAndNewsActivity news = open("60", "绿茵经理", 1);
		// Game 60's first news page holds 30 items; the first pull adds a 31st, and the second
		// adds nothing.
		TestSupport.waitFor(() -> news.raiderNewsList.size() == 30);
		pullUpAtTheEnd(news);
		assertEquals(31, news.raiderNewsList.size());
		pullUpAtTheEnd(news); // no third page
		assertEquals(31, news.raiderNewsList.size());

		pick(categories(news), "公告");
		// After the switch the list starts again at 30 and a pull adds one more, so paging begins
		// from the new category's first page rather than going on from the old page number.
		TestSupport.waitFor(() -> news.raiderNewsList.size() == 30);
		pullUpAtTheEnd(news);
		assertEquals(31, news.raiderNewsList.size());
	}
}
