/*
 * Watches AccountActivity's password-check WebView and turns a closing URL into a result for the
 * activity. A URL with query close=true is passed as request 2001. The result is RESULT_OK when
 * closedAction is passwordCheckSuccess and RESULT_FIRST_USER for any other or missing value. It
 * is 999 if building the result throws, and the activity finishes in every such case. Other URLs load normally, and
 * page errors show an error dialog.
 */
package com.sec.android.iap.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PasswordCheckWebViewClient extends WebViewClient {
	final AccountActivity accountActivity;

	PasswordCheckWebViewClient(AccountActivity activity) {
		this.accountActivity = activity;
	}

	public void onReceivedError(WebView view, int errorCode, String description, 
			String failingUrl) {
		this.accountActivity.showErrorWithCode(errorCode, description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url.trim());
		String closeThePageStr = uri.getQueryParameter("close");
		if ((!TextUtils.isEmpty(closeThePageStr)) && ("true".equals(closeThePageStr))) {
			Intent intent = new Intent();
			try {
				intent.setData(uri);
				String closeAction = uri.getQueryParameter("closedAction");
				if ("passwordCheckSuccess".equals(closeAction))
					this.accountActivity.onActivityResult(2001, Activity.RESULT_OK, intent);
				else
					this.accountActivity.onActivityResult(2001, Activity.RESULT_FIRST_USER, intent);
			} catch (Exception e) {
				e.printStackTrace();
				this.accountActivity.onActivityResult(2001, 999, intent);
			} finally {
				this.accountActivity.finish();
			}
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
