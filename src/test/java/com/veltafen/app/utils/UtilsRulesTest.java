/*
 * Pins down four rules in the utilities. JsonParser turns a getgift reply into a GetGiftInfo and
 * throws on one without a code, and it joins the recogniser's words. Utils.randomPwd output passes
 * StringUtils.isNumAndWord, and NetWorkUtils.getFileLength reports the length the server gives.
 * Only the last test starts the server.
 */
package com.veltafen.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltafen.app.TestSupport;
import com.veltafen.app.bean.GetGiftInfo;
import com.veltafen.app.bean.NetResultInfo;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules in the utilities that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void giftCodeIsReadFromTheGetgiftReply() throws Exception {
		NetResultInfo reply = new NetResultInfo();
		reply.setCode("1");
		reply.setResult("{\"prodID\":\"101\",\"name\":\"新手礼包\",\"code\":\"AB-12\",\"iconUrl\":\"http://x/1.png\"}");
		reply.setMsg("领取成功");
		GetGiftInfo info = JsonParser.parseGetGiftCode(reply);
		assertEquals("AB-12", info.getCode());
		assertEquals("新手礼包", info.getName());
		assertEquals("领取成功", info.getMsg());

		// The same reply object is reused with a result that lacks "code". Parsing must now throw
		// JSONException, and any other outcome fails through the AssertionError.
		reply.setResult("{\"name\":\"no code\"}");
		try {
			JsonParser.parseGetGiftCode(reply);
			throw new AssertionError("a reply without a code must throw");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void spokenWordsAreJoinedFromTheRecognizerResult() {
		// Only the first candidate of each cw list counts: the second list also holds "x", which
		// must not appear in the joined text.
		assertEquals("仙途问道", JsonParser.parseIatResult(
				"{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"仙途\"}]},{\"cw\":[{\"w\":\"问道\"},{\"w\":\"x\"}]}]}"));
	}

	@Test
	public void randomPasswordsPassTheRegisterCheck() {
		for (int i = 0; i < 50; i++) {
			String pwd = Utils.randomPwd(6).toString();
			assertEquals(6, pwd.length());
			assertTrue(pwd, StringUtils.isNumAndWord(pwd));
		}
		assertFalse(StringUtils.isNumAndWord("abc_123"));
		assertFalse(StringUtils.isNumAndWord("密码123456"));
	}

	@Test
	public void fileLengthIsTheServersContentLength() {
		TestSupport.startServer();
		assertEquals(204800, NetWorkUtils.getFileLength("http://api.gamecenter.example/files/apk/xinghe.apk"));
	}
}
