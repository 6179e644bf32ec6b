/*
 * Stand-in for the app's own server, which can't be had here: the game-centre calls (api.gamecenter.example/v1/...):
 * games, gifts and their codes, articles, the helper robot, and the counts. Every reply is the envelope
 * {"code", "result", "msg"} that NetGetResult reads: code "1" success, "0" failure, "2" phone not bound.
 */
package com.veltafen.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GameCenter {

	private final List<JSONObject> games, gifts, articles, classes, robot;
	private final String robotUnknown;
	private final UserCenter users;
	private final Map<String, String> captchas;
	/** mid -> the gift codes that user got, in the order got */
	private final Map<String, List<JSONObject>> userGifts = new HashMap<String, List<JSONObject>>();
	/** mid -> the netids of the games that user has installed */
	private final Map<String, Set<String>> userGames = new HashMap<String, Set<String>>();

	GameCenter(JSONObject data, UserCenter users, Map<String, String> captchas) {
		this.users = users;
		this.captchas = captchas;
		games = list(data.optJSONArray("games"));
		gifts = list(data.optJSONArray("gifts"));
		articles = list(data.optJSONArray("articles"));
		classes = list(data.optJSONArray("articleClasses"));
		robot = list(data.optJSONArray("robot"));
		robotUnknown = data.optString("robotUnknown");
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.optJSONObject(i));
		return list;
	}

	/** the reply to a call, or null when the path is none of these calls */
	JSONObject call(StubServer.Req r) throws JSONException {
		switch (r.path) {
		case "/v1/netgame/netgamelist":
			return gameList(r);
		case "/v1/netgame/gameinfo":
			return gameInfo(r);
		case "/v1/gift/giftlist":
			return giftList(r);
		case "/v1/gift/giftinfo":
			return giftInfo(r);
		case "/v1/gift/getgift":
			return getGift(r);
		case "/v1/user/mygift":
			return myGift(r);
		case "/v1/comment/robot":
			return robot(r);
		case "/v1/article/articlelist":
			return articleList(r);
		case "/v1/article/articleinfo":
			return articleInfo(r);
		case "/v1/count/netgame":
			return countGame(r);
		case "/v1/netgame/countuserhitgame":
			return countClick(r);
		case "/v1/netgame/installgame":
			return installGame(r);
		default:
			return null;
		}
	}

	static JSONObject reply(String code, Object result, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("result", result).put("msg", msg);
	}

	static JSONObject fail(String msg) throws JSONException {
		return reply("0", "", msg);
	}

	/** curPage is 1-based; perPageCount 0 (or none) gives all */
	private static <T> List<T> page(List<T> all, StubServer.Req r) {
		int per = r.intParam("perPageCount", 0);
		if (per <= 0)
			return all;
		int from = (Math.max(1, r.intParam("curPage", 1)) - 1) * per;
		return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + per));
	}

	private static boolean contains(String text, String keyword) {
		return text.toLowerCase().contains(keyword.toLowerCase());
	}

	private static JSONObject byKey(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list)
			if (o.optString(key).equals(value))
				return o;
		return null;
	}

	private JSONObject game(String netid) {
		return byKey(games, "id", netid);
	}

	/** the users' count shown for a game: its own plus the clicks counted here */
	private static int userCount(JSONObject g) {
		return g.optInt("userCount") + g.optInt("clicks");
	}

	// ---- games ----

	/** ranked by downloads; keyword matches name or type; each row has the keys of every caller */
	private JSONObject gameList(StubServer.Req r) throws JSONException {
		String keyword = r.param("keyword");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : games)
			if (keyword.isEmpty() || contains(g.optString("name"), keyword) || contains(g.optString("classname"), keyword))
				found.add(g);
		found.sort((a, b) -> a.optInt("downsum") != b.optInt("downsum") ? b.optInt("downsum") - a.optInt("downsum")
				: a.optInt("id") - b.optInt("id"));
		JSONArray result = new JSONArray();
		for (JSONObject g : page(found, r))
			result.put(new JSONObject().put("id", g.optString("id")).put("name", g.optString("name"))
					.put("iconUrl", g.optString("iconUrl")).put("package", g.optString("package"))
					.put("config", g.optString("config")).put("userCount", userCount(g))
					.put("downUrl", g.optString("downUrl")).put("version", g.optString("version"))
					.put("versioncode", g.optInt("versioncode")).put("siteUrl", g.optString("siteUrl"))
					.put("downsum", g.optInt("downsum")).put("jifen", userCount(g))
					.put("classname", g.optString("classname")));
		return reply("1", result, "ok");
	}

	private JSONObject gameInfo(StubServer.Req r) throws JSONException {
		JSONObject g = game(r.param("netid"));
		if (g == null)
			return fail("游戏不存在");
		JSONArray shots = g.optJSONArray("screenshots");
		JSONArray urls = new JSONArray();
		for (int i = 0; shots != null && i < shots.length(); i++)
			urls.put(new JSONObject().put("introImgUrl", shots.optString(i)));
		return reply("1", new JSONObject().put("id", g.optString("id")).put("name", g.optString("name"))
				.put("siteUrl", g.optString("siteUrl")).put("type", g.optString("classname"))
				.put("intro", g.optString("intro")).put("currentState", g.optString("currentState"))
				.put("iconUrl", g.optString("iconUrl")).put("userCount", userCount(g))
				.put("downUrl", g.optString("downUrl")).put("downsum", g.optInt("downsum"))
				.put("introImgNum", String.valueOf(urls.length())).put("introImgUrls", urls), "ok");
	}

	// ---- gifts ----

	private int handedOut(JSONObject gift) {
		return gift.optInt("handedOut");
	}

	private int surplus(JSONObject gift) {
		return gift.optJSONArray("codes").length() - handedOut(gift);
	}

	private String giftGameName(JSONObject gift) {
		JSONObject g = game(gift.optString("netid"));
		return g == null ? "" : g.optString("name");
	}

	private String giftIcon(JSONObject gift) {
		JSONObject g = game(gift.optString("netid"));
		return g == null ? "" : g.optString("iconUrl");
	}

	private JSONObject giftRow(JSONObject gift) throws JSONException {
		return new JSONObject().put("prodID", gift.optString("prodID")).put("name", gift.optString("name"))
				.put("iconUrl", giftIcon(gift)).put("operateTime", gift.optString("operateTime"))
				.put("beginRobTime", gift.optString("beginRobTime"))
				.put("userCount", gift.optInt("userCount") + handedOut(gift)).put("surPlusCount", surplus(gift));
	}

	/** newest first; keyword matches the gift's or its game's name */
	private JSONObject giftList(StubServer.Req r) throws JSONException {
		String keyword = r.param("keyword");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject gift : gifts)
			if (keyword.isEmpty() || contains(gift.optString("name"), keyword) || contains(giftGameName(gift), keyword))
				found.add(gift);
		found.sort((a, b) -> b.optString("operateTime").compareTo(a.optString("operateTime")));
		JSONArray result = new JSONArray();
		for (JSONObject gift : page(found, r))
			result.put(giftRow(gift));
		return reply("1", result, "ok");
	}

	private JSONObject giftInfo(StubServer.Req r) throws JSONException {
		JSONObject gift = byKey(gifts, "prodID", r.params.containsKey("prodId") ? r.param("prodId") : r.param("prodID"));
		if (gift == null)
			return fail("礼包不存在");
		JSONObject g = game(gift.optString("netid"));
		return reply("1", giftRow(gift).put("gameName", giftGameName(gift))
				.put("siteUrl", g == null ? "" : g.optString("siteUrl"))
				.put("gameDownUrl", g == null ? "" : g.optString("downUrl"))
				.put("giftIntro", gift.optString("giftIntro")), "ok");
	}

	/** the user named by userid, when cpAuthtoken is one the user centre issued to that user; else null */
	private String loggedIn(StubServer.Req r) {
		String mid = users.midOfCpAuthtoken(r.param("cpAuthtoken"));
		return mid != null && mid.equals(r.param("userid")) ? mid : null;
	}

	private List<JSONObject> giftsOf(String mid) {
		return userGifts.computeIfAbsent(mid, m -> new ArrayList<JSONObject>());
	}

	/** hands a logged-in user the next unused code of the gift and keeps it for that user */
	private JSONObject getGift(StubServer.Req r) throws JSONException {
		String mid = loggedIn(r);
		if (mid == null)
			return fail("请先登录后再领取礼包");
		JSONObject gift = byKey(gifts, "prodID", r.param("prodID"));
		if (gift == null)
			return fail("礼包不存在");
		if (r.params.containsKey("vcode")) { // a captcha answer, checked against the code of its session
			String session = r.cookies.get("ASP.NET_SessionId");
			String code = session == null ? null : captchas.remove(session);
			if (code == null || !code.equalsIgnoreCase(r.param("vcode")))
				return fail("验证码错误");
		}
		for (JSONObject mine : giftsOf(mid))
			if (mine.optString("prodID").equals(gift.optString("prodID")))
				return fail("您已经领取过该礼包，激活码：" + mine.optString("code"));
		if (gift.optBoolean("needsPhone") && !users.phoneBound(mid))
			return reply("2", "", "该礼包仅限绑定手机的用户领取，请先绑定手机");
		if (surplus(gift) <= 0)
			return fail("礼包已经被领完了，请关注下一批");
		String code = gift.optJSONArray("codes").optString(handedOut(gift));
		gift.put("handedOut", handedOut(gift) + 1);
		JSONObject mine = new JSONObject().put("prodID", gift.optString("prodID")).put("name", gift.optString("name"))
				.put("code", code).put("iconUrl", giftIcon(gift));
		giftsOf(mid).add(mine);
		String msg = "领取成功，激活码已存入“我的礼包”";
		return reply("1", new JSONObject(mine.toString()).put("msg", msg), msg);
	}

	private JSONObject myGift(StubServer.Req r) throws JSONException {
		String mid = loggedIn(r);
		if (mid == null)
			return fail("请先登录");
		JSONArray result = new JSONArray();
		for (JSONObject mine : giftsOf(mid))
			result.put(mine);
		return reply("1", result, "ok");
	}

	// ---- the helper robot ----

	/** the words of a text: runs of Chinese characters give each character and each pair of neighbours, other runs a word each */
	private static Set<String> words(String text) {
		Set<String> words = new LinkedHashSet<String>();
		StringBuilder run = new StringBuilder();
		boolean han = false;
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? Character.toLowerCase(text.charAt(i)) : ' ';
			boolean isHan = Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
			if (run.length() > 0 && (!Character.isLetterOrDigit(c) || isHan != han)) {
				if (!han)
					words.add(run.toString());
				else
					for (int j = 0; j < run.length(); j++) {
						words.add(run.substring(j, j + 1));
						if (j + 1 < run.length())
							words.add(run.substring(j, j + 2));
					}
				run.setLength(0);
			}
			if (Character.isLetterOrDigit(c)) {
				run.append(c);
				han = isHan;
			}
		}
		return words;
	}

	/**
	 * The answers of the game's (or any game's) questions that share the most words with the question; a word
	 * found in n questions counts 1/n, and a question must share words worth 2 at least.
	 */
	private JSONObject robot(StubServer.Req r) throws JSONException {
		String netid = r.param("netid");
		Set<String> asked = words(r.param("content"));
		List<JSONObject> pairs = new ArrayList<JSONObject>();
		Map<String, Integer> seen = new HashMap<String, Integer>();
		for (JSONObject pair : robot)
			if (pair.optString("netid").equals(netid) || pair.optString("netid").equals("0")) {
				pairs.add(pair);
				for (String w : words(pair.optString("question")))
					seen.merge(w, 1, Integer::sum);
			}
		Map<JSONObject, Double> scores = new LinkedHashMap<JSONObject, Double>();
		for (JSONObject pair : pairs) {
			double score = 0;
			for (String w : words(pair.optString("question")))
				if (asked.contains(w))
					score += 1.0 / seen.get(w);
			if (score >= 2)
				scores.put(pair, score);
		}
		List<JSONObject> best = new ArrayList<JSONObject>(scores.keySet());
		best.sort((a, b) -> Double.compare(scores.get(b), scores.get(a)));
		StringBuilder answer = new StringBuilder();
		for (int i = 0; i < best.size() && i < Math.max(1, r.intParam("sum", 1)); i++)
			answer.append(i > 0 ? "\n" : "").append(best.get(i).optString("answer"));
		return reply("1", answer.length() > 0 ? answer.toString() : robotUnknown, "ok");
	}

	// ---- articles ----

	private String className(String sclassid) {
		JSONObject c = byKey(classes, "id", sclassid);
		return c == null ? "" : c.optString("name");
	}

	/**
	 * The game's articles of one kind (classid 1 news, 2 strategy), newest first, of one category (sclassid, "0" all)
	 * and with the keyword in title or text; msg lists the categories the game's articles of that kind fall in.
	 */
	private JSONObject articleList(StubServer.Req r) throws JSONException {
		String classid = r.param("classid"), netid = r.param("netid"), sclassid = r.param("sclassid");
		String keyword = r.param("keyword");
		List<JSONObject> found = new ArrayList<JSONObject>();
		Set<String> categories = new LinkedHashSet<String>();
		for (JSONObject a : articles) {
			if (!a.optString("classid").equals(classid) || !(netid.isEmpty() || a.optString("netid").equals(netid)))
				continue;
			categories.add(a.optString("sclassid"));
			if ((sclassid.isEmpty() || sclassid.equals("0") || a.optString("sclassid").equals(sclassid))
					&& (keyword.isEmpty() || contains(a.optString("title"), keyword) || contains(a.optString("content"), keyword)))
				found.add(a);
		}
		found.sort((a, b) -> b.optString("addtime").compareTo(a.optString("addtime")));
		JSONArray result = new JSONArray();
		for (JSONObject a : page(found, r))
			result.put(new JSONObject().put("id", a.optString("id")).put("title", a.optString("title"))
					.put("classname", className(a.optString("sclassid"))).put("clicksum", a.optInt("clicksum"))
					.put("addtime", a.optString("addtime")));
		StringBuilder msg = new StringBuilder();
		for (JSONObject c : classes)
			if (categories.contains(c.optString("id")))
				msg.append(msg.length() > 0 ? "," : "").append(c.optString("name")).append(",").append(c.optString("id"));
		return reply("1", result, msg.toString());
	}

	/** one article, with its game; reading it adds a click */
	private JSONObject articleInfo(StubServer.Req r) throws JSONException {
		JSONObject a = byKey(articles, "id", r.param("articleid"));
		if (a == null)
			return fail("文章不存在");
		a.put("clicksum", a.optInt("clicksum") + 1);
		JSONObject g = game(a.optString("netid"));
		return reply("1", new JSONObject().put("articleid", a.optString("id")).put("title", a.optString("title"))
				.put("content", a.optString("content")).put("addtime", a.optString("addtime"))
				.put("netid", a.optString("netid")).put("name", g == null ? "" : g.optString("name"))
				.put("jifen", g == null ? 0 : userCount(g)).put("downsum", g == null ? 0 : g.optInt("downsum"))
				.put("iconUrl", g == null ? "" : g.optString("iconUrl"))
				.put("android", g == null ? "" : g.optString("downUrl")), "ok");
	}

	// ---- counts ----

	private JSONObject countGame(StubServer.Req r) throws JSONException {
		JSONObject g = game(r.param("netid"));
		if (g == null)
			return fail("游戏不存在");
		if (!r.param("type").equals("down"))
			return fail("不支持的统计类型");
		g.put("downsum", g.optInt("downsum") + 1);
		return reply("1", g.optInt("downsum"), "ok");
	}

	private JSONObject countClick(StubServer.Req r) throws JSONException {
		JSONObject g = game(r.param("netid"));
		if (g == null)
			return fail("游戏不存在");
		g.put("clicks", g.optInt("clicks") + 1);
		return reply("1", userCount(g), "ok");
	}

	/** records the user's installed games (netIdList "3,7,12"); the reply lists all recorded for the user */
	private JSONObject installGame(StubServer.Req r) throws JSONException {
		String mid = r.param("mid");
		if (!users.exists(mid))
			return fail("用户不存在");
		Set<String> mine = userGames.computeIfAbsent(mid, m -> new LinkedHashSet<String>());
		for (String id : r.param("netIdList").split(","))
			if (game(id.trim()) != null)
				mine.add(id.trim());
		return reply("1", new JSONArray(mine), "ok");
	}
}
