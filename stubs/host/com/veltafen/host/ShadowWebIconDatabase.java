/*
 * Stand-in for the device's WebView icon database, part of the Android host that Robolectric does not
 * provide (its WebViewFactory has no provider). A device keeps page icons here; this one keeps none.
 * Registered for every run in robolectric.properties.
 */
package com.veltafen.host;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

	private static final WebIconDatabase NONE = new WebIconDatabase() {
		public void open(String path) {
		}

		public void close() {
		}

		public void removeAllIcons() {
		}

		public void requestIconForPageUrl(String url, IconListener listener) {
		}

		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
		}

		public void retainIconForPageUrl(String url) {
		}

		public void releaseIconForPageUrl(String url) {
		}
	};

	@Implementation
	protected static WebIconDatabase getInstance() {
		return NONE;
	}
}
