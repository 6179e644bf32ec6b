/*
 * Robolectric tests of the account screens against the stub server. Each test drives the real
 * Activities and dialogs by clicks, uses TestSupport.waitFor while the app's network threads post
 * back, and checks toasts, views, stored settings and the server's state. setUp resets the app
 * with TestSupport.freshStart and marks the user logged out, so every test begins as a guest;
 * newUser registers and logs in through NetServer when a user is needed. One MainActivity
 * controller lives in main: mine builds it, open pauses it behind the screen it started, back
 * resumes it and tearDown destroys it.
 */
package com.veltafen.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.TestSupport;
import com.veltafen.app.bean.GiftPackageInfo;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.dialog.CaptchaDialog;
import com.veltafen.app.fragment.MyGiftFragment;
import com.veltafen.app.net.NetBase;
import com.veltafen.app.net.NetGetResult;
import com.veltafen.app.net.NetServer;
import com.veltafen.app.utils.AppLocalFileUtils;
import com.veltafen.app.utils.SharedPreferenceUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

/** Accounts: register, quick register, login, auto-login, profile, nickname, avatar, logout, user centre, captcha. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Counter appended to account names so two made in the same millisecond still differ.
	 */
	private static int seq;
	private Application app;
	private SharedPreferenceUtils sp;
	/**
	 * Set by mine. open and back work on it, and tearDown destroys it unless a test already did so
	 * and set it to null.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		TestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		// start as a guest who logged out
		sp = SharedPreferenceUtils.getInstance(app);
		sp.setIsLogout(true);
	}

	@After
	public void tearDown() {
		if (main != null) {
			// Runs pause, stop and destroy in lifecycle order so the Activity and its fragments
			// are torn down before the next test.
			main.pause().stop().destroy();
		}
	}

	// ---- the jobs ----

	@Test
	public void registerFromTheMineTabLogsTheNewUserIn() {
		// The Mine tab's register view starts UserRegisterActivity, which open collects from
		// MainActivity's shadow.
		mine().findViewById(R.id.register).performClick();
		UserRegisterActivity reg = open(UserRegisterActivity.class);
		String account = newAccount();
		fill(reg, account, "pass1234", "新人" + account);
		reg.findViewById(R.id.btn_enter).performClick();
		// Registration runs on a worker thread; the screen finishing shows the reply came back,
		// and only then are the toast and the stored account checked.
		TestSupport.waitFor(() -> reg.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// back resumes MainActivity so the Mine tab redraws with the new user's nickname.
		assertShowsUser(back(), "新人" + account);
		assertEquals(account, sp.getUserAccount());
	}

	@Test
	public void quickRegisterFillsTheServersAccountAndARandomPassword() {
		UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// Quick register asks the server for an account, so the test waits until the account field
		// is filled.
		reg.findViewById(R.id.btn_fastregist).performClick();
		TestSupport.waitFor(() -> text(reg, R.id.et_account).length() > 0);
		String account = text(reg, R.id.et_account);
		// The generated password is six letters or digits, and the field keeps it masked.
		assertTrue(text(reg, R.id.et_pwd).matches("[0-9A-Za-z]{6}"));
		assertTrue(((EditText) reg.findViewById(R.id.et_pwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
		// The nickname defaults to a fixed prefix followed by the server's account.
		assertEquals("用户:" + account, text(reg, R.id.et_name));
		reg.findViewById(R.id.btn_enter).performClick();
		TestSupport.waitFor(() -> reg.isFinishing());
		assertEquals(account, sp.getUserAccount());
		assertShowsUser(mine(), "用户:" + account);
	}

	@Test
	public void loginWithASavedAccountFetchesGiftsAndAvatar() throws Exception {
		// a user who logged in here before, uploaded an avatar and logged out
		UserInfo user = newUser();
		byte[] avatar = png(64, Color.BLUE);
		File upload = new File(app.getCacheDir(), "up.png");
		Files.write(upload.toPath(), avatar);
		assertTrue(new NetBase().submitUserIcon(app, upload));
		new NetServer().logoutUser(app);
		File local = new File(AppLocalFileUtils.getInstance(app).APP_USER_PHOTO_PATH, user.getMid() + ".png");
		local.delete();
		GiftPackageInfo stale = new GiftPackageInfo();
		MyGiftFragment.giftInfoList.add(stale);

		mine().findViewById(R.id.login).performClick();
		UserLoginActivity login = open(UserLoginActivity.class);
		EditText account = (EditText) login.findViewById(R.id.et_account);
		// An ACTION_UP two pixels in from the field's right edge opens the saved-accounts dialog
		// that the next line reads.
		account.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, account.getWidth() - 2, 5, 0));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_listview);
		// populateItems lays out the rows from the adapter so they can be searched as children.
		shadowOf(list).populateItems();
		View row = null;
		// Picks the row whose texts include this user's account, since the list can hold other
		// saved accounts as well.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestSupport.visibleTexts(list.getChildAt(i)).contains(user.getAccount())) {
				row = list.getChildAt(i).findViewById(R.id.account_text);
			}
		}
		row.performClick();
		assertEquals(user.getAccount(), text(login, R.id.et_account));
		// Choosing the saved row fills in the stored password as well as the account.
		assertEquals("pass1234", text(login, R.id.et_pwd));
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitFor(() -> login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		View mine = back();
		assertShowsUser(mine, user.getNickName());
		// Login downloaded the server's avatar, byte for byte, into the local file deleted above,
		// and the Mine tab shows it instead of the default drawable.
		assertArrayEquals(avatar, Files.readAllBytes(local.toPath()));
		assertNotEquals(R.drawable.ic_defualt_avatar,
				shadowOf(((ImageView) mine.findViewById(R.id.user_icon)).getDrawable()).getCreatedFromResId());
		assertFalse(MyGiftFragment.giftInfoList.contains(stale));
	}

	@Test
	public void aLaterStartLogsTheStoredUserInAgain() throws Exception {
		UserInfo user = newUser();
		// The token from the first login; a different token later shows a real second login took
		// place.
		String token = sp.getAuthToken();
		// the nickname changed elsewhere, and the last login is half an hour old
		UserInfo renamed = new UserInfo();
		renamed.setNickName("改名" + user.getAccount());
		assertTrue(new NetServer().reUserNickName(app, renamed).isSucess());
		// The stored nickname goes back to the old one, so only a fresh server login can put the
		// new name on screen.
		sp.setUserNickName(user.getNickName());
		// The last login is moved 30 minutes, 1,800,000 ms, into the past.
		sp.setLoginSuccessTime(System.currentTimeMillis() - 30 * 60 * 1000);

		View mine = mine();
		// Building MainActivity starts the automatic login. needLogin turning false, then the
		// renamed nickname appearing in the Mine tab, show it finished.
		TestSupport.waitFor(() -> !sp.needLogin());
		TestSupport.waitFor(() -> renamed.getNickName().equals(text(mine, R.id.user_name)));
		assertNotEquals(token, sp.getAuthToken());
	}

	/**
	 * NATIVE graphics give real Bitmap pixels, which the transparent-corner and red-centre checks
	 * below read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profileShowsTheUserAndANewAvatarIsCroppedRoundedAndUploaded() throws Exception {
		UserInfo user = newUser();
		mine().findViewById(R.id.user_icon).performClick();
		UserDetailActivity detail = open(UserDetailActivity.class);
		assertEquals(user.getAccount(), text(detail, R.id.account));
		assertEquals(user.getMid(), text(detail, R.id.mid));
		assertEquals(user.getNickName(), text(detail, R.id.nickname));

		// camera: the photo lands in the file the app named, then the crop hands back a bitmap
		Intent camera = pickIcon(detail, R.id.sel_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the photo where the app's EXTRA_OUTPUT points, as a camera app would, and then
		// reports success with no data.
		Files.write(new File(photo.getPath()).toPath(), png(300, Color.RED));
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		// That result starts a crop of the same photo Uri.
		Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop hands back a 180×180 red bitmap in the data extra; the app then rounds it,
		// saves it locally and uploads it, confirmed by the toast.
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		Bitmap shown = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.user_icon)).getDrawable()).getBitmap();
		// Corner pixel (0,0) is fully transparent while the centre (90,90) stays red, so the
		// bitmap was cut round.
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals(Color.RED, shown.getPixel(90, 90));
		File local = new File(AppLocalFileUtils.getInstance(app).APP_USER_PHOTO_PATH, user.getMid() + ".png");
		// The local file and the copy the server serves are the same bytes.
		assertArrayEquals(Files.readAllBytes(local.toPath()), serverAvatar(user.getMid()));

		// gallery: the picked image's file goes to the crop
		File picked = new File(app.getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png(200, Color.GREEN));
		// Gallery answers every query with this path; registering it under the media authority
		// lets the app turn the picked content Uri into the file.
		Gallery.path = picked.getAbsolutePath();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		Intent pick = pickIcon(detail, R.id.sel_imgs);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The crop receives a file Uri of the picked image, not the content Uri.
		assertEquals(Uri.fromFile(picked), shadowOf(detail).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void nicknameChangesThroughChangeNameActivityAndEmptyOrSameSendsNothing() throws Exception {
		UserInfo user = newUser();
		// The controller is kept so detail can be paused and resumed, after which the new name
		// must show.
		ActivityController<UserDetailActivity> controller = Robolectric.buildActivity(UserDetailActivity.class).setup();
		UserDetailActivity detail = controller.get();
		detail.findViewById(R.id.change_nickname).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// Built from the Intent detail started, so it receives the current nickname just as the
		// app passes it.
		ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class, next).setup().get();
		EditText name = (EditText) change.findViewById(R.id.change_name);
		assertEquals(user.getNickName(), name.getText().toString());
		// The latest dialog before sending; the empty-name click must open no new one and must not
		// finish the screen.
		Dialog before = ShadowDialog.getLatestDialog();
		// An unchanged name only gives a toast.
		change.findViewById(R.id.change_enter).performClick();
		assertEquals("无需修改", ShadowToast.getTextOfLatestToast());
		name.setText("");
		change.findViewById(R.id.change_enter).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		assertFalse(change.isFinishing());

		name.setText("新名" + user.getAccount());
		change.findViewById(R.id.change_enter).performClick();
		TestSupport.waitFor(() -> change.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		assertEquals("新名" + user.getAccount(), text(detail, R.id.nickname));
		// Logging in again without a nickname takes the one the server now holds into the stored
		// settings.
		user.setNickName(null);
		new NetServer().loginUser(app, user);
		assertEquals("新名" + user.getAccount(), sp.getUserNickName());
	}

	@Test
	public void logoutEndsTheSessionAndTheMineTabShowsTheGuest() throws Exception {
		newUser();
		mine().findViewById(R.id.user_icon).performClick();
		UserDetailActivity detail = open(UserDetailActivity.class);
		detail.findViewById(R.id.user_logout).performClick();
		// Confirms the warning dialog; the logout request runs on a worker thread until detail
		// finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.warning_yes).performClick();
		TestSupport.waitFor(() -> detail.isFinishing());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		View mine = back();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.withoutuser).getVisibility());
		// The guest's name is a fixed prefix followed by six digits.
		assertTrue(text(mine, R.id.nicheng).matches("游客\\d{6}"));
		assertNotEquals(View.VISIBLE, mine.findViewById(R.id.haduser).getVisibility());
		// logged out: the session is gone, no gifts kept, and a later start stays a guest
		UserInfo rename = new UserInfo();
		rename.setNickName("x");
		// The server refuses a nickname change now, so the session ended on the server, not only
		// in the app.
		assertFalse(new NetServer().reUserNickName(app, rename).isSucess());
		assertTrue(MyGiftFragment.giftInfoList.isEmpty());
		assertTrue(sp.needLogin());
		// The old MainActivity is destroyed and main cleared so tearDown does not destroy it
		// twice; mine then builds a new one to stand for a later start.
		main.pause().stop().destroy();
		main = null;
		View later = mine();
		// 300 ms of real time for any login thread to run, then the looper runs whatever it
		// posted; the user must still be logged out.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sp.getIsLoginSuccess());
		assertEquals(View.VISIBLE, later.findViewById(R.id.withoutuser).getVisibility());
	}

	@Test
	public void userCentrePageIsForTheLoggedInUserWithTheBindPhoneRedirectWhereAsked() throws Exception {
		UserInfo user = newUser();
		mine().findViewById(R.id.tv_bindphone).performClick();
		SdkActivity page = open(SdkActivity.class);
		// The expected address carries the user's mid and the current auth token as query
		// parameters.
		String url = "http://pay.sdk-portal.example/paysdk/user?mid=" + user.getMid() + "&authtoken=" + sp.getAuthToken();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_sdk)).getLastLoadedUrl());
		SdkActivity bind = Robolectric.buildActivity(SdkActivity.class, SdkActivity.createBindPhoneIntent(app)).setup().get();
		// createBindPhoneIntent loads the same address with a redirectUrl parameter for the
		// bind-phone page appended.
		assertEquals(url + "&redirectUrl=http://pay.sdk-portal.example/paysdk/user/bindphone",
				shadowOf((WebView) bind.findViewById(R.id.wv_sdk)).getLastLoadedUrl());
	}

	@Test
	public void captchaDialogShowsTheServersImageAndHandsOnTheAnswerWithTheSession() {
		// A bare Activity hosts the dialog; the constructor already shows it, so getLatestDialog
		// finds it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] passed = new String[3];
		Object caller = new Object();
		CaptchaDialog captcha = new CaptchaDialog(host, caller);
		captcha.setIdentifyCaptchaListener((object, code, session) -> {
			passed[0] = object == caller ? "caller" : null;
			passed[1] = code;
			passed[2] = session;
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView image = (ImageView) dialog.findViewById(R.id.tv_captcha);
		// The image arrives from the server on a worker thread, so the test waits until the
		// ImageView holds a bitmap.
		TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(100, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// An empty answer gives a toast and leaves the dialog open.
		dialog.findViewById(R.id.btnLeft).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_result)).setText("4821");
		// With an answer the dialog closes and the listener gets the same caller object, the typed
		// code and a session value of the form ASP.NET_SessionId=….
		dialog.findViewById(R.id.btnLeft).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("caller", passed[0]);
		assertEquals("4821", passed[1]);
		assertTrue(passed[2], passed[2].matches("ASP\\.NET_SessionId=\\w+"));
	}

	// ---- the rules ----

	@Test
	public void registerChecksEachFieldShakingTheWrongOneAndShowsTheServersRefusal() {
		UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// Each row holds account, password, expected toast and the field that must shake: accounts
		// of 5 and 21 characters fail on length, an underscore fails on content, a 5-character
		// password fails on length and a hyphen fails on content.
		Object[][] cases = { { "abc12", "pass1234", "帐号长度不正确", R.id.et_account },
				{ "abcdefghij0123456789x", "pass1234", "帐号长度不正确", R.id.et_account },
				{ "abc_12345", "pass1234", "帐号无效..", R.id.et_account },
				{ "abc123456", "12345", "密码长度不正确", R.id.et_pwd },
				{ "abc123456", "pass-1234", "密码无效..", R.id.et_pwd } };
		for (Object[] c : cases) {
			fill(reg, (String) c[0], (String) c[1], "");
			reg.findViewById(R.id.btn_enter).performClick();
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
			// shakes also runs the previous shake to its end before the next case is clicked.
			assertTrue("shakes " + c[0], shakes(reg.findViewById((Integer) c[3])));
		}
		fill(reg, "abc123456", "pass1234", "");
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(false);
		reg.findViewById(R.id.btn_enter).performClick();
		assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		// player01 already exists on the stub server; its refusal appears as a toast and the
		// screen stays open.
		fill(reg, "player01", "pass1234", "");
		reg.findViewById(R.id.btn_enter).performClick();
		TestSupport.waitFor(() -> "失败了,该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginShakesAnEmptyFieldAndShowsTheServersMessageForAWrongPassword() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		View account = login.findViewById(R.id.et_account);
		// With both fields empty the account field shakes and nothing is sent, so no dialog
		// appears.
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(shakes(account));
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) account).setText("player01");
		((EditText) login.findViewById(R.id.et_pwd)).setText("wrong999");
		// A wrong password for player01 shows the server's message, and no login is recorded.
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(sp.getIsLoginSuccess());
	}

	// ---- helpers ----

	/** a new account on the server, logged in here through the app's own calls */
	private UserInfo newUser() throws Exception {
		// Registers and logs in through NetServer without the UI, so the stored settings hold this
		// user and an auth token.
		UserInfo user = new UserInfo();
		user.setAccount(newAccount());
		user.setPassword("pass1234");
		user.setNickName("昵称" + user.getAccount());
		user.setType(1);
		assertTrue(new NetServer().registerUser(app, user).isSucess());
		assertTrue(new NetServer().loginUser(app, user).isSucess());
		return user;
	}

	/** whether the YoYo shake moves the view, run to its end */
	private static boolean shakes(View view) {
		// 60 steps of 25 ms give 1.5 s of looper time, checked after each step. The shake ends at
		// rest again, so only a sample taken mid-animation catches the scale or rotation away from
		// rest.
		boolean moved = false;
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			moved |= view.getScaleX() != 1f || view.getRotation() != 0f;
		}
		return moved;
	}

	private static String newAccount() {
		// The millisecond clock in base 36 plus the counter, about eight characters after the
		// prefix, then 0, 1 and so on; unique within this JVM.
		return "ac" + Long.toString(System.currentTimeMillis(), 36) + (seq++);
	}

	/** the Mine tab of a new MainActivity */
	private View mine() {
		// Each call builds a new MainActivity, replacing main; the tab's fragment is the static
		// personalFrag that freshStart replaced.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tv_mine).performClick();
		// Idle so the tab switch and the fragment's view are in place before that view is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return MainActivity.personalFrag.getView();
	}

	/** the screen MainActivity just started, built from its Intent, with MainActivity paused behind it */
	private <T extends Activity> T open(Class<T> type) {
		// The started Intent must name the expected class; main is then paused, as when a new
		// screen covers it.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		main.pause();
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** back on MainActivity: it resumes and so does its Mine tab */
	private View back() {
		main.resume();
		shadowOf(Looper.getMainLooper()).idle();
		return MainActivity.personalFrag.getView();
	}

	/**
	 * The Mine tab has two groups: haduser, visible with the nickname when a user is logged in,
	 * and withoutuser for a guest.
	 */
	private static void assertShowsUser(View mine, String nickname) {
		assertEquals(View.VISIBLE, mine.findViewById(R.id.haduser).getVisibility());
		assertNotEquals(View.VISIBLE, mine.findViewById(R.id.withoutuser).getVisibility());
		assertEquals(nickname, text(mine, R.id.user_name));
	}

	/**
	 * Works on any Activity with these three field ids; tests pass an empty name where the
	 * nickname does not matter.
	 */
	private static void fill(Activity reg, String account, String password, String name) {
		((EditText) reg.findViewById(R.id.et_account)).setText(account);
		((EditText) reg.findViewById(R.id.et_pwd)).setText(password);
		((EditText) reg.findViewById(R.id.et_name)).setText(name);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** opens the avatar dialog and picks camera or gallery: the Intent the app starts for its result */
	private static Intent pickIcon(UserDetailActivity detail, int choice) {
		detail.findViewById(R.id.change_user_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		return shadowOf(detail).getNextStartedActivityForResult().intent;
	}

	private static byte[] png(int size, int color) throws Exception {
		// A solid square of the given colour encoded as PNG; the quality argument has no effect
		// for PNG.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** the avatar the server serves for a user (find.do gives its URL) */
	private byte[] serverAvatar(String mid) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mid", mid));
		// The user's mid is the only parameter, and the reply's message is used as the image URL,
		// which is then read in full.
		String url = new NetGetResult().buildUserResult(app,
				"http://pay.usercenter.example/paysdk/user/avatar/find.do", params).getRespMsg();
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** the gallery's media provider: every image is the one file */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric constructs the provider itself; the test sets it before
		 * registering the provider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with the DATA column whatever the Uri or selection, so any image the app
			// resolves maps to path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The app only reads from this provider, so writes change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
