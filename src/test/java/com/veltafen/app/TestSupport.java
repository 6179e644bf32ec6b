/*
 * Helpers the Robolectric tests share: starting the stub server, resetting the app's static state,
 * pumping the main looper until results posted by the app's threads land, simulating drags and
 * pulls on lists, and collecting visible texts. freshStart is called from a test's setUp. It
 * records a recent update check, then clears each singleton's instance field by reflection,
 * closing a DownloadDBMgr first, so the next getInstance builds anew on the current test's
 * context. waitFor, drag and pull all advance the main looper themselves, so callers need not idle
 * it.
 */
package com.veltafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.download.DownloadDBMgr;
import com.veltafen.app.download.DownloadDialog;
import com.veltafen.app.download.DownloadTaskManager;
import com.veltafen.app.fragment.MyGameFragment;
import com.veltafen.app.fragment.MyGiftFragment;
import com.veltafen.app.fragment.PersonalFragment;
import com.veltafen.app.handler.UpdateHandler;
import com.veltafen.app.utils.SharedPreferenceUtils;
import com.veltafen.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared by the tests: the replacement server, waiting for the app's worker threads, and what a screen shows. */
public final class TestSupport {

	private TestSupport() {
	}

	public static void startServer() {
		StubServer.start();
	}

	/**
	 * The server, and the app as a new process has it: all tests share one JVM, where the app's singletons
	 * would keep the context, settings, database and listeners of the test that made them.
	 */
	public static void freshStart() {
		startServer();
		// it looked for a new version lately: the start's update dialog comes only where a test asks for it
		setLastUpdateCheck(System.currentTimeMillis());
		forget(SharedPreferenceUtils.class, DownloadDBMgr.class, DownloadTaskManager.class);
		// These static fields live as long as the JVM, so the fragment, lists and flag are
		// replaced or emptied by hand rather than through forget.
		MainActivity.personalFrag = new PersonalFragment();
		MyGiftFragment.giftInfoList.clear();
		MyGameFragment.myGamesList.clear();
		DownloadDialog.hadDownload = false;
	}

	/** When the app last looked for a new version; its UpdateHandler is then made anew by the screen that asks. */
	public static void setLastUpdateCheck(long time) {
		// getInstance builds or reuses a handler on the current application to store the time;
		// forget then drops it so the screen that asks later makes its own.
		UpdateHandler.getInstance(RuntimeEnvironment.getApplication()).setLastCheckUpdate(time);
		forget(UpdateHandler.class);
	}

	/** Drops these singletons, as a new process would not have them. */
	private static void forget(Class<?>... singletons) {
		try {
			for (Class<?> c : singletons) {
				// Each listed class must keep itself in a static field named instance; a missing
				// field throws NoSuchFieldException, which becomes an AssertionError below.
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				// The database manager is closed before being dropped so its open database does
				// not carry into the next test.
				if (f.get(null) instanceof DownloadDBMgr) {
					((DownloadDBMgr) f.get(null)).close();
				}
				// The field is static, so no target object is passed.
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (the app's threads post their results to it), for at most 15 s. */
	public static void waitFor(Callable<Boolean> condition) {
		// The deadline is wall-clock time, not looper time, because the app's worker threads run
		// in real time.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// idle runs only what is due now on the main looper; the 20 ms sleep below gives
				// worker threads real time to post more.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met within 15 s");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A finger drag of dy pixels down the middle of the view, then 1 s for the list to settle. */
	public static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are relative to the view and start at its centre; a negative dy drags
		// upward.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of a tenth each, 10 ms apart: for dy = -250 the finger goes from centre − 25
		// to centre − 250, and the up arrives at 120 ms.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** scrolls to the end (up) or the start (down) by dragging, then pulls past it once */
	public static void pull(PullToRefreshListView ptr, boolean up) {
		ListView list = ptr.getRefreshableView();
		// At most 20 drags of 250 pixels toward the chosen end. The drag made while already at the
		// edge is the pull past it, after which the method returns.
		for (int i = 0; i < 20; i++) {
			// the edge as PullToRefreshListView judges it: its own header and footer rows count as the edge
			boolean atEdge = up ? list.getLastVisiblePosition() >= list.getCount() - 2
					&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getBottom()
					: list.getFirstVisiblePosition() <= 1 && list.getChildAt(0).getTop() >= list.getTop();
			drag(ptr, up ? -250 : 250);
			if (atEdge)
				return;
		}
		// Twenty drags without reaching the edge fail the test.
		throw new AssertionError("the list never reached its edge");
	}

	/** The texts of the shown TextViews (buttons and fields too) under a view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is INVISIBLE or GONE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Texts are trimmed, and empty or whitespace-only texts are left out.
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited in index order, which gives the layout order the list promises.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
