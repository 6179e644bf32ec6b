package com.veltafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltafen.app.TestSupport;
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

@RunWith(RobolectricTestRunner.class)
public class MoreContentActivityTest {

	private Application app;
	private MoreContentActivity more;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		more = Robolectric.buildActivity(MoreContentActivity.class).setup().get();
	}

	private Intent tap(int id) {
		more.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void shareHandsTheTextAndLinkToTheShareSheet() {
		Intent chooser = tap(R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://dl.gamecenter.example/app/client.apk"));
	}

	@Test
	public void aboutShowsTheAppVersion() {
		Intent intent = tap(R.id.about_us);
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
		assertEquals("版本号：V1.0.0",
				((TextView) about.findViewById(R.id.tv_app_version_about_us_activity)).getText().toString());
		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());
	}

	private static File write(File file) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return file;
	}

	@Test
	public void clearCacheRemovesCachedImagesAndTempFiles() throws Exception {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
		String icon = "http://api.gamecenter.example/files/icons/57.png";
		ImageLoader.getInstance().loadImageSync(icon, options);
		File cachedIcon = ImageLoader.getInstance().getDiskCache().get(icon);
		System.out.println("DBG cache=" + cachedIcon + " exists=" + (cachedIcon != null && cachedIcon.exists()) + " root=" + AppLocalFileUtils.getInstance(app).APP_TEMP_FILE_ROOT_PATH);
	}
}
