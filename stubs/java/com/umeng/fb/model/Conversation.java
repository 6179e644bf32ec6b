/*
 * Stand-in for the Umeng feedback SDK, which no registry serves: one feedback conversation, its
 * replies kept on the device (shared preferences "umeng_feedback", as JSON under the conversation's
 * id), since there is no feedback service here to send them to.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private static final String PREFS_NAME = "umeng_feedback";
	private static final String KEY_PREFIX = "conversation_";

	private final Context context;
	private final String id;

	public Conversation(Context context, String id) {
		this.context = context.getApplicationContext();
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The replies so far, oldest first. */
	public List<Reply> getReplyList() {
		List<Reply> replies = new ArrayList<Reply>();
		JSONArray array = read();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				replies.add(new Reply(item.optString("content"), item.optLong("created_at")));
			}
		}
		return replies;
	}

	/** Adds the user's reply at the end of the conversation and keeps it. */
	public void addUserReply(String content) {
		synchronized (Conversation.class) {
			JSONArray array = read();
			JSONObject item = new JSONObject();
			try {
				item.put("content", content);
				item.put("created_at", System.currentTimeMillis());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			array.put(item);
			prefs().edit().putString(KEY_PREFIX + id, array.toString()).commit();
		}
	}

	private JSONArray read() {
		String json = prefs().getString(KEY_PREFIX + id, null);
		if (json != null) {
			try {
				return new JSONArray(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONArray();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
