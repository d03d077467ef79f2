/*
 * On dismissal of an error dialog, it dismisses once more and reports the stored message and code
 * to onErrorDismissed, which finishes the activity by default.
 */
package com.sec.android.iap.activity;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnDismissListener {
	final BaseActivity baseActivity;
	private final String errorMessage;
	private final int errorCode;

	ErrorDismissListener(BaseActivity activity, String message, int code) {
		this.baseActivity = activity;
		this.errorMessage = message;
		this.errorCode = code;
	}

	public void onDismiss(DialogInterface dialog) {
		dialog.dismiss();
		this.baseActivity.onErrorDismissed(this.errorMessage, this.errorCode);
	}
}
