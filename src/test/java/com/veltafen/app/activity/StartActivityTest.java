/*
 * Follows the launch path: the splash screen finishes after a delay and starts either the guide
 * or, once the guide has been completed, the main screen. The main screen's tabs follow taps and
 * swipes, and a first back press warns while a second one quits. splash builds StartActivity,
 * advances the main looper so the delayed start runs, and returns the intent it started. Both
 * launches in the first test share one state, so the second splash sees what the guide recorded.
 */
package com.veltafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.TestSupport;
import com.veltafen.app.receiver.NetWorkReceiver;
import com.veltafen.app.utils.AppLocalFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() {
		TestSupport.freshStart();
	}

	private Intent splash() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Advances 1600 ms of virtual time so the splash's delayed work runs; isFinishing then
		// shows that it has handed over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void firstLaunchGoesThroughTheGuideToTheFirstTab() {
		Intent next = splash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		// the app wrote its logo from ic_launcher (native graphics decode only real images)
		assertTrue(new File(AppLocalFileUtils.getInstance(guide).APP_LOGO_PATH).length() > 0);
		// the current page's dot stands apart from the other dots and from the page behind it
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide_activity);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.img_point_guide_activity);
		// Dots are compared by their ColorDrawable colours: the first dot marks page 0 and must
		// differ both from the second dot and from the first page's background.
		int current = ((ColorDrawable) dots.getChildAt(0).getBackground()).getColor();
		assertNotEquals(((ColorDrawable) dots.getChildAt(1).getBackground()).getColor(), current);
		assertNotEquals(((ColorDrawable) pager.getChildAt(0).getBackground()).getColor(), current);
		// Moves to index 2 and idles before tapping the start button, so the tap happens on that
		// page.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.tv_start_use_guide_activity).performClick();
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// a later launch skips the guide
		next = splash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(activity.findViewById(R.id.tv_mygame).isSelected());
		assertEquals(0, activity.viewPager.getCurrentItem());
	}

	@Test
	public void tabsSelectByTapAndBySwipe() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The array order matches the pager indexes 0 to 3: tapping tabs[i] must make page i
		// current and leave only that tab selected and coloured green_sel, with the others black.
		int[] tabs = { R.id.tv_mygame, R.id.tv_giftpackage, R.id.tv_raider, R.id.tv_mine };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, activity.viewPager.getCurrentItem());
			for (int j = 0; j < tabs.length; j++) {
				TextView tab = (TextView) activity.findViewById(tabs[j]);
				assertEquals(i == j, tab.isSelected());
				assertEquals(activity.getResources().getColor(i == j ? R.color.green_sel : R.color.black),
						tab.getCurrentTextColor());
			}
		}
		// Changing the page directly, as a swipe does, selects the matching tab as well.
		activity.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.tv_giftpackage).isSelected());
	}

	@Test
	public void backTwiceQuitsAndTheNetworkReceiverListens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		boolean listening = false;
		// Walks the receivers registered on the application, looking for a NetWorkReceiver whose
		// filter includes CONNECTIVITY_ACTION.
		for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			listening |= w.broadcastReceiver instanceof NetWorkReceiver
					&& w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		assertTrue(listening);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The same key event is sent twice in a row; the first only shows the toast, the second
		// finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}
}
