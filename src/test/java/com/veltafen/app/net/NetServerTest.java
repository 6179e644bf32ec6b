/*
 * Runs the app's NetServer against a locally started server under Robolectric, walking the game
 * list and its ranking pages, one game's details, a gift code, and an article with its body. Every
 * step shares one Context and one NetServer, and the order matters. The first getGiftNumber comes
 * before any account exists and must give null. The second comes only after registerUser and
 * loginUser have both succeeded. Its code is not read from the reply but polled for in
 * MyGiftFragment's static list through TestSupport.waitFor.
 */
package com.veltafen.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.veltafen.app.TestSupport;
import com.veltafen.app.bean.GameInfo;
import com.veltafen.app.bean.NetResultInfo;
import com.veltafen.app.bean.RaiderNewsContentInfo;
import com.veltafen.app.bean.RaiderNewsInfo;
import com.veltafen.app.bean.UserInfo;
import com.veltafen.app.dao.GameDao;
import com.veltafen.app.fragment.MyGameFragment;
import com.veltafen.app.fragment.MyGiftFragment;
import com.veltafen.app.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** The app's own NetServer calls against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class NetServerTest {

	@Test
	public void gamesGiftCodeAndArticleComeBackFromTheServer() throws Exception {
		// The server has to be running before the first NetServer call below.
		TestSupport.startServer();
		Context context = RuntimeEnvironment.getApplication();
		NetServer server = new NetServer();

		// game list: all games into the gameInfo table, the ranking paged by 20
		List<GameInfo> all = server.getVeltafenGames(context, MyGameFragment.TYPE_GET_ALL_GAME);
		assertEquals(25, all.size());
		assertTrue(new GameDao(context).queryHadAllGameInfo());
		// With 25 games and 20 per page, page 1 holds 20 and page 2 the remaining 5. Page 3 would
		// begin after the 40th game, past all 25, so it must be empty.
		assertEquals(20, server.getGamesRank(1, 20).size());
		assertEquals(5, server.getGamesRank(2, 20).size());
		assertTrue(server.getGamesRank(3, 20).isEmpty());

		// a game's info with its screenshots
		GameInfo game = server.getGameContent("57");
		assertFalse(game.getIntroImgUrls().isEmpty());
		// The screenshot addresses are expected to come back absolute, not as paths relative to
		// the server.
		assertTrue(game.getIntroImgUrls().get(0).startsWith("http://"));

		// a gift code: refused while logged out, handed to a registered and logged-in user
		assertNull(server.getGiftNumber(context, "101"));
		UserInfo user = new UserInfo();
		// nanoTime modulo 100000 gives a suffix of at most five digits, so each run most likely
		// registers an account not used before; registerUser is asserted to succeed, so a clash
		// would fail the test.
		user.setAccount("netsrv" + System.nanoTime() % 100000);
		user.setPassword("abc123456");
		user.setNickName("net");
		assertTrue(server.registerUser(context, user).isSucess());
		assertTrue(server.loginUser(context, user).isSucess());
		// Besides returning success, the login must record itself in the shared preferences, and
		// the gift request that follows, unlike the one above, must then succeed.
		assertTrue(SharedPreferenceUtils.getInstance(context).getIsLoginSuccess());
		NetResultInfo code = server.getGiftNumber(context, "101");
		assertEquals(NetServer.CODE_SUCCES, code.getCode());
		// The code is not taken to be in MyGiftFragment.giftInfoList by the time getGiftNumber
		// returns, so the test waits until the first entry's number starts with the expected
		// prefix.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MyGiftFragment.giftInfoList.size() > 0 && MyGiftFragment.giftInfoList.get(0).getGiftNum().startsWith("XHZJ-");
			}
		});

		// an article of game 57, with its categories in msg
		List<RaiderNewsInfo> news = server.getTheGameRaider(1, 30, "57", 1, "0");
		assertFalse(news.isEmpty());
		// A comma in getAllType shows that the category list the server sends in msg reached the
		// article rows.
		assertTrue(news.get(0).getAllType().contains(","));
		RaiderNewsContentInfo article = server.getRaiderOrNewsContent(news.get(0).getId());
		// A '<' in the body is taken as the sign that the article came back as markup rather than
		// plain text.
		assertTrue(article.getContent().contains("<"));
	}
}
