/*
 * Stand-in for the app's own server, which can't be had here: the user-centre calls (pay.usercenter.example/paysdk/...,
 * and the avatar upload on pay.paysdk.example): accounts, login sessions (the JSESSIONID cookie), the tokens the game
 * centre checks, nicknames and avatars. Every reply is {"respCode", "respMsg"}: respCode "success", or else respMsg
 * says what went wrong.
 */
package com.veltafen.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserCenter {

	private static final String AVATAR_PATH = "/paysdk/upload/avatar/";

	/** account -> {account, password, nickname, mid, phone} */
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> byMid = new HashMap<String, JSONObject>();
	private final Set<String> generated = new HashSet<String>();
	private final Map<String, String> cpAuthtokens = new HashMap<String, String>();
	/** JSESSIONID -> {mid, authtoken, cpAuthtoken} */
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private int nextMid = 10001;

	UserCenter(JSONArray users) {
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			add(u.optString("account"), u.optString("password"), u.optString("nickname"), u.optString("phone"));
		}
	}

	private JSONObject add(String account, String password, String nickname, String phone) {
		JSONObject u = new JSONObject();
		try {
			u.put("account", account).put("password", password).put("nickname", nickname)
					.put("mid", String.valueOf(nextMid++)).put("phone", phone);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		accounts.put(account, u);
		byMid.put(u.optString("mid"), u);
		return u;
	}

	static String token(int bytes) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			s.append(String.format("%02X", StubServer.RANDOM.nextInt(256)));
		return s.toString();
	}

	boolean exists(String mid) {
		return byMid.containsKey(mid);
	}

	String midOfCpAuthtoken(String cpAuthtoken) {
		return cpAuthtokens.get(cpAuthtoken);
	}

	boolean phoneBound(String mid) {
		return exists(mid) && !byMid.get(mid).optString("phone").isEmpty();
	}

	/** the uploaded avatar a GET names, or null when the request is none */
	byte[] avatarFile(StubServer.Req r) {
		if (!r.host.equals("pay.paysdk.example") || !r.path.startsWith(AVATAR_PATH) || !r.path.endsWith(".png"))
			return null;
		synchronized (avatars) {
			return avatars.get(r.path.substring(AVATAR_PATH.length(), r.path.length() - 4));
		}
	}

	static JSONObject reply(boolean success, Object respMsg) throws JSONException {
		return new JSONObject().put("respCode", success ? "success" : "error").put("respMsg", respMsg);
	}

	/** the reply to a call, or null when the path is none of these calls */
	JSONObject call(StubServer.Req r) throws JSONException {
		if (r.host.equals("pay.paysdk.example"))
			return r.path.equals("/paysdk/appuser/avatar.do") ? uploadAvatar(r) : null;
		switch (r.path) {
		case "/paysdk/appuser/reg.json":
			return register(r);
		case "/paysdk/appuser/login.json":
			return login(r);
		case "/paysdk/appuser/generateAccount.json":
			return generateAccount();
		case "/paysdk/appuser/editinfo.do":
			return editInfo(r);
		case "/paysdk/appuser/logout.json":
			return logout(r);
		case "/paysdk/user/avatar/find.do":
			return findAvatar(r);
		default:
			return null;
		}
	}

	/** new tokens for a user; the game centre checks the cpAuthtoken */
	private JSONObject issueTokens(JSONObject u) throws JSONException {
		String authtoken = token(16), cpAuthtoken = token(16);
		cpAuthtokens.put(cpAuthtoken, u.optString("mid"));
		return new JSONObject().put("mid", u.optString("mid")).put("authtoken", authtoken).put("cpAuthtoken", cpAuthtoken);
	}

	private JSONObject register(StubServer.Req r) throws JSONException {
		String account = r.param("account"), password = r.param("password");
		if (account.isEmpty())
			return reply(false, "账号不能为空");
		if (accounts.containsKey(account))
			return reply(false, "该账号已被注册");
		if (password.length() < 6 || password.length() > 20)
			return reply(false, "密码长度应为6-20位");
		JSONObject u = add(account, password, r.param("nickname"), "");
		return reply(true, issueTokens(u).put("account", account));
	}

	/** checks the password, opens a session (JSESSIONID cookie) and issues the tokens */
	private JSONObject login(StubServer.Req r) throws JSONException {
		JSONObject u = accounts.get(r.param("account"));
		if (u == null)
			return reply(false, "账号不存在");
		if (!u.optString("password").equals(r.param("password")))
			return reply(false, "密码错误");
		JSONObject session = issueTokens(u);
		String id = token(16);
		sessions.put(id, session);
		r.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/; HttpOnly");
		return reply(true, new JSONObject(session.toString()).put("nickname", u.optString("nickname"))
				.put("is_bind_phone", phoneBound(u.optString("mid"))));
	}

	/** an account name nobody has and that was not handed out before */
	private JSONObject generateAccount() throws JSONException {
		String account;
		do {
			account = "gc" + (100000 + StubServer.RANDOM.nextInt(900000));
		} while (accounts.containsKey(account) || generated.contains(account));
		generated.add(account);
		return reply(true, account);
	}

	/** the user of the session the request's JSESSIONID cookie names, or null */
	private JSONObject sessionUser(StubServer.Req r) {
		JSONObject session = sessions.get(r.cookies.get("JSESSIONID"));
		return session == null ? null : byMid.get(session.optString("mid"));
	}

	private JSONObject editInfo(StubServer.Req r) throws JSONException {
		JSONObject u = sessionUser(r);
		if (u == null)
			return reply(false, "请先登录");
		if (r.param("nickname").isEmpty())
			return reply(false, "昵称不能为空");
		u.put("nickname", r.param("nickname"));
		return reply(true, "修改成功");
	}

	/** ends the session and withdraws its cpAuthtoken */
	private JSONObject logout(StubServer.Req r) throws JSONException {
		JSONObject session = sessions.remove(r.cookies.get("JSESSIONID"));
		if (session != null)
			cpAuthtokens.remove(session.optString("cpAuthtoken"));
		return reply(true, "已退出登录");
	}

	/** avatar.do: the multipart part "img" becomes the avatar of the session's user */
	private JSONObject uploadAvatar(StubServer.Req r) throws JSONException {
		JSONObject u = sessionUser(r);
		if (u == null)
			return reply(false, "请先登录");
		String type = r.header("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		byte[] image = b < 0 ? null : part(r.body, type.substring(b + 9).replace("\"", "").trim(), "img");
		if (image == null || image.length == 0)
			return reply(false, "没有收到图片");
		synchronized (avatars) {
			avatars.put(u.optString("mid"), image);
		}
		return reply(true, avatarUrl(u.optString("mid")));
	}

	private static String avatarUrl(String mid) {
		return "http://pay.paysdk.example" + AVATAR_PATH + mid + ".png";
	}

	private JSONObject findAvatar(StubServer.Req r) throws JSONException {
		String mid = r.param("mid");
		synchronized (avatars) {
			if (!avatars.containsKey(mid))
				return reply(false, "该用户没有上传头像");
		}
		return reply(true, avatarUrl(mid));
	}

	/** the content of the multipart part with the given name, or null */
	private static byte[] part(byte[] body, String boundary, String name) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int headersStart = at + delimiter.length;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (headersEnd < 0)
				return null;
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
			if (next < 0)
				return null;
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			if (headers.matches("(?is).*content-disposition:[^\r\n]*name=\"" + name + "\".*")) {
				byte[] content = new byte[next - headersEnd - 4];
				System.arraycopy(body, headersEnd + 4, content, 0, content.length);
				return content;
			}
			at = next + 2;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
