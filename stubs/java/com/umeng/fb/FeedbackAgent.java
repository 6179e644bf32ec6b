/*
 * Stand-in for the Umeng feedback SDK, which no registry serves. There is no feedback service here:
 * the conversations are kept on the device, in the app's shared preferences "umeng_feedback".
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;

import java.util.UUID;

public class FeedbackAgent {
	private static final String PREFS_NAME = "umeng_feedback";
	private static final String KEY_DEFAULT_ID = "default_conversation_id";

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The user's conversation with the developers; made, with a new id, on the first call. */
	public synchronized Conversation getDefaultConversation() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_DEFAULT_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEFAULT_ID, id).commit();
		}
		return new Conversation(context, id);
	}

	public Conversation getConversationById(String id) {
		return new Conversation(context, id);
	}
}
