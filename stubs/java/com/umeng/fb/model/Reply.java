/*
 * Stand-in for the Umeng feedback SDK, which no registry serves: one reply in a feedback
 * conversation, its text and when it was written (milliseconds since 1970).
 */
package com.umeng.fb.model;

public class Reply {
	public final String content;
	public final long created_at;

	public Reply(String content, long created_at) {
		this.content = content;
		this.created_at = created_at;
	}
}
