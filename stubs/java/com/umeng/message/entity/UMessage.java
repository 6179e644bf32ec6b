/*
 * Stand-in for the Umeng push SDK, which no registry serves: a push message as the push service
 * hands it to the app's handlers (title and text of the notification, custom the app's own payload).
 */
package com.umeng.message.entity;

public class UMessage {
	public String title;
	public String text;
	/** empty when the message carries no payload of the app's */
	public String custom = "";
}
