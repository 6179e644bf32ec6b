/*
 * Robolectric tests for the push-message flow. A message passed to the push agent's message
 * handler is stored through PushDao and raises the red dots on the Mine tab through MainActivity's
 * static pointHandler and mine_point. It then appears in the list of personalFrag.myPushFrag,
 * which is reached by tapping tv_mine and then user_systempush. A message whose custom JSON has a
 * url opens OfficialWebPageActivity from a list row or from its notification; without a url it is
 * stored as "0" and its row opens nothing. The list shows 20 messages, and a pull up loads the
 * older ones.
 */
package com.veltafen.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.app.veltafen.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltafen.app.TestSupport;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.OfficialWebPageActivity;
import com.veltafen.app.bean.PushInfo;
import com.veltafen.app.dao.PushDao;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	private Application app;

	@Before
	public void setUp() {
		TestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The text is the title plus a fixed suffix, so tests can find both a row's title and its
	 * content. custom carries the JSON, or none, that decides the page URL.
	 */
	private static UMessage message(String title, String custom) {
		UMessage msg = new UMessage();
		msg.title = title;
		msg.text = title + "的内容";
		msg.custom = custom;
		return msg;
	}

	/** The push service hands a message to the app's handler. */
	private void receive(UMessage msg) {
		// Calls the handler as the push service would; it stores the message and signals the dots.
		PushAgent.getInstance(app).getMessageHandler().getNotification(app, msg);
	}

	private MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Opens the Mine tab and its messages page, as the user taps them. */
	private ListView openMessages(MainActivity main) {
		main.findViewById(R.id.tv_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.user_systempush).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView list = (PullToRefreshListView) MainActivity.personalFrag.myPushFrag.getView()
				.findViewById(R.id.listview);
		return list.getRefreshableView();
	}

	private static List<String> rows(ListView list) {
		// populateItems makes the shadow list create the child views for its adapter items;
		// visibleTexts reads from those children.
		shadowOf(list).populateItems();
		return TestSupport.visibleTexts(list);
	}

	private static int messageCount(ListView list) {
		// The adapter count includes the header and footer views, so they are taken off; for
		// example 22 entries with one header and one footer gives 20 messages.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A finger drags the list's end up by its height and lets go. */
	private static void pullUp(View view) {
		// All events share one timestamp. With a height of 800 the finger goes down at 790, moves
		// in 10-pixel steps from 780 to -10 (80 moves), and lifts at -10, so the whole drag covers
		// exactly the view's height.
		long time = SystemClock.uptimeMillis();
		int y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int end = y - view.getHeight(); y > end; y -= 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y - 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, y, 0));
	}

	@Test
	public void receivedMessageShowsTheRedDotAndOpensItsPageFromTheList() {
		MainActivity main = startMain();
		receive(message("新版本活动", "{\"url\":\"http://m.gamesite.example/news/57\"}"));
		receive(message("系统通知", ""));
		shadowOf(Looper.getMainLooper()).idle();
		// mine_point is a static view on MainActivity, so it can be checked before the Mine tab is
		// ever opened.
		assertEquals(View.VISIBLE, MainActivity.mine_point.getVisibility());

		ListView list = openMessages(main);
		assertEquals(View.GONE, MainActivity.mine_point.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.system_point).getVisibility());
		List<String> texts = rows(list);
		// The message received last is listed first.
		assertTrue(texts.indexOf("系统通知") < texts.indexOf("新版本活动"));
		assertTrue(texts.contains("新版本活动的内容"));

		// The first message row comes right after the header views; it belongs to the message
		// without a url, so tapping it starts no activity.
		int first = list.getHeaderViewsCount();
		list.getChildAt(first).performClick(); // no page to open
		assertNull(shadowOf(main).getNextStartedActivity());
		list.getChildAt(first + 1).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(OfficialWebPageActivity.class.getName(), page.getComponent().getClassName());
		// Building the activity from the started intent shows that the url carried by the intent
		// is the one its WebView loads.
		OfficialWebPageActivity web = Robolectric.buildActivity(OfficialWebPageActivity.class, page).setup().get();
		assertEquals("http://m.gamesite.example/news/57", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void redDotShowsForANewMessageUntilTheMessagesPageIsSeen() {
		MainActivity main = startMain();
		main.findViewById(R.id.tv_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View systemPoint = main.findViewById(R.id.system_point);
		// Message what 1 with true shows both dots; the same message with false hides mine_point.
		MainActivity.pointHandler.obtainMessage(1, true).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, MainActivity.mine_point.getVisibility());
		assertEquals(View.VISIBLE, systemPoint.getVisibility());
		MainActivity.pointHandler.obtainMessage(1, false).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, MainActivity.mine_point.getVisibility());

		// on the messages page, coming back to the Mine tab clears a new dot
		main.findViewById(R.id.user_systempush).performClick();
		main.findViewById(R.id.tv_mygame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// This true signal arrives while another tab is showing, so mine_point shows until the
		// Mine tab is opened again.
		MainActivity.pointHandler.obtainMessage(1, true).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, MainActivity.mine_point.getVisibility());
		main.findViewById(R.id.tv_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, MainActivity.mine_point.getVisibility());
		assertEquals(View.GONE, systemPoint.getVisibility());
	}

	/** The user taps the message's notification: the page opens from the application's context. */
	private String tapNotification(UMessage msg) {
		// The activity is started from the application context, so the intent is read from the
		// application's shadow, not the activity's. The returned value is the site URL extra.
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(OfficialWebPageActivity.class.getName(), page.getComponent().getClassName());
		return page.getStringExtra(OfficialWebPageActivity.INTENT_KEY_SITEURL);
	}

	@Test
	public void tappingTheNotificationOpensThePageAndRefreshesTheList() {
		MainActivity main = startMain();
		UMessage gift = message("礼包上线", "{\"url\":\"http://m.gamesite.example/gift/101\"}");
		receive(gift);
		// The page opens even though the messages page has never been opened.
		assertEquals("http://m.gamesite.example/gift/101", tapNotification(gift)); // messages page not opened yet

		ListView list = openMessages(main);
		assertTrue(rows(list).contains("礼包上线"));
		UMessage server = message("新区开服", "{\"url\":\"http://m.gamesite.example/server/2\"}");
		receive(server);
		shadowOf(Looper.getMainLooper()).idle();
		// A message received while the list is showing is stored but not listed; only tapping its
		// notification refreshes the list.
		assertFalse(rows(list).contains("新区开服"));
		assertEquals("http://m.gamesite.example/server/2", tapNotification(server));
		assertTrue(rows(list).contains("新区开服"));
	}

	@Test
	public void pullingUpShowsOlderMessages() {
		for (int i = 1; i <= 25; i++) {
			receive(message("消息" + i, ""));
		}
		MainActivity main = startMain();
		ListView list = openMessages(main);
		// All 25 messages were stored before start, but the first page holds only 20, newest
		// first, so message 25 comes first.
		assertEquals(20, messageCount(list));
		assertEquals("消息25", ((PushInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());

		// Selecting near the end puts the list at its last rows; the 100 ms idle lets the scroll
		// settle before the drag, which the pull-up needs to trigger a load.
		list.setSelection(list.getCount() - 2); // scrolled to the end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.listview);
		pullUp(pull);
		// Refreshing begins on release and ends only after the other 5 messages have been added.
		assertTrue(pull.isRefreshing());
		TestSupport.waitFor(() -> messageCount(list) == 25);
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void messagesAreStoredUnreadNewestFirstWithOrWithoutAPage() {
		receive(message("有网页", "{\"id\":3,\"url\":\"http://m.gamesite.example/a\"}"));
		receive(message("无网页", "{\"id\":4}"));
		receive(message("非JSON", "text"));
		// No activity is involved: the handler stores to PushDao directly, and query returns at
		// most the given number of rows, newest first.
		List<PushInfo> stored = new PushDao(app).query(10);
		assertEquals(3, stored.size());
		assertEquals("非JSON", stored.get(0).getTitle());
		// Both a JSON without url and a custom that is not JSON store "0" as the url.
		assertEquals("0", stored.get(0).getUrl());
		assertEquals("0", stored.get(1).getUrl());
		assertEquals("http://m.gamesite.example/a", stored.get(2).getUrl());
		for (PushInfo info : stored) {
			assertEquals("0", info.getExtra());
			// Every stored message gets "0" as extra and a time shaped as two digits, dash, two
			// digits, space, two digits, colon, two digits.
			assertTrue(info.getTime().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		}
		assertEquals(2, new PushDao(app).query(2).size());
	}
}
