/*
 * Opens an article screen with a game name and an article id, and checks that it shows the name,
 * hides its progress indicator and loads the server's article HTML into the WebView. Loading is
 * asynchronous, so the test waits until the WebView shadow has recorded a loadDataWithBaseURL call
 * before asserting.
 */
package com.veltafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RaiderNewsContentActivityTest {

	@Before
	public void setUp() {
		TestSupport.freshStart();
	}

	@Test
	public void anArticleShowsTheServersContentUnderTheGamesName() {
		// as a row of the game's strategy list opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RaiderNewsContentActivity.class)
				.putExtra("name", "仙途问道").putExtra("articleid", "1005");
		final RaiderNewsContentActivity activity = Robolectric.buildActivity(RaiderNewsContentActivity.class, intent)
				.setup().get();
		final WebView web = (WebView) activity.findViewById(R.id.content_webview);
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);

		assertEquals("仙途问道", ((TextView) activity.findViewById(R.id.content_gamename)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
		// Only the last loadDataWithBaseURL call is checked: its MIME type and its body must both
		// match exactly.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		assertEquals("text/html", page.mimeType);
		assertEquals("<p>第一天做完主线到30级，第二天刷除妖任务，第三天参加帮派篝火，经验翻倍。</p>", page.data);
	}
}
