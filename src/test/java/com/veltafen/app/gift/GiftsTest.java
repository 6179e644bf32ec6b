/*
 * Robolectric tests for getting gift codes. They cover the gift-centre tab with pull paging, gift
 * search typed or spoken, the details page, and grabbing a code from a list row, a details button,
 * or a gift link caught by a web view client. They also cover My gifts and the rules for
 * logged-out users, gifts with no codes left and gifts only for bound phones. The tests talk to
 * the gift server through NetServer; since other runs grab codes too, they pick the gift with the
 * most codes left and never rely on a fixed count. A successful grab puts its code at the front of
 * the static MyGiftFragment.giftInfoList, which lastCode reads; logging in fills that list and
 * logging out empties it.
 */
package com.veltafen.app.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.veltafen.app.TestSupport;
import com.veltafen.app.activity.GiftContentActivity;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.OfficialWebPageActivity;
import com.veltafen.app.activity.SdkActivity;
import com.veltafen.app.activity.SearchActivity;
import com.veltafen.app.activity.UserRegisterActivity;
import com.veltafen.app.adapter.MyGiftsAdapter;
import com.veltafen.app.bean.GiftPackageInfo;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.fragment.GiftCenterFragment;
import com.veltafen.app.fragment.MyGiftFragment;
import com.veltafen.app.fragment.PersonalFragment;
import com.veltafen.app.net.NetServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gift jobs: the gift-centre tab, gift search, a gift's details, grabbing a code, and My gifts. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

	/**
	 * The prefix of a gift link; a page link made of this prefix and a product id makes the web
	 * view client grab that gift's code, which the tests check by having shouldOverrideUrlLoading
	 * return true.
	 */
	private static final String GETCODE = "http://www.gamesite.example/getcode.aspx?id=";
	/**
	 * Product ids the server treats specially: NONE_LEFT has no codes remaining and NEEDS_PHONE
	 * can be grabbed only by users with a bound phone.
	 */
	private static final String NONE_LEFT = "104", NEEDS_PHONE = "105";

	private Context context;
	/**
	 * Kept so a test can pause and resume the main screen after logging out.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Before
	public void setUp() {
		TestSupport.freshStart();
		context = RuntimeEnvironment.getApplication();
	}

	// ---- setting up: the main screen, a logged-in user, a gift that still has codes ----

	/** builds the main screen, logged out (so it logs in no user an earlier test left logged in) */
	private void openMain() throws Exception {
		new NetServer().logoutUser(context);
		MainActivity.personalFrag = new PersonalFragment(); // a new start of the app, as for each test
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
	}

	/** registers a new account (no bound phone) and logs it in as the app does */
	private UserInfo logIn() throws Exception {
		UserInfo user = new UserInfo();
		// The nanoTime value written in base 36 keeps the account name unique across runs while
		// keeping it short.
		user.setAccount("gift" + Long.toString(System.nanoTime(), 36));
		user.setPassword("abc123456");
		user.setNickName("gifts");
		NetServer server = new NetServer();
		assertTrue(server.registerUser(context, user).isSucess());
		// Both registration and login are asserted, so a server refusal stops the test before any
		// grab.
		assertTrue(server.loginUser(context, user).isSucess());
		return user;
	}

	/** of the gifts anyone may grab, the one with the most codes left but this one (others' tests grab codes too) */
	private static GiftPackageInfo mostCodesLeft(String but) throws Exception {
		GiftPackageInfo most = null;
		// Scans the first page of 20 gifts, skipping the phone-only gift and the excluded id. A
		// tie keeps the earlier gift, so counts 3, 7, 7 pick the first 7. If no gift qualifies,
		// most stays null and the next line throws.
		for (GiftPackageInfo gift : new NetServer().getAllGifts(1, 20))
			if (!gift.getProdID().equals(NEEDS_PHONE) && !gift.getProdID().equals(but)
					&& (most == null || Integer.parseInt(gift.getSurPlusCount()) > Integer.parseInt(most.getSurPlusCount())))
				most = gift;
		// Asserting a count above zero keeps a test from starting on a gift that is already used
		// up.
		assertTrue(Integer.parseInt(most.getSurPlusCount()) > 0);
		return most;
	}

	private GiftCenterFragment openGiftTab() throws Exception {
		openMain();
		// This tab selects the view pager's page at index 2, the gift centre.
		main.findViewById(R.id.tv_raider).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, main.viewPager.getCurrentItem());
		// The tag follows FragmentPagerAdapter's pattern of "android:switcher:" plus the container
		// id and the page position.
		GiftCenterFragment frag = (GiftCenterFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.fl_content + ":2");
		// The first load from the server gives six gifts; the tests wait for all six before using
		// the list.
		TestSupport.waitFor(() -> frag.giftInfoList.size() == 6);
		return frag;
	}

	private GiftContentActivity details(String prodId, String title) {
		Intent intent = new Intent(context, GiftContentActivity.class).putExtra("prodId", prodId).putExtra("title", title);
		GiftContentActivity activity = Robolectric.buildActivity(GiftContentActivity.class, intent).setup().get();
		// all_info becomes visible once the gift's data has been shown, so the page is ready to
		// use after this wait.
		TestSupport.waitFor(() -> activity.findViewById(R.id.all_info).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** a game's official site, as its details page opens it */
	private OfficialWebPageActivity officialSite() {
		// Opens the site with the same extras a details page would pass: type 0, the game's name
		// and its site address.
		Intent intent = new Intent(context, OfficialWebPageActivity.class).putExtra("type", 0).putExtra("name", "仙途问道")
				.putExtra("siteUrl", "http://m.gamesite.example/game/57/");
		return Robolectric.buildActivity(OfficialWebPageActivity.class, intent).setup().get();
	}

	// ---- what the screens show ----

	/** the first shown row of the gift list whose code anyone may grab */
	private static View grabbableRow(GiftCenterFragment frag) {
		ListView list = ((PullToRefreshListView) frag.getView().findViewById(R.id.gift_listview)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Turns a child index into an adapter position by adding the first visible position
			// and subtracting the header count. For example, with one header and the list at the
			// top, child 0 maps to -1 and is skipped, and child 1 maps to gift 0. Positions past
			// the list, such as a footer's, are skipped too.
			int position = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
			GiftPackageInfo gift = position >= 0 && position < frag.giftInfoList.size() ? frag.giftInfoList.get(position) : null;
			if (gift != null && !gift.getProdID().equals(NEEDS_PHONE) && Integer.parseInt(gift.getSurPlusCount()) > 0)
				return list.getChildAt(i);
		}
		throw new AssertionError("no shown gift has codes left");
	}

	/** the shown rows of a list (its header and footer rows show no text) */
	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = TestSupport.visibleTexts(list.getChildAt(i));
			if (!texts.isEmpty())
				rows.add(texts);
		}
		return rows;
	}

	/** waits for the code dialog (dialog_get_giftcode) and gives the texts it shows */
	private static List<String> codeDialog() {
		// Only the code dialog has the tvTitle_dlg_normal view, so this wait tells it apart from
		// other dialogs; the texts are then read from its whole window.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle_dlg_normal) != null);
		return TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static void tapDialogButton() {
		// Running the main looper after the tap finishes what the button does, such as copying,
		// dismissing the dialog or starting an activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAction_dlg_normal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the list My gifts shows */
	private static ListView myGiftsList(View view) {
		// Depth-first search of the view tree for the ListView whose adapter is a MyGiftsAdapter;
		// it returns null when none is found.
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof MyGiftsAdapter)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = myGiftsList(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}

	private String clipboard() {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Throws if the clipboard holds nothing, which fails the test.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started; otherwise it removes the intent from the queue,
		// as getNextStartedActivity does.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** the code the server handed last, as My gifts holds it */
	private static String lastCode() {
		// Index 0 holds the latest code, because each grab adds its code at the front of the list.
		return MyGiftFragment.giftInfoList.get(0).getGiftNum();
	}

	// ---- the jobs ----

	@Test
	public void giftCentrePagesByPullingAndARowOpensTheGift() throws Exception {
		GiftCenterFragment frag = openGiftTab();
		PullToRefreshListView ptr = (PullToRefreshListView) frag.getView().findViewById(R.id.gift_listview);
		ListView list = ptr.getRefreshableView();
		GiftPackageInfo newest = frag.giftInfoList.get(0);
		// The newest gift comes first; its button reads 点击抢号 while codes remain and 抢号结束 once none
		// do.
		assertEquals("106", newest.getProdID());
		assertEquals(Arrays.asList(Integer.parseInt(newest.getSurPlusCount()) > 0 ? "点击抢号" : "抢号结束",
				"疾风赛车周末礼包", "开服时间: 09-06 18:00", newest.getUserCount() + "人正在使用"), rows(list).get(0));

		// With pages of 4, a pull down gives 4 gifts and a pull up adds the remaining 2, making 6
		// with NONE_LEFT sixth; a further pull up finds an empty page and changes nothing.
		frag.curPageCount = 4; // pages of 4: pulling down reloads page 1, pulling up adds the next page
		TestSupport.pull(ptr, false);
		TestSupport.waitFor(() -> frag.giftInfoList.size() == 4);
		TestSupport.pull(ptr, true);
		TestSupport.waitFor(() -> frag.giftInfoList.size() == 6);
		assertEquals(NONE_LEFT, frag.giftInfoList.get(5).getProdID());
		TestSupport.pull(ptr, true); // page 3 is empty: the list stays
		assertEquals(6, frag.giftInfoList.size());
		assertFalse(ptr.isRefreshing());
		TestSupport.pull(ptr, false); // back to page 1, and the next pull-up brings page 2 again
		TestSupport.waitFor(() -> frag.giftInfoList.size() == 4);
		TestSupport.pull(ptr, true);
		TestSupport.waitFor(() -> frag.giftInfoList.size() == 6);

		TestSupport.pull(ptr, false);
		TestSupport.waitFor(() -> frag.giftInfoList.size() == 4);
		// Adapter position 0 sits at child index (header count - first visible position); for
		// example, one header with the list at the top gives child 1.
		list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GiftContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("106", intent.getStringExtra("prodId"));
		assertEquals("疾风赛车周末礼包", intent.getStringExtra("title"));
	}

	@Test
	public void giftSearchFromTheTabsBoxTypedOrSpoken() throws Exception {
		GiftCenterFragment frag = openGiftTab();
		View tab = frag.getView();
		EditText box = (EditText) tab.findViewById(R.id.giftEdit);
		box.setText("仙途");
		// The search button starts SearchActivity with the typed text and search type 0, then
		// empties the box.
		tab.findViewById(R.id.giftok).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("仙途", intent.getStringExtra("searchText"));
		assertEquals(0, intent.getIntExtra("searchType", -1));
		assertEquals("", box.getText().toString());

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Two gifts match 仙途; the name sits in the second text of each row.
		TestSupport.waitFor(() -> search.giftInfoList.size() == 2);
		assertEquals("礼包查询结果", ((TextView) search.findViewById(R.id.search_gamename)).getText().toString());
		List<List<String>> rows = rows(((PullToRefreshListView) search.findViewById(R.id.search_listview)).getRefreshableView());
		assertEquals("仙途问道绑定手机专属礼包", rows.get(0).get(1));
		assertEquals("仙途问道独家礼包", rows.get(1).get(1));

		// spoken: the speech dialog puts the words in the box
		tab.findViewById(R.id.gift_voice).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		assertTrue(voice instanceof RecognizerDialog && voice.isShowing());
		// The dialog's layout is read by child position, with the edit box first and the button
		// second; tapping the button hands the typed words back to the search box.
		ViewGroup layout = (ViewGroup) ((ViewGroup) voice.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) layout.getChildAt(0)).setText("疾风赛车");
		((Button) layout.getChildAt(1)).performClick();
		assertEquals("疾风赛车", box.getText().toString());
		tab.findViewById(R.id.giftok).performClick();
		assertEquals("疾风赛车", shadowOf(main).getNextStartedActivity().getStringExtra("searchText"));
	}

	@Test
	public void giftDetailsShowTheGift() {
		GiftContentActivity activity = details("102", "仙途问道独家礼包");
		// The texts must match exactly, including the double space in the dates.
		assertEquals(Arrays.asList("仙途问道独家礼包", "仙途问道", "开服时间:07-15  12:00", "开抢时间:07-15  12:00", "立即抢号"),
				TestSupport.visibleTexts(activity.findViewById(android.R.id.content)));
		WebView intro = (WebView) activity.findViewById(R.id.giftcontent_webview);
		// The introduction is loaded into the web view as markup, so the loaded data holds at
		// least one "<".
		assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("<"));
		ImageView icon = (ImageView) activity.findViewById(R.id.giftcontent_icon);
		// The icon is loaded after the page opens; its drawable turns into a RoundedDrawable once
		// the image arrives.
		TestSupport.waitFor(() -> "RoundedDrawable".equals(icon.getDrawable().getClass().getSimpleName()));
	}

	@Test
	public void grabbingFromTheListShowsTheCodeCopiesItAndKeepsItInMyGifts() throws Exception {
		GiftCenterFragment frag = openGiftTab();
		// The login happens after the tab opened logged out, so the grab runs as the newly
		// logged-in user.
		logIn();
		View row = grabbableRow(frag);
		String name = ((TextView) row.findViewById(R.id.gift_item_name)).getText().toString();
		row.findViewById(R.id.gift_item_action).performClick();

		List<String> dialog = codeDialog();
		// The code in the dialog must be the one My gifts stored, and the stored gift must be the
		// grabbed row's.
		String code = lastCode();
		assertEquals(name, MyGiftFragment.giftInfoList.get(0).getName());
		assertEquals(Arrays.asList("领取成功", name, "激活码:" + code, "领取成功，激活码已存入“我的礼包”", "复制"), dialog);
		// The copy button copies the code, shows a toast and closes the dialog.
		tapDialogButton();
		assertEquals(code, clipboard());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void grabbingOnTheDetailsPageShowsTheCodeOnItsButtonWhichCopiesIt() throws Exception {
		// The gift is picked before logging in, so the choice does not depend on the new user.
		GiftPackageInfo gift = mostCodesLeft(null);
		logIn();
		GiftContentActivity activity = details(gift.getProdID(), gift.getName());
		TextView action = (TextView) activity.findViewById(R.id.giftcontent_action);
		action.performClick();
		// After a grab the button turns into a copy prompt that carries the code; tapping it again
		// copies that code.
		TestSupport.waitFor(() -> action.getText().toString().startsWith("点击复制"));
		String code = lastCode();
		assertEquals("点击复制  激活码:" + code, action.getText().toString());
		assertEquals(gift.getName(), MyGiftFragment.giftInfoList.get(0).getName());
		assertEquals("领取成功，激活码已存入“我的礼包”", ShadowToast.getTextOfLatestToast());
		action.performClick();
		assertEquals(code, clipboard());
	}

	@Test
	public void grabbingByAGiftLinkInTheHomePageOrTheOfficialSite() throws Exception {
		openMain();
		logIn();
		// the home tab's page
		GiftPackageInfo gift = mostCodesLeft(null);
		WebView home = (WebView) main.homeFrag.getView().findViewById(R.id.webview_home_fragment);
		// The home page's client must take over the gift link by returning true, then grab the
		// code and show the dialog.
		assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, GETCODE + gift.getProdID()));
		List<String> dialog = codeDialog();
		assertEquals(Arrays.asList("领取成功", gift.getName(), "激活码:" + lastCode(), "领取成功，激活码已存入“我的礼包”", "复制"), dialog);
		tapDialogButton();
		assertEquals(lastCode(), clipboard());

		// a game's official site
		GiftPackageInfo other = mostCodesLeft(gift.getProdID());
		OfficialWebPageActivity site = officialSite();
		WebView page = (WebView) site.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, GETCODE + other.getProdID()));
		dialog = codeDialog();
		assertEquals(Arrays.asList("领取成功", other.getName(), "激活码:" + lastCode(), "领取成功，激活码已存入“我的礼包”", "复制"), dialog);
		assertEquals(other.getName(), MyGiftFragment.giftInfoList.get(0).getName());
		assertEquals(gift.getName(), MyGiftFragment.giftInfoList.get(1).getName());
		tapDialogButton();
		assertEquals(lastCode(), clipboard());
	}

	@Test
	public void myGiftsAreLoadedAtLoginGrowWithEachGrabAndEmptyAtLogout() throws Exception {
		openMain();
		UserInfo user = logIn();
		NetServer server = new NetServer();
		GiftPackageInfo gift = mostCodesLeft(null);
		// Grabs through the server directly; "1" is the success code.
		assertEquals("1", server.getGiftNumber(context, gift.getProdID()).getCode());
		shadowOf(Looper.getMainLooper()).idle(); // the grab puts its code in My gifts on the main thread
		assertEquals(1, MyGiftFragment.giftInfoList.size());
		server.logoutUser(context);
		// Logging out empties My gifts, and logging in again reloads the one code from the server.
		assertTrue(MyGiftFragment.giftInfoList.isEmpty());
		assertTrue(server.loginUser(context, user).isSucess());
		assertEquals(1, MyGiftFragment.giftInfoList.size());
		String code = lastCode();

		// the Mine tab's second page
		main.findViewById(R.id.tv_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.user_mygifts).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The list is searched across the whole window because it lies inside the Mine tab's
		// pages.
		ListView list = myGiftsList(main.getWindow().getDecorView());
		assertEquals(Arrays.asList(Arrays.asList(gift.getName(), code)), rows(list));
		list.getChildAt(0).findViewById(R.id.mygifts_copy).performClick();
		assertEquals(code, clipboard());

		// a grab adds its code at the top
		GiftPackageInfo next = mostCodesLeft(gift.getProdID());
		assertEquals("1", server.getGiftNumber(context, next.getProdID()).getCode());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(next.getName(), lastCode()), rows(list).get(0));
		assertEquals(2, rows(list).size());

		server.logoutUser(context); // as the user page does, then back to the main screen
		// Pausing and resuming the main screen lets it see the logout; the list then empties and
		// shows its empty view.
		mainController.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows(list).isEmpty());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}

	// ---- the rules ----

	@Test
	public void loggedOutAGrabAsksTheUserToRegisterOrLogIn() throws Exception {
		GiftCenterFragment frag = openGiftTab();
		// A grab by a logged-out user opens registration instead; the start may come late, so the
		// test waits for it.
		grabbableRow(frag).findViewById(R.id.gift_item_action).performClick();
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(UserRegisterActivity.class.getName(), started(main));

		WebView home = (WebView) main.homeFrag.getView().findViewById(R.id.webview_home_fragment);
		shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, GETCODE + "102");
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(UserRegisterActivity.class.getName(), started(main));

		GiftContentActivity activity = details("102", "仙途问道独家礼包");
		activity.findViewById(R.id.giftcontent_action).performClick();
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(UserRegisterActivity.class.getName(), started(activity));
	}

	@Test
	public void withNoCodesLeftTheServersMessageShows() throws Exception {
		GiftCenterFragment frag = openGiftTab();
		logIn();
		// the list marks the gift as gone
		GiftPackageInfo gone = frag.giftInfoList.get(5);
		assertEquals(NONE_LEFT, gone.getProdID());
		assertEquals("0", gone.getSurPlusCount());
		// the details page toasts the server's message
		GiftContentActivity activity = details(NONE_LEFT, gone.getName());
		activity.findViewById(R.id.giftcontent_action).performClick();
		TestSupport.waitFor(() -> "礼包已经被领完了，请关注下一批".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the button keeps its grab label, because no code was stored.
		assertEquals("立即抢号", ((TextView) activity.findViewById(R.id.giftcontent_action)).getText().toString());
		// a gift link shows it in the dialog
		WebView home = (WebView) main.homeFrag.getView().findViewById(R.id.webview_home_fragment);
		shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, GETCODE + NONE_LEFT);
		// A link shows the failure title, the server's message and a confirm button, but no gift
		// name.
		assertEquals(Arrays.asList("领取失败", "礼包已经被领完了，请关注下一批", "确定"), codeDialog());
	}

	@Test
	public void aGiftForBoundPhonesOpensTheBindPhonePage() throws Exception {
		GiftCenterFragment frag = openGiftTab();
		logIn();
		ListView list = ((PullToRefreshListView) frag.getView().findViewById(R.id.gift_listview)).getRefreshableView();
		// The phone-only gift is second in the list; its row is child (header count + 1 - first
		// visible position).
		assertEquals(NEEDS_PHONE, frag.giftInfoList.get(1).getProdID());
		list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition()).findViewById(R.id.gift_item_action).performClick();
		// From the list, the failure dialog also names the gift, and its button leads to the
		// bind-phone page.
		assertEquals(Arrays.asList("领取失败", "仙途问道绑定手机专属礼包", "该礼包仅限绑定手机的用户领取，请先绑定手机", "确定"), codeDialog());
		tapDialogButton();
		Intent bind = shadowOf(main).getNextStartedActivity();
		assertEquals(SdkActivity.class.getName(), bind.getComponent().getClassName());
		// The started intent must carry the same action as SdkActivity's bind-phone intent, and no
		// code is stored.
		assertEquals(SdkActivity.createBindPhoneIntent(context).getAction(), bind.getAction());
		assertTrue(MyGiftFragment.giftInfoList.isEmpty());

		GiftContentActivity activity = details(NEEDS_PHONE, "仙途问道绑定手机专属礼包");
		activity.findViewById(R.id.giftcontent_action).performClick();
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The details page skips the dialog: it toasts the server's message and opens SdkActivity
		// directly.
		assertEquals("该礼包仅限绑定手机的用户领取，请先绑定手机", ShadowToast.getTextOfLatestToast());
		assertEquals(SdkActivity.class.getName(), started(activity));

		OfficialWebPageActivity site = officialSite();
		WebView page = (WebView) site.findViewById(R.id.webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, GETCODE + NEEDS_PHONE);
		assertEquals(Arrays.asList("领取失败", "该礼包仅限绑定手机的用户领取，请先绑定手机", "确定"), codeDialog());
		tapDialogButton();
		assertEquals(SdkActivity.class.getName(), started(site));
	}
}
