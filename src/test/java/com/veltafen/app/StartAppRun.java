/*
 * Drives the app in Robolectric twice over, starting from its splash screen, and prints what each
 * screen shows to standard output without asserting anything. run starts the stub server, builds
 * StartActivity and advances the main looper's clock so the splash starts its next Activity. Each
 * started Intent goes to launch. When that next screen is not MainActivity, run pages through the
 * guide and taps its start view. show prints MainActivity's selected tab, the current page's texts
 * and any shown WebView's URL; for any other screen it prints the whole window's texts.
 */
package com.veltafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start command: Robolectric is the host that launches the app as a device would, and a
 * user goes from the splash through the guide to the main screen's tabs. Prints what each screen shows.
 * Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppRun {

	@Test
	public void run() {
		TestSupport.startServer();
		// Two launches run in the same test, so whatever the first one leaves stored is still
		// there for the second; the guide branch runs only when the splash did not lead straight
		// to MainActivity.
		for (int launch = 1; launch <= 2; launch++) {
			System.out.println("\n===== launch " + launch + " =====");
			Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
			show(screen);
			// Advances the main looper's clock by 1.6 s so that posts the splash delayed by up to
			// that long have run; launch needs the Intent the splash started by then.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
			Intent next = shadowOf(screen).getNextStartedActivity();
			screen = launch(next);
			if (!(screen instanceof MainActivity)) {
				ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_guide_activity);
				// One pass per adapter item. After each setCurrentItem the looper runs 800 ms so
				// the pager's scroll settles before currentPage finds the page by its left edge.
				for (int i = 0; i < pages.getAdapter().getCount(); i++) {
					pages.setCurrentItem(i);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
					System.out.println("guide page " + (i + 1) + ": " + TestSupport.visibleTexts(currentPage(pages)));
				}
				// The click on the guide's start view starts the next Activity, which is collected
				// from the shadow just as after the splash.
				screen.findViewById(R.id.tv_start_use_guide_activity).performClick();
				System.out.println("tap: " + ((TextView) screen.findViewById(R.id.tv_start_use_guide_activity)).getText());
				next = shadowOf(screen).getNextStartedActivity();
				screen = launch(next);
			}
			show(screen);
			int[] tabs = { R.id.tv_mygame, R.id.tv_giftpackage, R.id.tv_raider, R.id.tv_mine };
			// Only the first launch taps all four tabs; the second iterates an empty array and so
			// only prints where it landed.
			for (int tab : launch == 1 ? tabs : new int[0]) {
				screen.findViewById(tab).performClick();
				// the tab's list comes from the server on a worker thread
				for (int wait = 0; wait < 15; wait++) {
					// Each round gives 100 ms of looper time for main-thread posts and 100 ms of
					// real sleep for the worker thread, about 1.5 s over fifteen rounds.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				System.out.println("tap tab: " + ((TextView) screen.findViewById(tab)).getText());
				show(screen);
			}
		}
	}

	/** The host starts the Activity that the app's Intent names. */
	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) {
		try {
			// The class is loaded from the component's name so Robolectric can build it with the
			// app's own Intent and take it through create, start and resume; an unknown name
			// becomes an IllegalStateException.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The page that the pager shows now: the child laid out at the current item's place. */
	private static android.view.View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages lie side by side, one pager width apart, so the current page starts at current
			// × width; for item 2 in a 480-pixel pager that is left 960. With no match the pager
			// itself is returned, and every page's texts get printed.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		return pager;
	}

	/**
	 * Walks the tree depth first and prints the last URL the shadow recorded for each shown
	 * WebView; hidden groups are still walked, but nothing under them counts as shown.
	 */
	private static void printWebPage(android.view.View view) {
		if (view instanceof android.webkit.WebView && view.isShown()) {
			System.out.println("web page: " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				printWebPage(((android.view.ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void show(Activity screen) {
		System.out.println("--- " + screen.getClass().getSimpleName() + " ---");
		if (screen instanceof MainActivity) {
			MainActivity main = (MainActivity) screen;
			int[] tabs = { R.id.tv_mygame, R.id.tv_giftpackage, R.id.tv_raider, R.id.tv_mine };
			// Indexes the bottom-bar ids by the pager's current item, which only holds while this
			// array and the pages share one order.
			TextView selected = (TextView) main.findViewById(tabs[main.viewPager.getCurrentItem()]);
			System.out.println("selected tab: " + selected.getText());
			android.view.View page = currentPage(main.viewPager);
			System.out.println("page: " + TestSupport.visibleTexts(page));
			printWebPage(page);
			StringBuilder bar = new StringBuilder();
			for (int tab : tabs) {
				bar.append(' ').append(((TextView) main.findViewById(tab)).getText());
			}
			System.out.println("bottom bar:" + bar);
		} else {
			System.out.println("screen: " + TestSupport.visibleTexts(screen.getWindow().getDecorView())
					+ (screen instanceof StartActivity ? " (the splash picture fading in)" : ""));
		}
	}
}
