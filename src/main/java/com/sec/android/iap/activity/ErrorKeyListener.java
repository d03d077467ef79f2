/*
 * Makes Back on an error dialog act like dismissal: it dismisses the dialog, calls
 * onErrorDismissed with the stored message and code, and consumes the key. Other keys return false
 * and get default handling.
 */
package com.sec.android.iap.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ErrorKeyListener implements DialogInterface.OnKeyListener {
	final BaseActivity baseActivity;
	private final String errorMessage;
	private final int errorCode;

	ErrorKeyListener(BaseActivity activity, String message, int code) {
		this.baseActivity = activity;
		this.errorMessage = message;
		this.errorCode = code;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			this.baseActivity.onErrorDismissed(this.errorMessage, this.errorCode);
			result = true;
		}
		return result;
	}
}
