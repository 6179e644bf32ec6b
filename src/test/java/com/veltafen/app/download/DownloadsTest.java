package com.veltafen.app.download;

import static com.veltafen.app.TestSupport.visibleTexts;
import static com.veltafen.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.TestSupport;
import com.veltafen.app.activity.GameContentActivity;
import com.veltafen.app.activity.MainActivity;
import com.veltafen.app.bean.NetResultInfo;
import com.veltafen.app.dao.GameDao;
import com.veltafen.app.fragment.PersonalFragment;
import com.veltafen.app.handler.UpdateHandler;
import com.veltafen.app.net.NetGetResult;
import com.veltafen.app.utils.AppLocalFileUtils;
import com.veltafen.app.utils.SharedPreferenceUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// a fresh app process: these singletons keep the context, files and listeners of the test that made them
		for (Class<?> c : new Class<?>[] { AppLocalFileUtils.class, SharedPreferenceUtils.class, DownloadDBMgr.class,
				DownloadTaskManager.class, UpdateHandler.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		MainActivity.personalFrag = new PersonalFragment();
		DownloadDialog.hadDownload = false;
	}

	/** The user's tap on a view of a dialog that a worker thread shows is handled on that thread. */
	private static void tap(final View view) throws InterruptedException {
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

	/** How often the server has counted a game's download. */
	private static int downSum(String name) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("keyword", name));
		NetResultInfo info = new NetGetResult().build4Result("http://api.gamecenter.example/v1/netgame/netgamelist", params);
		return new JSONArray(info.getResult()).getJSONObject(0).getInt("downsum");
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void gameDetailsDownloadFetchesTheGameCountsItAndOpensItsInstall() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_mine).performClick();
		waitFor(() -> new GameDao(app).queryGameNetId("xinghe.apk") != null);
		final int downs = downSum("星河战纪");

		final GameContentActivity details = Robolectric.buildActivity(GameContentActivity.class,
				new Intent(main, GameContentActivity.class).putExtra("netid", "50")).setup().get();
		waitFor(() -> details.findViewById(R.id.all_content).getVisibility() == View.VISIBLE);
		details.findViewById(R.id.content_download).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println(visibleTexts(dialog.getWindow().getDecorView()));
		tap(dialog.findViewById(R.id.tv_download_ensure_download_dialog));

		AppLocalFileUtils files = AppLocalFileUtils.getInstance(app);
		final File apk = new File(files.APP_DOWN_FILE_PATH, "xinghe.apk");
		for (int i = 0; i < 500 && !apk.exists(); i++)
			sleep(20);
		assertTrue(apk.exists());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String shown = null;
		while (shown == null && !shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			List<Notification> all = shadowOf(nm).getAllNotifications();
			if (!all.isEmpty()) {
				View v = all.get(0).contentView.apply(app, null);
				shown = ((TextView) v.findViewById(R.id.notify_state)).getText().toString();
			}
		}
		System.out.println("shown " + shown);
		waitFor(() -> downSum("星河战纪") == downs + 1);
		System.out.println("mine " + MainActivity.mine_point.getVisibility());
		Intent install = shadowOf(details).getNextStartedActivity();
		System.out.println("install " + install);
		System.out.println("len " + apk.length() + " temp " + java.util.Arrays.toString(new File(files.APP_DOWN_FILE_TEMP_PATH).list()));
	}
}
