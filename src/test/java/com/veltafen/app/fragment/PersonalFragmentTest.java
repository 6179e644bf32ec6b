/*
 * Robolectric tests for the Mine tab's header and its four page tabs. A guest sees a stored
 * visitor name with login and register; a logged-in user sees their nickname and avatar, and a
 * bind-phone or home button depending on whether their account has a phone bound. Users log in
 * through NetServer before MainActivity is built, so the app starts as that user. The page tabs
 * switch which child of the content area is visible, recolour the tab labels and clear the dot
 * markers.
 */
package com.veltafen.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.TestSupport;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.MoreContentActivity;
import com.veltafen.app.activity.SdkActivity;
import com.veltafen.app.activity.UserDetailActivity;
import com.veltafen.app.activity.UserLoginActivity;
import com.veltafen.app.activity.UserRegisterActivity;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.net.NetBase;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

	/**
	 * The Robolectric application, used to reach preferences, the cache folder and resources.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens the Mine tab as the user taps it. */
	private MainActivity openMine() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait runs only when a stored login exists, so a guest start goes straight to the tab
		// tap.
		if (SharedPreferenceUtils.getInstance(app).getIsLoginSuccess()) {
			TestSupport.waitFor(() -> !main.tryLogin); // the start logs the user in again
		}
		main.findViewById(R.id.tv_mine).performClick();
		// Running the main looper's pending tasks lets the tab switch and its fragment work finish
		// before any view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private void login(String account, String password) throws Exception {
		UserInfo user = new UserInfo();
		user.setType(1);
		user.setAccount(account);
		user.setPassword(password);
		// The login result is asserted here, so a rejected login stops the test at this point
		// rather than at a later, less clear view check.
		assertTrue(new NetServer().loginUser(app, user).isSucess());
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String clickOpens(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns; a click that starts nothing makes
		// this throw a NullPointerException.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guestSeesAVisitorNameWithLoginAndRegister() {
		MainActivity main = openMine();
		assertEquals(View.VISIBLE, main.findViewById(R.id.withoutuser).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.haduser).getVisibility());
		String visitor = text(main, R.id.nicheng);
		// A visitor name is 游客 followed by exactly six digits; on failure the message shows the
		// actual name.
		assertTrue(visitor, visitor.matches("游客\\d{6}"));
		assertEquals(UserLoginActivity.class.getName(), clickOpens(main, R.id.login));
		assertEquals(UserRegisterActivity.class.getName(), clickOpens(main, R.id.register));
		assertEquals(MoreContentActivity.class.getName(), clickOpens(main, R.id.btn_more));

		// the same visitor name next time
		MainActivity.personalFrag = new PersonalFragment();
		assertEquals(visitor, text(openMine(), R.id.nicheng));
	}

	@Test
	public void userSeesTheirNameAndAvatarAndTheBindPhoneButton() throws Exception {
		// The current time in the account name gives each run a new account.
		String account = "home" + System.currentTimeMillis();
		UserInfo user = new UserInfo();
		user.setAccount(account);
		user.setPassword("pass123456");
		user.setNickName("小明");
		assertTrue(new NetServer().registerUser(app, user).isSucess());
		login(account, "pass123456");
		File png = new File(app.getCacheDir(), "avatar.png");
		// Uploads a 50 by 50 PNG as the avatar; the width check below then shows that the uploaded
		// image is displayed rather than a default one.
		ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", png);
		assertTrue(new NetBase().submitUserIcon(app, png));
		login(account, "pass123456"); // fetches the avatar

		MainActivity main = openMine();
		assertEquals(View.GONE, main.findViewById(R.id.withoutuser).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.haduser).getVisibility());
		assertEquals("小明", text(main, R.id.user_name));
		BitmapDrawable avatar = (BitmapDrawable) ((ImageView) main.findViewById(R.id.user_icon)).getDrawable();
		assertEquals(50, avatar.getBitmap().getWidth());
		assertEquals("绑定手机", text(main, R.id.tv_bindphone));
		assertEquals(SdkActivity.class.getName(), clickOpens(main, R.id.tv_bindphone));
		assertEquals(UserDetailActivity.class.getName(), clickOpens(main, R.id.user_icon));
	}

	@Test
	public void userWithABoundPhoneGetsTheHomeButton() throws Exception {
		// This existing account already has a phone bound, so the button becomes the home button
		// with an icon on its left, and the user has the default avatar resource.
		login("player01", "abc123456");
		MainActivity main = openMine();
		assertEquals("测试玩家", text(main, R.id.user_name));
		TextView home = (TextView) main.findViewById(R.id.tv_bindphone);
		assertEquals(app.getString(R.string.user_home), home.getText().toString());
		assertNotNull(home.getCompoundDrawables()[0]);
		assertEquals(R.drawable.ic_defualt_avatar,
				shadowOf(((ImageView) main.findViewById(R.id.user_icon)).getDrawable()).getCreatedFromResId());
	}

	/** The one page under the Mine tab's header that is shown. */
	private static View shownPage(MainActivity main) {
		// At most one child may be visible, since assertNull fails on a second; the method returns
		// null when none is shown.
		ViewGroup content = (ViewGroup) main.findViewById(R.id.relative_content);
		View shown = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertNull(shown);
				shown = content.getChildAt(i);
			}
		}
		return shown;
	}

	@Test
	public void pageTabsSwitchPagesAndClearTheirDots() {
		MainActivity main = openMine();
		assertNotNull(shownPage(main).findViewById(R.id.lv_mygame_content));
		// Both dots are turned on first so the loop can see each one cleared by its own tab.
		MainActivity.personalFrag.setPushPoint(true);
		MainActivity.personalFrag.setDownloadPoint(true);
		int[] tabs = { R.id.user_mygames, R.id.user_mygifts, R.id.user_systempush, R.id.user_download };
		int[] marks = { R.id.lv_mygame_content, R.id.listview, R.id.empty_view, R.id.elv_download };
		// The tabs are walked from last to first, so the download tab (i = 3) comes first: it
		// clears its own dot while the system dot stays, and the system tab (i = 2) clears that
		// dot, which is checked after the loop.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(shownPage(main).findViewById(marks[i]));
			for (int j = 0; j < tabs.length; j++) {
				// The selected tab's text uses green_sel and every other tab is opaque black.
				int colour = i == j ? app.getResources().getColor(R.color.green_sel) : 0xFF000000;
				assertEquals(colour, ((TextView) main.findViewById(tabs[j])).getCurrentTextColor());
			}
			// The gifts page (i = 1) has no empty_view, unlike the system push page, so this check
			// tells the two pages apart.
			if (i == 1) {
				assertNull(shownPage(main).findViewById(R.id.empty_view));
			} else if (i == 3) {
				assertEquals(View.GONE, main.findViewById(R.id.download_point).getVisibility());
				assertEquals(View.VISIBLE, main.findViewById(R.id.system_point).getVisibility());
			}
		}
		assertEquals(View.GONE, main.findViewById(R.id.system_point).getVisibility());
	}
}
