/*
 * Drives AccountActivity's sign-in WebView. Page load errors become an error dialog with the code.
 * Navigation to a URL whose last path segment is signInSuccessOAuth2.do is passed to
 * AccountActivity.onActivityResult as request 1001 with RESULT_OK, with the URL as data, and the
 * activity then always finishes.
 */
package com.sec.android.iap.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SignInWebViewClient extends WebViewClient {
	final AccountActivity accountActivity;

	SignInWebViewClient(AccountActivity activity) {
		this.accountActivity = activity;
	}

	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		this.accountActivity.showErrorWithCode(errorCode, description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The URL is trimmed before parsing so surrounding whitespace cannot change the last path
		// segment.
		Uri uri = Uri.parse(url.trim());
		if ("signInSuccessOAuth2.do".equals(uri.getLastPathSegment()))
			try {
				Intent callbackIntent = new Intent();
				callbackIntent.setData(uri);
				this.accountActivity.onActivityResult(1001, Activity.RESULT_OK, callbackIntent);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.accountActivity.finish();
			}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
