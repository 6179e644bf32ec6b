/*
 * Covers the download and self-update flows end to end: confirming a download from a game's
 * details page or a web page link, the progress notification, and the downloads page with pause,
 * resume, install and delete. It also covers the version offer at start and from the More screen,
 * name clashes, the free-space check and a file missing on the server. Each test starts with empty
 * download and temp folders and judges results by the files on disk, the rows of the download
 * table, the shadow notification manager and the started intents. Downloads and their dialogs run
 * on worker threads, so taps are posted to the view's own handler and checks poll with waitFor.
 */
package com.veltafen.app.download;

import static com.veltafen.app.TestSupport.visibleTexts;
import static com.veltafen.app.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.sun.net.httpserver.HttpServer;
import com.veltafen.app.TestSupport;
import com.veltafen.app.activity.GameContentActivity;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.activity.MoreContentActivity;
import com.veltafen.app.bean.NetResultInfo;
import com.veltafen.app.dao.GameDao;
import com.veltafen.app.handler.UpdateHandler;
import com.veltafen.app.net.NetGetResult;
import com.veltafen.app.utils.AppLocalFileUtils;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	/**
	 * MIME type handed to the WebView download listener and expected on every install intent.
	 */
	private static final String APK = "application/vnd.android.package-archive";
	/**
	 * Base of the server's apk URLs; the tests fetch the same URLs directly to get the bytes a
	 * finished download must equal.
	 */
	private static final String FILES = "http://api.gamecenter.example/files/apk/";

	private Application app;
	private AppLocalFileUtils dirs;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		// and a device whose download folders are empty (AppLocalFileUtils stays: the image loader keeps its folders)
		dirs = AppLocalFileUtils.getInstance(app);
		for (String dir : new String[] { dirs.APP_DOWN_FILE_PATH, dirs.APP_DOWN_FILE_TEMP_PATH }) {
			// Only files directly inside the two folders are deleted; listFiles gives null for a
			// missing folder, which the loop condition covers.
			File[] old = new File(dir).listFiles();
			for (int i = 0; old != null && i < old.length; i++)
				old[i].delete();
		}
	}

	/** The main screen, on a device that looked for a new version less than 12 hours ago. */
	private ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	/**
	 * Runs all work already posted to the main looper.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on a view of a dialog that a worker thread shows: the tap is handled on that thread. */
	private static void tap(final View view) throws InterruptedException {
		// Waits until the view is attached, so getHandler is not null, then posts the click to
		// that handler and blocks for up to 5 s; a false from await fails the test.
		waitFor(() -> view.getHandler() != null);
		final CountDownLatch done = new CountDownLatch(1);
		view.getHandler().post(new Runnable() {
			@Override
			public void run() {
				view.performClick();
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	/** The dialog on show that holds the given button. */
	private static Dialog shownDialog(final int button) {
		// Only the latest dialog is checked, so an older dialog holding the same button does not
		// satisfy the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(button) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads the whole body from the URL; it serves as the expected file content.
	 */
	private static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static byte[] read(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/** How often the server has counted a game's download. */
	private static int downSum(String name) throws Exception {
		// Searches the game list with the name as keyword and reads downsum from the first result.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("keyword", name));
		NetResultInfo info = new NetGetResult().build4Result("http://api.gamecenter.example/v1/netgame/netgamelist", params);
		return new JSONArray(info.getResult()).getJSONObject(0).getInt("downsum");
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The state line of the download notification on show, or null. */
	private String notificationState() {
		// Only the first notification is read; apply inflates its RemoteViews so the text of
		// notify_state can be read like an ordinary view.
		List<Notification> all = shadowOf(notifications()).getAllNotifications();
		if (all.isEmpty())
			return null;
		View view = all.get(0).contentView.apply(app, null);
		return ((TextView) view.findViewById(R.id.notify_state)).getText().toString();
	}

	/** The rows kept in UUDownload.db: file name, state, finished size, folder. */
	private List<String> dbRows() {
		List<String> rows = new ArrayList<String>();
		// Reads the download table directly; each row becomes file name, state, finished size and
		// folder joined by spaces, which the tests compare as whole strings.
		android.database.Cursor c = DownloadDBMgr.getInstance(app).getReadableDatabase().rawQuery(
				"select filename, downloadState, finishedSize, fileDir from download", null);
		while (c.moveToNext())
			rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getLong(2) + " " + c.getString(3));
		c.close();
		return rows;
	}

	/** A task paused in an earlier run, with its part file of the full size in the temp folder; gives that part file. */
	private File pausedTask(String name, long finished, long total) throws IOException {
		DownloadBean paused = new DownloadBean();
		paused.setUrl(FILES + name);
		paused.setDownloadState(DownloadState.PAUSE);
		paused.setDownloading_fileDir(dirs.APP_DOWN_FILE_TEMP_PATH);
		paused.setDownloading_fileName(name);
		paused.setFinishedSize(finished);
		paused.setTotalSize(total);
		// The task is stored through DownloadTaskManager, the same way the app stores its tasks.
		DownloadTaskManager.getInstance(app).insertDownloadTask(paused);
		File temp = new File(dirs.APP_DOWN_FILE_TEMP_PATH, name + ".temp");
		// setLength gives the part file its full size without writing data, so only the stored
		// finished size tells where a resume begins.
		RandomAccessFile part = new RandomAccessFile(temp, "rw");
		part.setLength(total);
		part.close();
		return temp;
	}

	/** Starts the app and opens the Mine tab's downloads page. */
	private MainActivity openDownloadsPage() {
		MainActivity main = startMain().get();
		// Each click is followed by an idle so the tab and then the downloads page are shown
		// before the next step.
		main.findViewById(R.id.tv_mine).performClick();
		idle();
		main.findViewById(R.id.user_download).performClick();
		idle();
		return main;
	}

	/** The network between the app and the replacement server: the first answer stops after half its body until released. */
	private static class SlowLink {
		/**
		 * Range header of every request, in arrival order; the resume test compares this list.
		 */
		final List<String> ranges = new CopyOnWriteArrayList<String>();
		final CountDownLatch release = new CountDownLatch(1);
		final HttpServer server;

		SlowLink() throws IOException {
			// Port 0 binds a free port on the address named by the stubserver.address property,
			// and backlog 0 takes the system default.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("stubserver.address")), 0), 0);
			server.createContext("/", ex -> {
				String range = ex.getRequestHeaders().getFirst("Range");
				ranges.add(range);
				// Each request is sent on to the same path on the API host with the same Range
				// header, and the whole answer is read into memory before anything is sent back.
				HttpURLConnection c = (HttpURLConnection) new URL("http://api.gamecenter.example" + ex.getRequestURI()).openConnection();
				c.setRequestProperty("Range", range);
				byte[] body = c.getInputStream().readAllBytes();
				// The full body length is announced even when half is held back, so the client
				// sees an unfinished transfer rather than a short file.
				ex.sendResponseHeaders(c.getResponseCode(), body.length);
				OutputStream out = ex.getResponseBody();
				// Only the first request is held: half its body, 121344 of 242688 bytes by integer
				// division, goes out, then the handler waits for release for up to 15 s. Later
				// requests send nothing before the wait, and they go straight through once release
				// has been counted down.
				int held = ranges.size() == 1 ? body.length / 2 : 0;
				out.write(body, 0, held);
				out.flush();
				try {
					release.await(15, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				out.write(body, held, body.length - held);
				out.close();
			});
			server.start();
		}

		/**
		 * The link uses the bound host and port with the same apk path as the server's.
		 */
		String url(String name) {
			return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort()
					+ "/files/apk/" + name;
		}
	}

	/** Job 1 and the finish: details page, dialog, file into the temp folder, count, red dot, notification, install. */
	@Test
	public void gameDetailsDownloadIsFetchedCountedAndInstalled() throws Exception {
		final MainActivity main = startMain().get();
		main.findViewById(R.id.tv_mine).performClick(); // the Mine tab keeps the server's games (gameInfo)
		// The game's entry must be stored before the details page can be used.
		waitFor(() -> new GameDao(app).queryGameNetId("xinghe.apk") != null);
		// The count before the download, so the rise by exactly one can be checked at the end.
		final int downs = downSum("星河战纪");

		final GameContentActivity details = Robolectric.buildActivity(GameContentActivity.class,
				new Intent(main, GameContentActivity.class).putExtra("netid", "50")).setup().get();
		waitFor(() -> details.findViewById(R.id.all_content).getVisibility() == View.VISIBLE);
		details.findViewById(R.id.content_download).performClick();
		// The dialog shows the file name and its 204800 bytes as 205 kB.
		Dialog dialog = shownDialog(R.id.tv_download_ensure_download_dialog);
		assertEquals(Arrays.asList("下载提示", "文件名：xinghe.apk", "大小：205 kB", "确定", "取消"),
				visibleTexts(dialog.getWindow().getDecorView()));
		tap(dialog.findViewById(R.id.tv_download_ensure_download_dialog));

		File apk = new File(dirs.APP_DOWN_FILE_PATH, "xinghe.apk");
		// Waits up to 500 times 20 ms, about 10 s, for the finished file in the download folder,
		// sleeping because the transfer runs off the main thread.
		for (int i = 0; i < 500 && !apk.exists(); i++)
			Thread.sleep(20);
		// the UI thread takes the progress as the download posted it: the notification shows it
		String shown = null;
		// Runs the main looper one task at a time and reads the notification after each, catching
		// the progress state before later tasks remove the notification; the idle that follows
		// runs the rest.
		while (shown == null && !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			shown = notificationState();
		}
		assertTrue(shown, shown.matches("已下载:\\d+%  下载速度:.+/S"));
		idle();
		// The red dots on the Mine tab and on the downloads entry are static fields, shown once
		// the download finishes.
		assertEquals(View.VISIBLE, MainActivity.mine_point.getVisibility());
		assertEquals(View.VISIBLE, MainActivity.personalFrag.download_point.getVisibility());
		assertNull(notificationState());

		assertArrayEquals(fetch(FILES + "xinghe.apk"), read(apk));
		// No part file is left in the temp folder.
		assertEquals(0, new File(dirs.APP_DOWN_FILE_TEMP_PATH).list().length);
		// The table keeps the row as finished with the full 204800 bytes and the temp folder as
		// its folder, although the file itself is in the download folder.
		waitFor(() -> dbRows().equals(Arrays.asList("xinghe.apk finished 204800 " + dirs.APP_DOWN_FILE_TEMP_PATH)));
		Intent install = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The server's count rises by one for this download.
		waitFor(() -> downSum("星河战纪") == downs + 1);
	}

	/** Job 4, job 2's pause and resume, and the rules: the pause is kept in UUDownload.db, the resume asks by Range. */
	@Test
	public void notificationLeadsToTheDownloadsPageWherePauseIsKeptAndResumeGoesOnByRange() throws Exception {
		SlowLink link = new SlowLink();
		try {
			ActivityController<MainActivity> controller = startMain();
			final MainActivity main = controller.get();
			// a file link in the home page
			WebView web = (WebView) main.findViewById(R.id.webview_home_fragment);
			// Fires the home WebView's download listener with a SlowLink URL for a 242688-byte
			// apk.
			shadowOf(web).getDownloadListener().onDownloadStart(link.url("longcheng.apk"), "", "", APK, 242688);
			shownDialog(R.id.tv_download_ensure_download_dialog).findViewById(R.id.tv_download_ensure_download_dialog).performClick();
			// half the file has come: the notification shows the progress
			waitFor(() -> notificationState() != null && notificationState().matches("已下载:(49|50)%  下载速度:.+/S"));

			Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
			// Sending the notification's PendingIntent starts MainActivity; handing that intent to
			// the existing controller with newIntent switches to page 3, where the downloads list
			// is shown.
			notification.contentIntent.send();
			Intent back = shadowOf(app).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
			controller.newIntent(back);
			idle();
			assertEquals(3, main.viewPager.getCurrentItem());
			final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elv_download);
			assertTrue(list.isShown());
			list.expandGroup(0);
			idle();
			// the row comes from UUDownload.db, with the size the task had when it was written there
			List<String> row = visibleTexts(list);
			assertEquals(Arrays.asList("正在下载", "longcheng.apk", "下载完成"), Arrays.asList(row.get(0), row.get(1), row.get(4)));
			assertTrue(row.get(2).endsWith("/237.00KB") && row.get(3).endsWith("KB/s"));

			// Pausing comes first and only then is the held half released, so the task stops at
			// 121344 bytes, half the file and 118.50KB in the list.
			main.findViewById(R.id.img_start_pause_downloading_item).performClick();
			link.release.countDown();
			waitFor(() -> visibleTexts(list).contains("暂停下载") && visibleTexts(list).contains("118.50KB/237.00KB"));
			assertEquals(Arrays.asList("longcheng.apk pause 121344 " + dirs.APP_DOWN_FILE_TEMP_PATH), dbRows());
			assertEquals("已下载:50%  暂停", notificationState());

			main.findViewById(R.id.img_start_pause_downloading_item).performClick();
			waitFor(() -> dbRows().equals(Arrays.asList("longcheng.apk finished 242688 " + dirs.APP_DOWN_FILE_TEMP_PATH)));
			// The first request asked for the whole file and the resumed one started at the paused
			// size.
			assertEquals(Arrays.asList("bytes=0-242688", "bytes=121344-242688"), link.ranges);
			File apk = new File(dirs.APP_DOWN_FILE_PATH, "longcheng.apk");
			assertArrayEquals(fetch(FILES + "longcheng.apk"), read(apk));
			assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
			assertNull(shadowOf(app).getNextStartedActivity()); // once, though the page has added listeners of its own
			idle();
			// Afterwards only the two group headers are visible.
			assertEquals(Arrays.asList("正在下载", "下载完成"), visibleTexts(list));
		} finally {
			// Stopping in finally frees the port even when an assertion fails, and the zero delay
			// stops it at once.
			link.server.stop(0);
		}
	}

	/** Job 2: the Mine tab's fourth page lists the task paused in an earlier run and the finished files; it installs and deletes. */
	@Test
	public void downloadsPageListsPausedTasksAndFinishedFilesInstallsAndDeletes() throws Exception {
		File done = new File(dirs.APP_DOWN_FILE_PATH, "sanguo.apk");
		// A finished file put straight into the download folder, holding the server's bytes.
		Files.write(done.toPath(), fetch(FILES + "sanguo.apk"));
		// Paused at 108032 of 216064 bytes, which the list shows as 105.50KB of 211.00KB.
		final File temp = pausedTask("haidao.apk", 108032, 216064);

		MainActivity main = openDownloadsPage();
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elv_download);
		list.expandGroup(1);
		idle();
		List<String> rows = visibleTexts(list);
		// Group 1 lists finished files with their name and size; index 5 is the open button.
		assertEquals(Arrays.asList("正在下载", "下载完成", "sanguo.apk", "178 kB"), rows.subList(0, 4));
		assertEquals("打开", rows.get(5));
		main.findViewById(R.id.tv_open_file_downloaded_item).performClick();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		assertEquals(done.getPath(), install.getData().getPath());

		list.expandGroup(0);
		idle();
		assertEquals(Arrays.asList("正在下载", "haidao.apk", "105.50KB/211.00KB", "暂停下载", "下载完成"), visibleTexts(list));
		// A long press on the downloading row asks to delete; yes removes the part file and the
		// table row but not the finished file.
		main.findViewById(R.id.ll_downloading_item).performLongClick();
		Dialog sure = shownDialog(R.id.warning_yes);
		assertTrue(visibleTexts(sure.getWindow().getDecorView()).contains("确定删除?"));
		sure.findViewById(R.id.warning_yes).performClick();
		waitFor(() -> !temp.exists() && dbRows().isEmpty());
		assertEquals(Arrays.asList("正在下载", "下载完成"), visibleTexts(list));
		assertTrue(done.exists());
	}

	/** Job 5 at the start: 1.5 s after it app.xml is read, the higher version is offered, downloaded and installed; once in 12 hours. */
	@Test
	public void startOffersTheHigherVersionAndInstallsItAtMostOnceIn12Hours() throws Exception {
		TestSupport.setLastUpdateCheck(0); // never looked before
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		final Dialog offer = shownDialog(R.id.warning_yes);
		assertEquals(Arrays.asList("提示", "1. 新增礼包搜索\n2. 修复下载暂停后无法继续的问题\n3. 优化首页加载速度", "确定", "取消"),
				visibleTexts(offer.getWindow().getDecorView()));
		tap(offer.findViewById(R.id.warning_yes));
		// The offer closes and exactly one downloaded app file is found.
		waitFor(() -> !offer.isShowing() && dirs.findOldVeltafenAppFiles().length == 1);
		File apk = dirs.findOldVeltafenAppFiles()[0];
		assertTrue(apk.getName(), apk.getName().matches("veltafenApp\\d{14}\\.apk"));
		assertArrayEquals(fetch("http://dl.gamecenter.example/app/client.apk"), read(apk));
		// peek leaves the intent queued, so the next call can read it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());

		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// A second start right afterwards shows no new dialog, since the last check is less than
		// 12 hours old.
		assertTrue(ShadowDialog.getLatestDialog() == offer);
		// Moving the last check 12 hours back makes the next start offer the version again.
		UpdateHandler.getInstance(app).setLastCheckUpdate(System.currentTimeMillis() - 12 * 3600 * 1000L); // 12 hours on
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(shownDialog(R.id.warning_yes) != offer);
	}

	/** Job 5 from the More screen, and the version rule: only a versionCode above the installed one is offered. */
	@Test
	public void moreScreenCheckOffersOnlyAHigherVersion() throws Exception {
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// The package info is changed in place for the checks that follow; with 2 installed, the
		// server's version is not higher and no offer comes.
		installed.versionCode = 2;
		MoreContentActivity more = Robolectric.buildActivity(MoreContentActivity.class).setup().get();
		more.findViewById(R.id.checkupdata).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, more.findViewById(R.id.need_updata).getVisibility());

		// With 1 installed, the server's version is higher and the offer shows.
		installed.versionCode = 1;
		more.findViewById(R.id.checkupdata).performClick();
		Dialog offer = shownDialog(R.id.warning_yes);
		assertTrue(visibleTexts(offer.getWindow().getDecorView()).contains("1. 新增礼包搜索\n2. 修复下载暂停后无法继续的问题\n3. 优化首页加载速度"));
		// A new screen shows the need_updata mark once an offer has been made.
		more = Robolectric.buildActivity(MoreContentActivity.class).setup().get();
		assertEquals(View.VISIBLE, more.findViewById(R.id.need_updata).getVisibility());
	}

	/** The rule on a name already in the download folder: the new file gets the time before its extension. */
	@Test
	public void aNameTakenInTheDownloadFolderGetsTheTimeAdded() throws Exception {
		File old = new File(dirs.APP_DOWN_FILE_PATH, "jifeng.apk");
		// A file already in the download folder holding three ASCII bytes, which must stay
		// untouched.
		Files.write(old.toPath(), "old".getBytes());
		MainActivity main = startMain().get();
		WebView web = (WebView) main.findViewById(R.id.webview_home_fragment);
		shadowOf(web).getDownloadListener().onDownloadStart(FILES + "jifeng.apk", "", "", APK, 227328);
		shownDialog(R.id.tv_download_ensure_download_dialog).findViewById(R.id.tv_download_ensure_download_dialog).performClick();
		waitFor(() -> dbRows().size() == 1 && dbRows().get(0).contains(" finished "));
		// The stored name is the first field of the row; it keeps the name and extension with
		// digits between them.
		String name = dbRows().get(0).split(" ")[0];
		assertTrue(name, name.matches("jifeng\\d+\\.apk"));
		assertArrayEquals(fetch(FILES + "jifeng.apk"), read(new File(dirs.APP_DOWN_FILE_PATH, name)));
		assertEquals("old", new String(read(old)));
	}

	/** The dialog's space check: a file larger than the free space is not fetched. */
	@Test
	public void aFileLargerThanTheFreeSpaceIsNotFetched() {
		MainActivity main = startMain().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Block count 1000 with 40 free and 40 available blocks; the 181248-byte file does not
		// fit.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 40, 40); // 160 KB free
		WebView web = (WebView) main.findViewById(R.id.webview_home_fragment);
		shadowOf(web).getDownloadListener().onDownloadStart(FILES + "jijia.apk", "", "", APK, 181248);
		shownDialog(R.id.tv_download_ensure_download_dialog).findViewById(R.id.tv_download_ensure_download_dialog).performClick();
		assertEquals("当前内存空间不足", ShadowToast.getTextOfLatestToast());
		idle();
		// A refused download leaves no table row and no part file.
		assertTrue(dbRows().isEmpty());
		assertEquals(0, new File(dirs.APP_DOWN_FILE_TEMP_PATH).list().length);
	}

	/** A file the server no longer has: the resumed task fails once, though the page was opened twice, and nothing is installed. */
	@Test
	public void aFileTheServerLacksFailsTheDownloadOnceAndIsNotInstalled() throws Exception {
		// A task paused at 1024 of 4096 bytes for a file the server does not have.
		pausedTask("gone.apk", 1024, 4096);

		MainActivity main = openDownloadsPage();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.elv_download);
		// Expanding group 0, then group 1, then group 0 again binds the downloading row more than
		// once; the single toast below shows that the failure is reported once.
		list.expandGroup(0);
		list.expandGroup(1);
		list.expandGroup(0);
		idle();
		main.findViewById(R.id.img_start_pause_downloading_item).performClick();
		// The row turns to failed and keeps the 1024 bytes it had.
		waitFor(() -> dbRows().equals(Arrays.asList("gone.apk failed 1024 " + dirs.APP_DOWN_FILE_TEMP_PATH)));
		idle();
		// Exactly one toast, a failure message that includes the 404 status.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载失败:"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
		assertEquals(0, new File(dirs.APP_DOWN_FILE_PATH).list().length);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
