/*
 * Exercises the entries of the More screen: share, about, clearing the cache, checking for an
 * update and feedback. setUp builds a fresh MoreContentActivity, and tap clicks an entry, idles
 * the main looper and returns the intent the screen started. Each test then inspects that intent
 * or hands it to Robolectric to build the next screen. Update checks run on a thread of their own,
 * so those tests poll with TestSupport.waitFor, and the decline test finds that thread by its
 * stack frames.
 */
package com.veltafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltafen.app.TestSupport;
import com.veltafen.app.dialog.MyProgressDialog;
import com.veltafen.app.handler.UpdateHandler;
import com.veltafen.app.utils.AppLocalFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MoreContentActivityTest {

	private Application app;
	private MoreContentActivity more;

	@Before
	public void setUp() {
		TestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		more = Robolectric.buildActivity(MoreContentActivity.class).setup().get();
	}

	/**
	 * Returns null when the click started nothing; getNextStartedActivity also removes the intent
	 * from the shadow's queue, so a second call sees the next one.
	 */
	private Intent tap(int id) {
		more.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void shareHandsTheTextAndLinkToTheShareSheet() {
		Intent chooser = tap(R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share goes through a chooser that wraps an ACTION_SEND intent; its subject is the
		// share string resource and its text ends with the client download link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://dl.gamecenter.example/app/client.apk"));
	}

	@Test
	public void aboutShowsTheAppVersion() {
		Intent intent = tap(R.id.about_us);
		// The about screen is built from the very intent More started, so any extras it carries
		// reach the screen.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
		assertEquals("版本号：V1.0.0",
				((TextView) about.findViewById(R.id.tv_app_version_about_us_activity)).getText().toString());
		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());
	}

	/**
	 * Creates missing parent folders and writes three bytes, so the file exists and is not empty;
	 * the same file is returned so the caller can keep it.
	 */
	private static File write(File file) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return file;
	}

	@Test
	public void clearCacheRemovesCachedImagesAndTempFilesOnceConfirmed() throws Exception {
		String icon = "http://api.gamecenter.example/files/icons/57.png";
		// Loading with disk caching on puts a file for this URL into the image loader's disk
		// cache, which the clearing must then remove.
		ImageLoader.getInstance().loadImageSync(icon, new DisplayImageOptions.Builder().cacheOnDisk(true).build());
		File cachedIcon = ImageLoader.getInstance().getDiskCache().get(icon);
		assertTrue(cachedIcon.exists());
		String root = AppLocalFileUtils.getInstance(app).APP_TEMP_FILE_ROOT_PATH;
		// Three kinds of file in the app's temp root: one inside a subfolder, an apk and a text
		// file at the root, so the test can tell which of them the clearing removes.
		File temp = write(new File(root, "share/shot.jpg"));
		File apk = write(new File(root, "game57.apk"));
		File txt = write(new File(root, "notes.txt"));

		more.findViewById(R.id.clean_cache).performClick();
		assertTrue(TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定删除?"));
		// Declining closes the warning dialog and deletes nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.warning_no).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(cachedIcon.exists() && temp.exists());

		more.findViewById(R.id.clean_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.warning_yes).performClick();
		assertEquals("清除完毕!", ShadowToast.getTextOfLatestToast());
		// The toast comes before the deletion has finished, so the test polls for the files to
		// disappear.
		TestSupport.waitFor(() -> !cachedIcon.exists() && !temp.exists());
		// The apk and the text file at the root stay, and so does the share folder, while the file
		// inside it is gone.
		assertTrue(apk.exists() && txt.exists() && temp.getParentFile().isDirectory());
	}

	@Test
	public void checkUpdateAsksTheServer() {
		UpdateHandler update = UpdateHandler.getInstance(app);
		// Resetting the flag first means a true value seen later was set by this check.
		update.setHasNewUpdate(false);
		more.findViewById(R.id.checkupdata).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
		TestSupport.waitFor(() -> update.getHasNewUpdate()); // the server offers version 2
		// the red dot on the next visit
		MoreContentActivity again = Robolectric.buildActivity(MoreContentActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.need_updata).getVisibility());
	}

	/** A check thread (it serves the update dialog) started since the given threads, while it lives. */
	private static boolean checkThreadLives(Set<Thread> before) {
		// A thread counts when it was not among the threads taken before and any of its frames
		// belongs to a nested or anonymous class of MoreContentActivity, whose names start with
		// the class name and a dollar sign.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (!before.contains(thread.getKey()) && frame.getClassName().startsWith(MoreContentActivity.class.getName() + "$"))
					return true;
		return false;
	}

	@Test
	public void aDeclinedUpdateEndsTheCheckThread() throws Exception {
		// The snapshot keeps threads that existed before the click, such as those of earlier
		// checks, from being counted.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		more.findViewById(R.id.checkupdata).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.warning_no) != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.warning_no).getHandler() != null);
		final View no = ShadowDialog.getLatestDialog().findViewById(R.id.warning_no);
		// While the dialog waits for an answer, the check thread is still alive.
		assertTrue(checkThreadLives(before));
		no.getHandler().post(no::performClick); // the dialog's taps come on the thread that shows it
		TestSupport.waitFor(() -> !checkThreadLives(before));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackSendsAReplyAndKeepsTheConversation() {
		Intent intent = tap(R.id.about_feedback);
		assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
		ListView replies = (ListView) feedback.findViewById(R.id.lv_reply_feedback_activity);
		assertEquals(0, replies.getAdapter().getCount());

		// An empty send is refused with a toast and adds no reply.
		feedback.findViewById(R.id.btn_send_feedback_activity).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		EditText content = (EditText) feedback.findViewById(R.id.et_content_feedback_activity);
		content.setText("礼包领取后没有激活码");
		feedback.findViewById(R.id.btn_send_feedback_activity).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", content.getText().toString());
		// populateItems lays out the list's rows so that visibleTexts can find the sent text in
		// them.
		shadowOf(replies).populateItems();
		assertTrue(TestSupport.visibleTexts(replies).contains("礼包领取后没有激活码"));

		// the conversation is there the next time
		FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class, tap(R.id.about_feedback)).setup().get();
		ListView list = (ListView) again.findViewById(R.id.lv_reply_feedback_activity);
		// The second feedback screen loads the one stored entry, so the conversation persisted
		// between the two screens.
		assertEquals(1, list.getAdapter().getCount());
	}
}
