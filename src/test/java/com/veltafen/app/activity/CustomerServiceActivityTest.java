/*
 * Drives the customer-service chat screen: opening it for a game, asking typed and speech-dialog
 * questions, clearing the history from the menu, and paging older stored messages by pulling the
 * list down. Each test reads what the user sees through messages, which walks the laid-out rows of
 * the chat list. It then compares that with storedMessages, which reads the same game's rows back
 * through CustomerEifDao. Answers arrive asynchronously, so checks on them go through
 * waitForMessages rather than a single looper idle.
 */
package com.veltafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.veltafen.app.TestSupport;
import com.veltafen.app.bean.CustomerInfo;
import com.veltafen.app.dao.CustomerEifDao;
import com.veltafen.app.view.PullDownListview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so that every message of the conversation is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class CustomerServiceActivityTest {

	/**
	 * The helper's opening line; a freshly opened or just cleared conversation shows exactly this
	 * one message, both on screen and in the database.
	 */
	private static final String GREETING = "您好，有什么问题呢？";

	private Application app;

	@Before
	public void setUp() {
		TestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the activity through create, start and resume with the two extras the screen reads,
	 * then idles the main looper so work posted during setup has run before the test reads the
	 * list.
	 */
	private CustomerServiceActivity open(String gameId, String gameName) {
		Intent intent = new Intent(app, CustomerServiceActivity.class).putExtra("gameId", gameId)
				.putExtra("gameName", gameName);
		CustomerServiceActivity activity = Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup()
				.get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}

	/** The shown messages, the helper's as they are and the user's after "我:". */
	private static List<String> messages(CustomerServiceActivity activity) {
		// getChildAt sees only rows that are laid out, not every adapter item, so the count
		// depends on all messages fitting on the screen.
		ListView list = (ListView) activity.findViewById(R.id.chat_content);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.rl_other) == null) {
				continue; // the pull-down header
			}
			// A row shows either the helper's bubble or the user's; a hidden rl_other marks it as
			// the user's, and then the text comes from item_mine_msg.
			if (row.findViewById(R.id.rl_other).getVisibility() == View.VISIBLE) {
				shown.add(((TextView) row.findViewById(R.id.item_other_msg)).getText().toString());
			} else {
				shown.add("我:" + ((TextView) row.findViewById(R.id.item_mine_msg)).getText());
			}
		}
		return shown;
	}

	/**
	 * The condition needs an exact count, so more rows than expected never satisfy it any more
	 * than too few do.
	 */
	private static void waitForMessages(final CustomerServiceActivity activity, final int count) {
		TestSupport.waitFor(() -> messages(activity).size() == count);
	}

	/** The user scrolls to the top and drags the list down far, then lets go. */
	private static void pullDown(CustomerServiceActivity activity) {
		PullDownListview list = (PullDownListview) activity.findViewById(R.id.chat_content);
		// Scrolls to the first row and idles so the touch sequence starts with the list at its
		// top.
		list.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// All four events share downTime t, so the list sees one gesture: down at y 100, moves to
		// 400 and then 1500, up at 1500, a 1400 px drag within 150 ms.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 1500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 1500, 0));
	}

	private static List<String> storedMessages(Application app, String gameId) {
		List<String> stored = new ArrayList<String>();
		// Asking for Integer.MAX_VALUE rows returns every stored message of the game; type 1 rows
		// get the same prefix that messages gives user rows, so the two lists compare directly.
		for (CustomerInfo info : new CustomerEifDao(app).getMoreData(Integer.MAX_VALUE, gameId)) {
			stored.add((info.getType() == 1 ? "我:" : "") + info.getMessage());
		}
		return stored;
	}

	@Test
	public void theHelperAnswersTypedAndSpokenQuestionsAndItsMenuClearsTheHistory() {
		CustomerServiceActivity activity = open("57", "仙途问道");
		assertEquals("仙途问道", ((TextView) activity.findViewById(R.id.chat_gamename)).getText().toString());
		assertEquals(Arrays.asList(GREETING), messages(activity));

		// a typed question shows at once, the robot's answer follows
		EditText message = (EditText) activity.findViewById(R.id.chat_edittext);
		message.setText("怎么选择门派");
		activity.findViewById(R.id.chat_send).performClick();
		// Send empties the box, and the question is already the adapter's last item before any
		// answer comes, which is why this check needs no waiting.
		assertEquals("", message.getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.chat_content);
		assertEquals("怎么选择门派", ((CustomerInfo) list.getAdapter().getItem(list.getAdapter().getCount() - 1))
				.getMessage());
		// Three rows: greeting, question, answer.
		waitForMessages(activity, 3);
		assertEquals("我:怎么选择门派", messages(activity).get(1));
		assertTrue(messages(activity).get(2).startsWith("剑宗攻击高"));

		// a spoken one: the speech dialog fills the box, send asks it
		activity.findViewById(R.id.customer_voice).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		assertTrue(voice instanceof RecognizerDialog && voice.isShowing());
		// find takes the first EditText and the first Button of the speech dialog's view tree in
		// depth-first order; tapping that button puts the recognized text into the chat box.
		find(voice.getWindow().getDecorView(), EditText.class).setText("灵石怎么获得");
		find(voice.getWindow().getDecorView(), Button.class).performClick();
		assertEquals("灵石怎么获得", message.getText().toString());
		activity.findViewById(R.id.chat_send).performClick();
		waitForMessages(activity, 5);
		assertEquals("我:灵石怎么获得", messages(activity).get(3));
		assertTrue(messages(activity).get(4).startsWith("灵石可以通过日常副本"));
		// After two exchanges the screen and the database hold the same five entries in the same
		// order.
		assertEquals(messages(activity), storedMessages(app, "57"));

		// the menu clears this game's history and greets anew
		activity.findViewById(R.id.customer_menu).performClick();
		// The menu is a popup window rather than a dialog, so it is reached through the
		// application shadow's latest popup.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_clean).performClick();
		waitForMessages(activity, 1);
		assertEquals(Arrays.asList(GREETING), messages(activity));
		// Clearing removes game 57's stored rows and stores a new greeting, so the database also
		// holds that one line.
		assertEquals(Arrays.asList(GREETING), storedMessages(app, "57"));
	}

	@Test
	public void theNewestTenShowFirstAndEachPullBringsTenOlderOfThisGame() {
		CustomerEifDao dao = new CustomerEifDao(app);
		List<String> all = new ArrayList<String>();
		for (int i = 1; i <= 25; i++) {
			// Each round stores one user message (type 1) for game 52 and one for game 50,
			// interleaved, so paging must filter by game to show only the first kind.
			dao.insertData("52", "用户", "第" + i + "条", 1, String.valueOf(System.currentTimeMillis()));
			dao.insertData("50", "用户", "别的游戏" + i, 1, String.valueOf(System.currentTimeMillis()));
			all.add("我:第" + i + "条");
		}
		CustomerServiceActivity activity = open("52", "三国风云录");
		// The first page is the newest ten, items 16 to 25, which is subList(15, 25).
		assertEquals(all.subList(15, 25), messages(activity));

		pullDown(activity);
		waitForMessages(activity, 20);
		// Each pull adds up to ten older messages above the shown ones: twenty after the first
		// pull, then all 25 after the second, which finds only five left.
		assertEquals(all.subList(5, 25), messages(activity));
		pullDown(activity);
		waitForMessages(activity, 25);
		assertEquals(all, messages(activity));
		pullDown(activity);
		// A third pull finds nothing older; a toast reports it and the list stays as it was.
		TestSupport.waitFor(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, messages(activity));
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match, or null when the tree holds none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
