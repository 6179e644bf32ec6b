/*
 * Stand-in for ShareSDK's one-key share panel, which no registry serves. It keeps what is to be
 * shared, and show hands the title, text and link to Android's own share sheet (an ACTION_SEND
 * chooser), so sharing reaches the user's apps. What only ShareSDK's own platforms use (single
 * sign-on, its progress notification, the comment and site name of Qzone) has no place there.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String siteUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/** The text, followed by the link (url, else titleUrl, else siteUrl) when the text does not hold it already. */
	public void show(Context context) {
		String link = url != null ? url : titleUrl != null ? titleUrl : siteUrl;
		String body = text != null ? text : "";
		if (link != null && !body.contains(link)) {
			body = body.length() > 0 ? body + "\n" + link : link;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
