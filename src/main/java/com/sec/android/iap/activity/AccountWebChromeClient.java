/*
 * Mirrors WebView page-load progress onto AccountActivity's shared progressDialog field. Below 100
 * percent it creates a waiting dialog only when the field is null, and at 100 percent it dismisses
 * the stored dialog and clears the field, so the next page load shows a new one.
 */
package com.sec.android.iap.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sec.android.iap.R;
import com.sec.android.iap.util.IapUtils;

class AccountWebChromeClient extends WebChromeClient {
	final AccountActivity accountActivity;

	AccountWebChromeClient(AccountActivity activity) {
		this.accountActivity = activity;
	}

	public void onProgressChanged(WebView webView, int progress) {
		super.onProgressChanged(webView, progress);
		try {
			if (100 == progress) {
				if (this.accountActivity.progressDialog != null)
					IapUtils.dismissProgressDialog(this.accountActivity.progressDialog);
				this.accountActivity.progressDialog = null;
			} else if (this.accountActivity.progressDialog == null)
				this.accountActivity.progressDialog = IapUtils.showProgressDialog(webView.getContext(),
						R.string.IDS_SAPPS_BODY_WAITING_ING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
